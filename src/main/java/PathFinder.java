/**
 * Finds a shortest four-direction route by breadth-first search in a width-by-height window of the
 * grid and returns it as a byte array of moves. findPath labels each reached cell with its
 * distance from the start, counting from 1, and stores parent indices in the queue. It then walks
 * those parents back from the destination. It returns null when an endpoint lies outside the
 * window, when no route exists or when the queue fills.
 */
public final class PathFinder
{
	private static int offsetX[] = { -1, 1, 0, 0 };

	private static int offsetY[] = { 0, 0, -1, 1 };

	/**
	 * 寻路,每次访问产生一个路径
	 * 
	 * @param grid
	 *            路径的地形数据(不包括物品)
	 * @param topY
	 *            上，Y坐标
	 * @param leftX
	 *            左X坐标
	 * @param height
	 *            生成路径区域的宽
	 * @param width
	 *            生成路径区域的长
	 * @param oriPointY
	 * @param oriPointX
	 * @param desPointY
	 * @param desPointX
	 */
	public static byte[] findPath(final short grid[][], int topY, int leftX, final int height, final int width,
			final int oriPointY, final int oriPointX, final int desPointY, final int desPointX)
	{

		byte path[];
		short cells[][];
		short map[][];
		short queue[][];
		int si, sj, di, dj;
		int front, rear, j;
		int end = 0;

		si = oriPointX - leftX;// sourceX
		sj = oriPointY - topY;// sourceY

		di = desPointX - leftX;// desX
		dj = desPointY - topY;// desY

		map = new short[width][height]; // 要求的映射结果
		for (int i = 0, mi, mj; i < width; i++)
		{
			for (j = 0; j < height; j++)
			{
				mi = leftX + i;
				mj = topY + j;

				if (mi >= 0 && mi < grid.length && mj >= 0 && mj < grid[0].length)
				{ // 不能读取的默认为障碍
					map[i][j] = grid[mi][mj];
				}
				else
				{
					map[i][j] = -1;
				}
			}
		}

		if (si >= map.length || sj >= map[0].length || si < 0 || sj < 0 || // 出发点出界
				di >= map.length || dj >= map[0].length || di < 0 || dj < 0)
		{// 目标点出界
			return null;
		}

		rear = 0;

		queue = new short[map.length * map[0].length][3];

		// Forcing the destination to 0 makes it reachable even when its terrain is blocked; if
		// start and destination coincide, the next line overwrites it and an empty path is
		// returned.
		map[di][dj] = 0; // 目的点为0
		map[si][sj] = 1; // 初始点映射值为1

		queue[rear][0] = (short) si;
		queue[rear][1] = (short) sj;
		queue[rear][2] = -1;
		rear++; // 入列
		search: for (front = 0; front < queue.length; front++)
		{
			if (front == rear)
			{
				return null; // 无结果
			}

			short curI;
			short curJ;
			curI = queue[front][0];
			curJ = queue[front][1];
			for (int dir = 0; dir < 4; dir++)
			{
				if (curI + offsetX[dir] < 0 || curI + offsetX[dir] >= map.length || curJ + offsetY[dir] < 0
						|| curJ + offsetY[dir] >= map[0].length)
				{
					continue;
				}

				// A neighbour is entered when it is still 0 or holds a larger label than this
				// route would give it; negative cells are never entered.
				if (map[curI + offsetX[dir]][curJ + offsetY[dir]] > map[curI][curJ] + 1
						|| map[curI + offsetX[dir]][curJ + offsetY[dir]] == 0)
				{//地图是0的可走
					map[curI + offsetX[dir]][curJ + offsetY[dir]] = (short) (map[curI][curJ] + 1);
					if (rear >= queue.length)
					{
						return null;
					}
					queue[rear][0] = (short) (curI + offsetX[dir]);
					queue[rear][1] = (short) (curJ + offsetY[dir]);
					queue[rear][2] = (short) front; // 记录上一个的位置
					rear++; // 入列
				}
			}

			// The destination is recognised only when dequeued, after its own neighbours have
			// already been queued.
			if (curI == di && curJ == dj)
			{
				end = front;
				break search; // 到达则中止循环
			}
		}

		// The destination's label is the step count plus one: a goal two cells toward larger x has
		// label 3, giving three cells and two moves.
		cells = new short[map[di][dj]][2]; // 构造路径坐标
		path = new byte[map[di][dj] - 1];

		int i = 1;
		cells[0][0] = (short) di;
		cells[0][1] = (short) dj;

		for (j = queue[end][2]; j >= 0; j = queue[j][2], i++)
		{
			cells[i][0] = queue[j][0];
			cells[i][1] = queue[j][1];

			// 转换成移动方向表
			int tempI = cells[i][0];
			int tempJ = cells[i][1];
			int prevI = cells[i - 1][0];
			int prevJ = cells[i - 1][1];
			int distX = tempI - prevI;
			int distY = tempJ - prevJ;
			byte dir;

			// The predecessor is compared with the later cell, so the sign is reversed: 0 moves
			// toward smaller y, 1 toward larger y, 2 toward smaller x, 3 toward larger x.
			if (distX == 0)
			{
				if (distY < 0)
				{
					dir = 1;
				}
				else if (distY > 0)
				{
					dir = 0;
				}
				else
				{
					System.out.println("road is error! si=" + tempI + "#sj=" + tempJ + "#di=" + prevI + "#dj=" + prevJ);
					dir = -1;
				}
			}
			else if (distY == 0)
			{
				if (distX < 0)
				{
					dir = 3;
				}
				else if (distX > 0)
				{
					dir = 2;
				}
				else
				{
					System.out.println("road is error! si=" + tempI + "#sj=" + tempJ + "#di=" + prevI + "#dj=" + prevJ);
					dir = -1;
				}
			}
			else
			{
				System.out.println("road is error! si=" + tempI + "#sj=" + tempJ + "#di=" + prevI + "#dj=" + prevJ);
				dir = -1;
			}

			// Moves are filled from the back, and in the two-step example both entries become 3.
			path[path.length - i] = dir;

		}
		return path;
	}
}
