/*
 * Map characters built on Catalog. The constructor fills Catalog's state and params slots. These
 * hold kind-dependent values, the top-left world position in pixels taken from the tile column and
 * row, and a step size of 2 in params[23]. It also sets flags 8 and 16. Each tick, checkActivation
 * returns false unless flag 16 is set. Otherwise walkers take one step and monster groups start a
 * battle on contact. findPath asks PathFinder for a list of directions between the two waypoints,
 * and walk spends 16 pixels per tile of that list. draw paints a fallback figure first and then
 * the sprite group over it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 地图上的NPC: 说话的、走路的(沿 PathFinder 找到的路径来回走)、商店老板、怪物群(碰到就开始战斗)。
 * state[8]/[9] 是碰撞框左上角的世界坐标, 占一个tile。
 */
public class Npc extends Catalog {
	public static final int TALKER = 0;
	public static final int WALKER = 1;
	public static final int EQUIP_SHOP = 2;
	public static final int MEDICINE_SHOP = 3;
	public static final int MONSTER = 4;

	public int kind;
	public String name;
	public int color;
	public String[] lines;
	public byte shopID;
	// 怪物群的怪物id(-1 无), 传给 BattleController
	public int[] monsterIds;
	// 怪物群: false 时要等主角离开后才会再次遇到
	public boolean armed = true;
	// 说完话加入队伍的主角: 角色id(-1 不加入)和他在 BattleController.partyIds 里的位置
	public int heroId = -1;
	public int heroSlot;

	// 走路: 来回走的两个tile {列, 行}
	public short[][] waypoints;
	/**
	 * Index into waypoints of the tile being headed for. It starts at 1, so the first leg goes
	 * toward waypoints[1] unless the NPC already stands there.
	 */
	public int target = 1;
	public byte[] path;
	public int pathIndex;
	// 当前这一格还要走的像素
	public int stepLeft;
	public int waitTicks;

	public Npc(int id, int kind, int col, int row, String name, int color) {
		this.kind = kind;
		this.name = name;
		this.color = color;
		state[0] = (short) (kind == MONSTER ? 4 : 3);
		state[1] = (short) id;
		state[6] = (short) (kind == MONSTER ? 4 : kind == WALKER ? 10 : 9);
		state[7] = GameWorld.STAND;
		// Tile to pixel: tiles are 16 pixels, so column 3 gives x 48.
		state[8] = (short) (col * 16);
		state[9] = (short) (row * 16);
		params[23] = 2;
		setFlag(8);
		setFlag(16);
	}

	// x,y 是左上角; 先画一个简单的人形, 再画精灵组(有图时盖在上面)
	public void draw(Graphics g, int x, int y, int mode) {
		drawFigure(g, x, y);
		super.draw(g, x, y, mode);
	}

	private void drawFigure(Graphics g, int x, int y) {
		if (kind == MONSTER) {
			// 三只小怪
			g.setColor(color);
			g.fillArc(x, y + 6, 8, 8, 0, 360);
			g.fillArc(x + 8, y + 6, 8, 8, 0, 360);
			g.fillArc(x + 4, y, 8, 8, 0, 360);
			g.setColor(0x000000);
			g.drawArc(x + 4, y, 8, 8, 0, 360);
			return;
		}
		g.setColor(color);
		g.fillRect(x + 3, y + 6, 10, 10);
		g.setColor(0xF0C090);
		g.fillArc(x + 3, y - 2, 10, 10, 0, 360);
		g.setColor(0x000000);
		g.drawRect(x + 3, y + 6, 9, 9);
		if (kind == EQUIP_SHOP || kind == MEDICINE_SHOP) {
			g.setColor(0xFFFF00);
			g.fillRect(x + 6, y + 9, 4, 4);
		}
	}

	public void onHit(short[] bounds) {
	}

	public void onRelease() {
	}

	public boolean checkActivation() {
		if (!hasFlag(16))
			return false;
		switch (kind) {
		case WALKER:
			walk();
			break;
		case MONSTER:
			boolean touch = VisualEffects.intersects(GameWorld.hero.getBounds(), getBounds());
			// Any tick without contact re-arms the group. While the hero keeps touching, the armed
			// flag and battleActive decide whether a battle starts.
			if (touch && armed && !Game.world.battleActive)
				Game.world.startBattle(this);
			else if (!touch)
				armed = true;
			break;
		}
		return true;
	}

	// 沿路径走一步; 走完就找去另一个点的路
	private void walk() {
		if (waitTicks > 0) {
			waitTicks--;
			return;
		}
		// stepLeft 0 means the previous tile is done. A new path is fetched if the old one is used
		// up, and 16 pixels are budgeted. With no route the NPC waits 20 ticks and then retries.
		if (stepLeft == 0) {
			if (path == null || pathIndex >= path.length) {
				findPath();
				if (path == null) {
					waitTicks = 20;
					return;
				}
			}
			stepLeft = 16;
		}
		int dir = path[pathIndex];
		// The bounds are shifted by one step in the path direction to test for the hero before
		// moving: dir 0 is left, 1 right, 2 up, 3 down.
		short[] next = getBounds();
		int d = params[23];
		next[0] += dir == 0 ? -d : dir == 1 ? d : 0;
		next[1] += dir == 2 ? -d : dir == 3 ? d : 0;
		// 不要踩到主角, 等他让开
		if (GameWorld.hero.hasFlag(16) && VisualEffects.intersects(next, GameWorld.hero.getBounds())) {
			setAction(GameWorld.STAND);
			return;
		}
		// A true result from moveEntity is treated as blocked. The NPC stands and retries the same
		// step next tick without spending stepLeft.
		if (TileMap.moveEntity(dir, this)) {
			setAction(GameWorld.STAND);
			return;
		}
		setAction(GameWorld.WALK);
		stepLeft -= d;
		// With a step of 2, eight moves finish a tile. At the path end the NPC swaps target and
		// idles for 30 ticks.
		if (stepLeft <= 0) {
			stepLeft = 0;
			pathIndex++;
			if (pathIndex >= path.length) {
				path = null;
				target = 1 - target;
				waitTicks = 30;
				setAction(GameWorld.STAND);
			}
		}
	}

	// 障碍格是 [行][列]: PathFinder 的 X 参数传行, Y 参数传列, 得到的方向 0左 1右 2上 3下
	private void findPath() {
		short[][] grid = TileMap.getObstructGrid();
		// Adding 8 before the shift rounds to the nearest tile: x 56 gives 64 >> 4 = 4.
		int col = (state[8] + 8) >> 4;
		int row = (state[9] + 8) >> 4;
		short[] dest = waypoints[target];
		// If the NPC already stands on the target, the other waypoint is used, so no route of zero
		// length is requested.
		if (dest[0] == col && dest[1] == row) {
			target = 1 - target;
			dest = waypoints[target];
		}
		path = PathFinder.findPath(grid, 0, 0, grid[0].length, grid.length, col, row, dest[0], dest[1]);
		pathIndex = 0;
		System.out.println("DEBUG >> Npc " + name + ": 路径 (" + col + "," + row + ")->(" + dest[0] + "," + dest[1] + ") "
				+ (path == null ? "无" : path.length + "步"));
	}
}
