public final class PathFinder
{
	private static int offsetX[] = { -1, 1, 0, 0 };

	private static int offsetY[] = { 0, 0, -1, 1 };

	/**
	 * 寻路,每次访问产生一个路径
	 * 
	 * @param path_0
	 *            路径的地形数据(不包括物品)
	 * @param topy
	 *            上，Y坐标
	 * @param leftx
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
	public static byte[] findPath(final short path_0[][], int topy, int leftx, final int height, final int width,
			final int oriPointY, final int oriPointX, final int desPointY, final int desPointX)
	{

		byte path[];
		short p1[][];
		short map[][];
		short q[][];
		int si, sj, di, dj;
		int front, rear, j;
		int end = 0;
		int smallMapLeftX = leftx;
		int smallMapTopY = topy;

		si = oriPointX - smallMapLeftX;// sourceX
		sj = oriPointY - smallMapTopY;// sourceY

		di = desPointX - smallMapLeftX;// desX
		dj = desPointY - smallMapTopY;// desY

		map = new short[width][height]; // 要求的映射结果
		for (int i = 0, mi, mj; i < width; i++)
		{
			for (j = 0; j < height; j++)
			{
				mi = smallMapLeftX + i;
				mj = smallMapTopY + j;

				if (mi >= 0 && mi < path_0.length && mj >= 0 && mj < path_0[0].length)
				{ // 不能读取的默认为障碍
					map[i][j] = path_0[mi][mj];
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

		path = null;
		p1 = null;
		front = 0;
		rear = 0;

		q = new short[map.length * map[0].length][3];

		map[di][dj] = 0; // 目的点为0
		map[si][sj] = 1; // 初始点映射值为1

		q[rear][0] = (short) si;
		q[rear][1] = (short) sj;
		q[rear][2] = -1;
		rear++; // 入列
		front_while: for (front = 0; front < q.length; front++)
		{
			if (front == rear)
			{
				return null; // 无结果
			}

			short tempi;
			short tempj;
			tempi = q[front][0];
			tempj = q[front][1];
			for (int dir = 0; dir < 4; dir++)
			{
				if (tempi + offsetX[dir] < 0 || tempi + offsetX[dir] >= map.length || tempj + offsetY[dir] < 0
						|| tempj + offsetY[dir] >= map[0].length)
				{
					continue;
				}

				if (map[tempi + offsetX[dir]][tempj + offsetY[dir]] > map[tempi][tempj] + 1
						|| map[tempi + offsetX[dir]][tempj + offsetY[dir]] == 0)
				{//地图是0的可走
					map[tempi + offsetX[dir]][tempj + offsetY[dir]] = (short) (map[tempi][tempj] + 1);
					if (rear >= q.length)
					{
						return null;
					}
					q[rear][0] = (short) (tempi + offsetX[dir]);
					q[rear][1] = (short) (tempj + offsetY[dir]);
					q[rear][2] = (short) front; // 记录上一个的位置
					rear++; // 入列
				}
			}

			if (tempi == di && tempj == dj)
			{
				end = front;
				break front_while; // 到达则中止循环
			}
		}

		p1 = new short[map[di][dj]][2]; // 构造路径坐标
		path = new byte[map[di][dj] - 1];

		int i = 1;
		p1[0][0] = (short) di;
		p1[0][1] = (short) dj;

		for (j = q[end][2]; j >= 0; j = q[j][2], i++)
		{
			p1[i][0] = q[j][0];
			p1[i][1] = q[j][1];

			// 转换成移动方向表
			int tempI = p1[i][0];
			int tempJ = p1[i][1];
			int prevI = p1[i - 1][0];
			int prevJ = p1[i - 1][1];
			int distX = tempI - prevI;
			int distY = tempJ - prevJ;
			byte dir;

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

			path[path.length - i] = dir;

		}
		return path;
	}
}
