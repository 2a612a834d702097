/*
 * Test helper that drives a battle the way the game loop does. It starts fights either by building
 * a BattleController directly or through GameWorld.startBattle. Each tick it runs Input.update,
 * BattleController.update, any pending state switch and the battle paint. BattleController's
 * private static fields are read and written by reflection, so the names passed to get and set
 * must match its declared fields.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import static org.junit.Assert.fail;

// 测试用：像游戏那样开一场战斗，逐帧 update + paint，并读 BattleController 的私有状态
final class Battle {

	/**
	 * An off-screen 240x320 target lets paint code run without a display.
	 */
	private static Graphics screen = Image.createImage(240, 320).getGraphics();

	// 开机后选新游戏：新的世界，队伍只有凯恩
	static void newGame() {
		new Game();
		Game.world = new GameWorld();
		Game.setState(Game.STATE_MAP);
	}

	// 在地图上遇到怪物组 m1, m2, m3（-1 为空）；还没有游戏时先开新游戏
	static void start(int m1, int m2, int m3) {
		if (Game.world == null) {
			newGame();
		}
		Game.setState(Game.STATE_MAP);
		new BattleController(m1, m2, m3, 0);
		Game.world.battleActive = true;
		Game.setState(Game.STATE_BATTLE);
	}

	// 新游戏后在地图上碰到世界里的怪物群 id：由 GameWorld.startBattle 开战
	static Npc meet(int id) {
		newGame();
		Npc group = (Npc) GameWorld.entityTable[id];
		Game.world.startBattle(group);
		return group;
	}

	// 一帧：按键生效、战斗更新、画面绘制（异常照常抛出）
	static void tick() {
		Input.update();
		BattleController.update();
		// A state change requested during the update is applied in the same tick. A battle that
		// has ended therefore switches Game.state before the paint check below.
		if (Game.nextState >= 0) {
			byte s = (byte) Game.nextState;
			Game.nextState = -1;
			Game.setState(s);
		}
		if (Game.state == Game.STATE_BATTLE) {
			BattleController.paint(screen); // 和 Game.tick/paint 一样：离开战斗后不再画战斗
		}
		Game.frameCount++;
	}

	static void press(int mask) {
		Input.keyDown(mask);
		// Key down and up both happen before the tick. pending keeps the press, so update turns it
		// into this tick's single press while held is already clear.
		Input.keyUp(mask);
		tick();
	}

	static int state() {
		return ((Number) get("battleState")).intValue();
	}

	// 逐帧运行直到战斗进入状态 s（在 Game 离开战斗时也停）
	static void runUntil(int s, int maxTicks) {
		for (int i = 0; i < maxTicks; i++) {
			if (state() == s) {
				return;
			}
			tick();
		}
		// fail throws, so runUntil either returns in state s or ends the test.
		fail("battle never reached state " + s + ", stuck in " + state());
	}

	static Object get(String name) {
		try {
			Field f = BattleController.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	static void set(String name, Object value) {
		try {
			Field f = BattleController.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	// 敌人的技能只剩单体、不带异常状态的一招：测试只看主角这边的效果
	static void calm() {
		for (int i = 0; i < 3; i++) {
			if (enemy(i) != null) {
				enemy(i).skills = new short[][] {{2, 4, 0, -1, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1}};
			}
		}
	}

	static Hero hero(int i) {
		return ((Hero[]) get("heroes"))[i];
	}

	static Enemy enemy(int i) {
		return ((Enemy[]) get("enemies"))[i];
	}
}
