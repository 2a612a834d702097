/*
 * Plays the map through Game.tick with simulated keys, checking hero, walker and camera positions
 * in pixels, where one tile is 16 pixels and the screen is 240 by 320. Each test starts from
 * newGame, which rebuilds Game, declines music and picks a new game. Some steps teleport the hero
 * by writing state[8] and state[9], or compare pixels from the canvas or the tile map rendered
 * into an off-screen Image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// 地图行走、摄像头区域、走路的NPC、天气、对话、商店、遇怪；以及寻路无路可走、地图三层
public class WorldTest {

	static void press(int mask) {
		Input.keyDown(mask);
		Input.keyUp(mask);
		Game.tick();
	}

	// 按住方向键走 ticks 帧
	static void hold(int mask, int ticks) {
		Input.keyDown(mask);
		for (int i = 0; i < ticks; i++)
			Game.tick();
		Input.keyUp(mask);
		Game.tick();
	}

	// 开机, 关音乐, 主菜单选新游戏: 进入地图
	static void newGame() {
		new Game();
		press(Input.SOFT_RIGHT);
		press(Input.FIRE);
		assertEquals(Game.STATE_MAP, Game.state);
	}

	// 玩家看到的画面
	static int[] screen() {
		Image img = Image.createImage(240, 320);
		Game.canvas.paint(img.getGraphics());
		int[] rgb = new int[240 * 320];
		// The scanline length is 240, so pixel (x, y) sits at index 240 * y + x.
		img.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		return rgb;
	}

	static int x() {
		return GameWorld.hero.state[8];
	}

	static int y() {
		return GameWorld.hero.state[9];
	}

	@Test
	public void walkStopsAtWallsAndSolidEntityCameraFollows() throws Throwable {
		if (Emu.outside(this, "walkStopsAtWallsAndSolidEntityCameraFollows"))
			return;
		newGame();
		assertEquals(144, x());
		assertEquals(144 + 8 - 120, GameWorld.camX);
		hold(Input.RIGHT, 10);
		// Ten ticks move 40 pixels, 4 per tick: 144 becomes 184, and the camera follows at 184 + 8
		// - 120 = 72.
		assertEquals(184, x());
		assertEquals(184 + 8 - 120, GameWorld.camX);
		hold(Input.LEFT, 60);
		// 左墙(第0列)挡住, 镜头到了地图边
		assertEquals(20, x());
		// The camera stops at 0 instead of going negative at the map's left edge.
		assertEquals(0, GameWorld.camX);
		hold(Input.DOWN, 20);
		// 第14行的篱笆挡住
		assertEquals(204, y());
		assertEquals(204 + 8 - 160, GameWorld.camY);
		// 穿过雪原的门走到雪人(第33列第5行)下面, 往上走被它挡住
		newGame();
		toZone();
		// 48 ticks at 4 pixels move from 336 to 528 unhindered.
		hold(Input.RIGHT, 48);
		assertEquals(528, x());
		hold(Input.UP, 20);
		// Row 5 covers pixels 80 to 95, so stopping at 96 means the snowman blocks from directly
		// above.
		assertEquals(96, y());
		// NPC 和埋藏的钱不挡路
		newGame();
		Catalog walker = GameWorld.getActor(GameWorld.ID_WALKER);
		// The hero is placed 16 pixels left of the walker and stepped right; ending 4 pixels
		// further proves the walker does not block.
		step(walker.state[8] - 16, walker.state[9], 1);
		assertEquals(walker.state[8] - 12, x());
		step(18 * 16 - 16, 18 * 16, 1);
		assertEquals(18 * 16 - 12, x());
	}

	// 从出生点往上到第8行, 再往右穿过门走进摄像头区域(第21-27列, 第6-11行); 进入时按键被清掉
	static void toZone() {
		hold(Input.UP, 16);
		assertEquals(128, y());
		hold(Input.RIGHT, 60);
		assertEquals(336, x());
	}

	@Test
	public void cameraZoneTurnsCameraToSnowman() throws Throwable {
		if (Emu.outside(this, "cameraZoneTurnsCameraToSnowman"))
			return;
		newGame();
		toZone();
		assertSame(GameWorld.getActor(GameWorld.ID_SNOWMAN), GameWorld.focusActor);
		// 镜头平移到雪人(第33列), 停在地图右边
		hold(0, 20);
		// The pan stops at worldWidth - 240 instead of centring on the snowman.
		assertEquals(TileMap.worldWidth - 240, GameWorld.camX);
		assertEquals(0, GameWorld.camY);
		// 走出区域后镜头回到主角
		hold(Input.RIGHT, 30);
		assertNull(GameWorld.activeCamera);
		hold(0, 20);
		assertEquals(x() + 8 - 120, GameWorld.camX);
	}

	@Test
	public void walkerGoesRoundTheFence() throws Throwable {
		if (Emu.outside(this, "walkerGoesRoundTheFence"))
			return;
		newGame();
		Catalog walker = GameWorld.getActor(GameWorld.ID_WALKER);
		short[][] grid = TileMap.getObstructGrid();
		int ticks = 0;
		// 从(5,17)出发, 绕过第14行篱笆的缺口(第17-19列)走到(10,11), 一路不踩障碍
		while (!(walker.state[8] == 160 && walker.state[9] == 176) && ticks++ < 1000) {
			Game.tick();
			short[] b = walker.getBounds();
			// Bounds are x, y, width, height; since + binds tighter than >>, (x + width) >> 4 is
			// the last overlapped column, and every overlapped tile must be free.
			for (int c = b[0] >> 4; c <= b[0] + b[2] >> 4; c++)
				for (int r = b[1] >> 4; r <= b[1] + b[3] >> 4; r++)
					assertEquals(0, grid[r][c]);
			if (walker.state[9] >> 4 == 14)
				assertTrue(walker.state[8] >= 17 * 16);
		}
		assertTrue(ticks < 1000);
		// 然后走回去
		for (int i = 0; i < 1000 && !(walker.state[8] == 80 && walker.state[9] == 272); i++)
			Game.tick();
		assertEquals(80, walker.state[8]);
		assertEquals(272, walker.state[9]);
	}

	@Test
	public void eachAreaShowsItsWeather() throws Throwable {
		if (Emu.outside(this, "eachAreaShowsItsWeather"))
			return;
		newGame();
		// 站到每个区域里: 雨, 雪, 闪电 与只画地图相比多了雨点/雪花/闪电; 闪光先白屏再淡出; 黑暗把地面压暗一半
		int[][] at = { { 9, 12 }, { 30, 10 }, { 5, 25 }, { 20, 24 }, { 33, 25 } };
		for (int a = 0; a < at.length; a++) {
			GameWorld.hero.state[8] = (short) (at[a][0] * 16);
			GameWorld.hero.state[9] = (short) (at[a][1] * 16);
			hold(0, 3);
			assertEquals(a, Game.world.area);
			Image img = Image.createImage(240, 320);
			TileMap.render(img.getGraphics(), GameWorld.camX, GameWorld.camY);
			int[] map = new int[240 * 320];
			img.getRGB(map, 0, 240, 0, 0, 240, 320);
			int[] shot = null;
			int n = 0;
			// 雪花一批批落下, 闪电随机可能很快出了屏幕: 最多看100帧
			for (int k = 0; k < 100 && n <= 100; k++) {
				// Resetting frameCount to 0 each frame keeps the flash at its first, white frame.
				Game.frameCount = 0;
				shot = screen();
				n = 0;
				// Only rows 20 to 299 are compared with the bare map; the loop stops once more
				// than 100 pixels differ.
				for (int i = 240 * 20; i < 240 * 300; i++)
					if (shot[i] != map[i])
						n++;
			}
			int p = 240 * 100 + 30;
			if (a < 3)
				assertTrue("area " + a + " changed " + n, n > 100);
			else if (a == 3) {
				assertEquals(0xFFFFFFFF, shot[p]);
				Game.frameCount = 1;
				shot = screen();
				assertTrue((shot[p] & 0xFF) > (map[p] & 0xFF) && (shot[p] & 0xFF) < 0xFF);
			} else {
				for (int i = 0; i < 60; i++)
					shot = screen();
				// After 60 frames the blue channel at (30, 100) must be half the map's, within 2.
				assertEquals((map[p] & 0xFF) / 2, shot[p] & 0xFF, 2);
			}
		}
		// 最上面一段的雨点也往下落: 落地或出了左边才重来
		VisualEffects.initRain();
		Field f = VisualEffects.class.getDeclaredField("segments");
		f.setAccessible(true);
		int[][] top = ((int[][][]) f.get(null))[0];
		f = VisualEffects.class.getDeclaredField("drift");
		f.setAccessible(true);
		int drift = f.getInt(null);
		int[][] old = new int[top.length][];
		for (int j = 0; j < top.length; j++)
			old[j] = top[j].clone();
		VisualEffects.drawRain(Image.createImage(240, 320).getGraphics());
		// Drops still at x 20 or more after moving left by drift must have moved down by exactly
		// (int)(drift * 1.73f).
		for (int j = 0; j < top.length; j++)
			if (old[j][0] - drift >= 20)
				assertEquals(old[j][1] + (int) (drift * 1.73f), top[j][1]);
	}

	@Test
	public void talkToTheElder() throws Throwable {
		if (Emu.outside(this, "talkToTheElder"))
			return;
		newGame();
		// 20 ticks left go from 144 to 64, which must not change while the talk mode is open.
		hold(Input.LEFT, 20);
		hold(Input.UP, 19);
		press(Input.FIRE);
		assertEquals(GameWorld.MODE_TALK, Game.world.mode);
		assertEquals("年轻人, 欢迎来到布尔村。", Game.messageLines[1]);
		int[] shot = screen();
		assertEquals(0xFF000000, shot[240 * 300 + 3]);
		// 走不动, 按5键关掉
		hold(Input.LEFT, 5);
		assertEquals(64, x());
		press(Input.FIRE);
		assertEquals(GameWorld.MODE_WALK, Game.world.mode);
		assertTrue(screen()[240 * 300 + 3] != 0xFF000000);
	}

	@Test
	public void bothShopsAndNotEnoughMoney() throws Throwable {
		if (Emu.outside(this, "bothShopsAndNotEnoughMoney"))
			return;
		newGame();
		assertEquals(200, Hero.money);
		// 铁匠(第10列第5行): 最便宜的装备也要250
		hold(Input.UP, 24);
		press(Input.FIRE);
		assertEquals(GameWorld.MODE_EQUIP_SHOP, Game.world.mode);
		assertEquals("波刃短剑", Game.world.shopName(0));
		assertEquals(250, Game.world.shopPrice(0));
		press(Input.FIRE);
		assertEquals("金钱不足", Game.world.shopMessage);
		assertEquals(200, Hero.money);
		press(Input.SOFT_RIGHT);
		// 药师(第16列第5行): 止血草50, 买4个钱就花光了
		hold(Input.RIGHT, 28);
		press(Input.FIRE);
		assertEquals(GameWorld.MODE_MEDICINE_SHOP, Game.world.mode);
		assertEquals("止血草", Game.world.shopName(0));
		int stock = GameData.itemTable[0][1];
		// Four herbs at 50 spend exactly 200, and itemTable[0][1] counts them.
		for (int i = 0; i < 4; i++)
			press(Input.FIRE);
		assertEquals(0, Hero.money);
		assertEquals(stock + 4, GameData.itemTable[0][1]);
		press(Input.FIRE);
		assertEquals("金钱不足", Game.world.shopMessage);
		assertEquals(stock + 4, GameData.itemTable[0][1]);
		press(Input.SOFT_RIGHT);
		// 树下(第18列第18行)的钱袋: +500, 回铁匠那里买下第一件
		hold(Input.RIGHT, 8);
		hold(Input.DOWN, 48);
		assertEquals(GameWorld.MODE_TALK, Game.world.mode);
		press(Input.FIRE);
		assertEquals(500, Hero.money);
		hold(Input.UP, 48);
		// Back to (160, 96) below the smith: the first FIRE opens the shop, the second buys for
		// 250, leaving 250.
		hold(Input.LEFT, 32);
		press(Input.FIRE);
		press(Input.FIRE);
		assertEquals(250, Hero.money);
		assertEquals("波刃短剑", ((Equipment) GameWorld.bag.elementAt(0)).getName());
	}

	// 战斗中每帧: 按键生效、更新、画面; 在指令状态(2选指令, 3选目标)按 key
	static void battle(int key) {
		Image img = Image.createImage(240, 320);
		// Keys go in only in states 2 and 3; painting every frame also runs the battle's drawing
		// code.
		for (int i = 0; i < 3000 && Game.state == Game.STATE_BATTLE; i++) {
			if (Battle.state() == 2 || Battle.state() == 3) {
				Input.keyDown(key);
				Input.keyUp(key);
			}
			Game.tick();
			Game.canvas.paint(img.getGraphics());
		}
		assertEquals(Game.STATE_MAP, Game.state);
	}

	@Test
	public void monstersStartABattleThatReturnsToTheMap() throws Throwable {
		if (Emu.outside(this, "monstersStartABattleThatReturnsToTheMap"))
			return;
		newGame();
		// 经篱笆缺口, 向左到第6列, 向下穿过门走到怪物群(第6列第30行)
		hold(Input.RIGHT, 36);
		hold(Input.DOWN, 16);
		hold(Input.LEFT, 48);
		hold(Input.DOWN, 60);
		assertEquals(Game.STATE_BATTLE, Game.state);
		assertTrue(Game.world.battleActive);
		// 逃跑(下键): 回到地图, 怪物群还在, 离开再碰上又是一场战斗
		battle(Input.DOWN);
		assertEquals(GameWorld.MODE_WALK, Game.world.mode);
		assertFalse(Game.world.battleActive);
		assertNotNull(GameWorld.getActor(GameWorld.ID_MONSTERS));
		assertTrue(GameWorld.hero.hasFlag(16));
		// After escaping, stepping on again starts nothing; the hero must walk away and come back.
		hold(Input.DOWN, 5);
		assertEquals(Game.STATE_MAP, Game.state);
		hold(Input.UP, 10);
		hold(Input.DOWN, 10);
		assertEquals(Game.STATE_BATTLE, Game.state);
		// 打赢(5键攻击): 回到地图, 怪物群消失, 可以走过去
		battle(Input.FIRE);
		assertEquals(GameWorld.MODE_WALK, Game.world.mode);
		assertEquals(GameWorld.STAND, GameWorld.hero.state[7]);
		assertNull(GameWorld.getActor(GameWorld.ID_MONSTERS));
		int y = y();
		hold(Input.DOWN, 10);
		assertEquals(y + 40, y());
	}

	// 村里的莉娜和艾伦: 说完话加入队伍(partyIds 的0号、2号位)并离开地图, 下一场战斗三人一起出场
	@Test
	public void linaAndAllenJoinTheNextBattle() throws Throwable {
		if (Emu.outside(this, "linaAndAllenJoinTheNextBattle"))
			return;
		newGame();
		hold(Input.UP, 8);
		hold(Input.LEFT, 10);
		press(Input.FIRE);
		assertEquals(GameWorld.MODE_TALK, Game.world.mode);
		assertEquals("莉娜:", Game.messageLines[0]);
		assertNull(GameWorld.getActor(GameWorld.ID_LINA));
		press(Input.FIRE);
		GameWorld.hero.state[8] = 3 * 16;
		GameWorld.hero.state[9] = 16 * 16;
		press(Input.FIRE);
		assertEquals("艾伦:", Game.messageLines[0]);
		press(Input.FIRE);
		assertEquals(1, BattleController.partyIds[0]);
		assertEquals(0, BattleController.partyIds[1]);
		assertEquals(2, BattleController.partyIds[2]);
		// Tile (6, 28) is two rows above the monster group, so walking down starts the fight.
		GameWorld.hero.state[8] = 6 * 16;
		GameWorld.hero.state[9] = 28 * 16;
		hold(Input.DOWN, 10);
		assertEquals(Game.STATE_BATTLE, Game.state);
		Battle.runUntil(2, 400);
		assertSame(CharacterData.heroes[1], Battle.hero(0));
		assertSame(CharacterData.heroes[2], Battle.hero(2));
		short[][] skills = (short[][]) Battle.get("skillIds");
		assertEquals(12, skills[0][0]); // 离火决
		assertEquals(1, skills[2][0]); // 回春绝
	}

	// 和 GameWorld 走一步一样: 先碰实体, 没碰上再碰地图障碍
	static void step(int x, int y, int dir) {
		GameWorld.hero.state[8] = (short) x;
		GameWorld.hero.state[9] = (short) y;
		if (!TileMap.moveEntity(dir, GameWorld.hero))
			TileMap.resolveCollision(x(), y(), dir, GameWorld.hero);
	}

	@Test
	public void noPathWhenWalledIn() throws Throwable {
		if (Emu.outside(this, "noPathWhenWalledIn"))
			return;
		// [行][列], 从(列1,行2)到(列3,行2), 围死了就没有路
		short[][] grid = { { 0, 0, 0, -1 }, { 0, -1, -1, 0 }, { 0, 0, -1, 0 } };
		// 4 and 3 match the grid's column and row counts; a sealed target yields null.
		assertNull(PathFinder.findPath(grid, 0, 0, 4, 3, 1, 2, 3, 2));
		// 已经站在目标上: 一步也不用走
		assertEquals(0, PathFinder.findPath(grid, 0, 0, 4, 3, 1, 2, 1, 2).length);
	}

	@Test
	public void mapDrawsItsThreeLayers() throws Throwable {
		if (Emu.outside(this, "mapDrawsItsThreeLayers"))
			return;
		newGame();
		// 地面(草), 建筑(房子), 覆盖(树冠) 各画在自己的格子上
		Image img = Image.createImage(240, 320);
		TileMap.render(img.getGraphics(), 0, 0);
		int[] rgb = new int[240 * 320];
		img.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		// Sampled points (24, 24), (40, 40) and (56, 152) fall on grass, a house and a tree crown.
		assertEquals(0xFF3C963C, rgb[240 * 24 + 24]);
		assertEquals(0xFF964632, rgb[240 * 40 + 40]);
		assertEquals(0xFF14641E, rgb[240 * 152 + 56]);
	}
}
