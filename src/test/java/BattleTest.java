/*
 * Exercises the battle through the Battle helper: each test opens a fight with newBattle or
 * Battle.meet and waits with Battle.runUntil for state 2, where a command is chosen. It then
 * presses keys and ticks, reading or overwriting internal fields by name with Battle.get and
 * Battle.set. Rules private to BattleController, such as damage, hit rate and status ticking, are
 * invoked directly through call. Every test first hands itself to Emu.outside, so its body runs
 * under the emulator's class loader and the JUnit-loaded copy returns at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Test;

// 战斗开始、攻击、逃跑、敌人回合与状态；以及它们依靠的规则
public class BattleTest {

	// 新游戏（队伍重新建立）在地图上遇到怪物组
	static void newBattle(int m1, int m2, int m3) {
		Game.world = null;
		Battle.start(m1, m2, m3);
	}

	/**
	 * Takes the first declared BattleController method with this name, ignoring parameter types,
	 * and passes the first args of a, b, c; call("calcDamage", 0, 1, 0, 3) passes (0, 1, 0). Each
	 * Integer is unboxed and only widened, so parameters must be int or wider, and the null
	 * receiver means only static methods can be called.
	 */
	static int call(String name, int a, int b, int c, int args) throws Exception {
		Method[] ms = BattleController.class.getDeclaredMethods();
		for (int i = 0; i < ms.length; i++) {
			if (ms[i].getName().equals(name)) {
				ms[i].setAccessible(true);
				Object[] v = {new Integer(a), new Integer(b), new Integer(c)};
				Object[] p = new Object[args];
				System.arraycopy(v, 0, p, 0, args);
				Object r = ms[i].invoke(null, p);
				// A void method returns null and yields 0.
				return r == null ? 0 : ((Integer) r).intValue();
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void startWipesInAndShowsUnitsAndHud() throws Throwable {
		if (Emu.outside(this, "startWipesInAndShowsUnitsAndHud")) {
			return;
		}
		newBattle(0, 1, -1);
		assertEquals(40, Battle.state());
		Battle.tick();
		Battle.tick();
		assertEquals(40, Battle.state());
		Battle.runUntil(2, 300);
		assertEquals(Game.STATE_BATTLE, Game.state);
		assertEquals(175, Battle.hero(1).posX);
		assertEquals(Battle.hero(1).stats[2], Battle.hero(1).stats[1]);
		assertTrue(Battle.enemy(0).visible && Battle.enemy(1).visible);
		assertEquals(97, Battle.enemy(0).posX);
		assertNull(Battle.enemy(2));
	}

	@Test
	public void attackHitsCritsAndKills() throws Throwable {
		if (Emu.outside(this, "attackHitsCritsAndKills")) {
			return;
		}
		newBattle(0, -1, -1);
		Battle.runUntil(2, 300);
		Battle.enemy(0).stats[7] = 0; // 必中
		Battle.enemy(0).stats[1] = 200;
		Battle.hero(1).stats[8] = 100; // 必暴击
		// The first FIRE moves from command state 2 to target state 3; the second confirms the
		// target and starts the attack.
		Battle.press(Input.FIRE);
		assertEquals(3, Battle.state());
		Battle.press(Input.FIRE);
		boolean floated = false;
		// The float text queue may empty again before state 12, so each tick records whether it
		// ever held an entry.
		for (int i = 0; i < 300 && Battle.state() != 12; i++) {
			Battle.tick();
			floated |= ((Vector) Battle.get("floatTextQueue")).size() > 0;
		}
		assertTrue(((Boolean) Battle.get("critical")).booleanValue());
		assertTrue(floated);
		int hits = ((Number) Battle.get("comboCount")).intValue(); // 攻击动作的打击帧数
		int lost = 200 - Battle.enemy(0).stats[1];
		// Every hit is critical, so each must land in the 31 to 50 range checked in
		// damageHitRateAndCritical; with 3 hits the loss must lie between 93 and 150.
		assertTrue(hits > 0 && lost >= 31 * hits && lost <= 50 * hits);
		Battle.runUntil(2, 1000);
		Battle.enemy(0).stats[1] = 1;
		Battle.press(Input.FIRE);
		Battle.press(Input.FIRE);
		Battle.runUntil(55, 400);
		assertNull(Battle.enemy(0));
		Battle.runUntil(13, 300);
	}

	@Test
	public void escapeHalfTheTime() throws Throwable {
		if (Emu.outside(this, "escapeHalfTheTime")) {
			return;
		}
		// The escape outcome is random, so encounters repeat up to 40 times until both a success
		// and a failure have been seen.
		boolean away = false;
		boolean failed = false;
		for (int i = 0; i < 40 && !(away && failed); i++) {
			Battle.meet(GameWorld.ID_MONSTERS);
			Battle.runUntil(2, 300);
			Battle.hero(1).statusFlags = 2;
			Battle.press(Input.DOWN);
			Battle.tick();
			if (Game.state == Game.STATE_MAP) {
				away = true;
				assertFalse(Game.world.battleActive);
				assertEquals(0, Battle.hero(1).statusFlags); // 逃走也像战斗结束一样清掉异常状态
			} else {
				assertEquals(16, Battle.state());
				assertTrue(((Boolean) Battle.get("escapeFailed")).booleanValue()); // '逃跑失败'
				Battle.runUntil(1, 20);
				failed = true;
			}
		}
		assertTrue(away && failed);
	}

	@Test
	public void enemyTurnsAndStatusEffects() throws Throwable {
		if (Emu.outside(this, "enemyTurnsAndStatusEffects")) {
			return;
		}
		newBattle(0, -1, -1);
		Battle.runUntil(2, 300);
		Hero h = Battle.hero(1);
		h.statusFlags = 8; // 沉默：不能打开魔法
		Battle.press(Input.LEFT);
		assertEquals(2, Battle.state());
		h.statusFlags = 0x40; // 冰冻：失去回合，第4个回合解冻后行动
		// The state field holds a byte, hence the Byte box; state 1 picks the next actor, as
		// turnOrderFollowsSpeed shows.
		Battle.set("battleState", new Byte((byte) 1));
		int enemyTurns = 0;
		// Ticks until the hero's command state returns, counting ticks spent in state 24, the
		// enemy-action state that enemyCasts also forces.
		for (int i = 0; i < 3000 && Battle.state() != 2; i++) {
			Battle.tick();
			if (Battle.state() == 24) {
				enemyTurns++;
			}
		}
		assertEquals(2, Battle.state());
		assertEquals(0, h.statusFlags & 0x40);
		assertTrue(enemyTurns > 0);
		h.stats[1] = 1; // 敌人打到 0 时停在 0，HUD 照常绘制
		Battle.enemy(0).stats[1] = 30000;
		Battle.set("battleState", new Byte((byte) 1));
		for (int i = 0; i < 5000 && Battle.state() != 23; i++) {
			Battle.press(Battle.state() == 2 || Battle.state() == 3 ? Input.FIRE : 0);
		}
		assertEquals(0, h.stats[1]);
		Battle.tick();
	}

	// 让 e 号敌人在它的回合选到技能（AI 三成机会），演完回到状态 1
	static void enemyCasts(int e) {
		// Forces enemy e's action state and rerolls until the AI picks kind 2, a skill, so the
		// loop ends only if that enemy has a skill it can pick; then up to 400 ticks play the cast
		// out.
		Battle.set("activeEnemy", new Integer(e));
		do {
			Battle.set("battleState", new Byte((byte) 24));
			Battle.tick();
		} while (((Integer) Battle.get("enemyActionKind")).intValue() != 2);
		Battle.runUntil(1, 400);
	}

	@Test
	public void enemiesCastSpells() throws Throwable {
		if (Emu.outside(this, "enemiesCastSpells")) {
			return;
		}
		// 全体寒冰决：队伍0号位空着、1号敌人已倒下（空位），打到凯恩，有时冰冻
		newBattle(12, 4, -1);
		Battle.runUntil(2, 300);
		((Enemy[]) Battle.get("enemies"))[1] = null;
		Battle.enemy(0).skills = new short[][] {{2, 4, 0, -1, 0, 1, 3, 1, 0, 1, 0, 0, 0, 2, 1}};
		Hero kane = Battle.hero(1);
		kane.stats[2] = 30000;
		boolean frozen = false;
		for (int k = 0; k < 60 && !frozen; k++) {
			kane.stats[1] = 30000;
			kane.statusFlags = 0;
			enemyCasts(0);
			assertEquals(30000 - 300, kane.stats[1]); // 最多300
			frozen = kane.statusFlags != 0;
		}
		assertEquals(0x40, kane.statusFlags);
		// 全体回复：每个敌人回复气血上限的 15%+10%/级 再 +20
		newBattle(5, 0, -1);
		Battle.runUntil(2, 300);
		Battle.enemy(0).stats[1] = 10;
		Battle.enemy(1).stats[1] = 10;
		Battle.enemy(0).skills = new short[][] {{1, 0, 15, 0, 0, 1, 2, 1, 0, 1, 0, 0, 0, 0, 1}};
		enemyCasts(0);
		// Worked case at 25%: enemy 0 with maximum 200 gets 10 + 50 + 20 = 80, and enemy 1 with
		// maximum 90 gets 10 + 22 + 20 = 52 after integer division.
		assertEquals(10 + 200 * 25 / 100 + 20, Battle.enemy(0).stats[1]);
		assertEquals(10 + 90 * 25 / 100 + 20, Battle.enemy(1).stats[1]);
	}

	@Test
	public void damageHitRateAndCritical() throws Throwable {
		if (Emu.outside(this, "damageHitRateAndCritical")) {
			return;
		}
		newBattle(0, -1, -1);
		Hero h = Battle.hero(1);
		Enemy e = Battle.enemy(0);
		h.stats[8] = 0; // (49-10)*0.5*1.0*(0.8..1.3)
		// The random factor changes each call, so eight samples are checked: 39 * 0.5 = 19.5,
		// times 0.8 to 1.3, spans 15.6 to 25.35, so results run from 15 to 25.
		for (int i = 0; i < 8; i++) {
			int d = call("calcDamage", 0, 1, 0, 3);
			assertTrue(d >= 15 && d <= 25);
		}
		h.stats[8] = 100; // 暴击 x2
		int d = call("calcDamage", 0, 1, 0, 3);
		assertTrue(d >= 31 && d <= 50);
		e.stats[8] = 0; // (30-28)*1.5*(0.8..1.3)
		d = call("calcDamage", 1, 0, 1, 3);
		assertTrue(d >= 2 && d <= 3);
		h.stats[4] = 5; // 攻不破防至少1
		assertEquals(1, call("calcDamage", 0, 1, 0, 3));
		assertEquals(107, call("calcHitRate", 0, 1, 0, 3));
		assertEquals(99, call("calcHitRate", 1, 0, 1, 3));
		e.stats[7] = 200;
		assertEquals(10, call("calcHitRate", 0, 1, 0, 3));
	}

	@Test
	public void statusEffectsTickAndWearOff() throws Throwable {
		if (Emu.outside(this, "statusEffectsTickAndWearOff")) {
			return;
		}
		newBattle(0, -1, -1);
		Hero h = Battle.hero(1);
		Enemy e = Battle.enemy(0);
		h.stats[1] = 600;
		h.statusFlags = 0x02 | 0x20 | 0x40 | 0x80;
		// Worked first value: 600 loses 15% to burning, 90, leaving 510, then 10% of that to
		// poison, 51, leaving 459.
		int[] hp = {459, 352, 270, 207}; // 先灼烧15%，再中毒10%
		for (int t = 0; t < 4; t++) {
			call("applyHeroStatusEffects", 1, 0, 0, 1);
			assertEquals(hp[t], h.stats[1]);
		}
		assertEquals(0x02 | 0x80, h.statusFlags); // 灼烧、冰冻4回合后消失；中毒不消失
		call("applyHeroStatusEffects", 1, 0, 0, 1);
		call("applyHeroStatusEffects", 1, 0, 0, 1);
		assertEquals(0x02, h.statusFlags); // 昏迷6回合
		h.stats[1] = 5;
		call("applyHeroStatusEffects", 1, 0, 0, 1);
		assertEquals(5, h.stats[1]); // 少于10不掉；中毒不会致死
		h.stats[1] = 1;
		h.statusFlags = 0x20;
		call("applyHeroStatusEffects", 1, 0, 0, 1);
		assertEquals(1, h.stats[1]);
		e.statusFlags = 0x02 | 0x08 | 0x20 | 0x40 | 0x80;
		call("applyEnemyStatusEffects", 0, 0, 0, 1);
		assertEquals(90 - 9 - 12, e.stats[1]);
		call("applyEnemyStatusEffects", 0, 0, 0, 1);
		assertEquals(0x02, e.statusFlags); // 敌人的沉默、灼烧、冰冻、昏睡2回合
		h.stats[4] = 99;
		h.buffFlags = 0x40;
		for (int t = 0; t < 3; t++) {
			// Three calls keep the buffed 99; the fourth sets attack to 49, the base value in the
			// damage formula above, whatever was written in.
			call("expireHeroBuffs", 1, 0, 0, 1);
		}
		assertEquals(99, h.stats[4]);
		call("expireHeroBuffs", 1, 0, 0, 1);
		assertEquals(49, h.stats[4]); // 增益4回合后恢复
		assertEquals(0, h.buffFlags);
	}

	@Test
	public void turnOrderFollowsSpeed() throws Throwable {
		if (Emu.outside(this, "turnOrderFollowsSpeed")) {
			return;
		}
		newBattle(0, 1, -1); // 速度：主角12，敌人8和9
		Battle.runUntil(2, 300);
		int[] turns = new int[3];
		// Speeds 12, 8 and 9 sum to 29, so 58 turns expect about 24, 16 and 18; the enemy checks
		// use 17 with tolerance 2 to cover both.
		for (int n = 0; n < 58; n++) {
			Battle.set("battleState", new Byte((byte) 1));
			while (Battle.state() == 1) {
				BattleController.update();
			}
			turns[Battle.state() == 2 ? 0 : 1 + ((Number) Battle.get("activeEnemy")).intValue()]++;
		}
		assertEquals(24, turns[0], 3); // 58 * 12 / 29
		assertEquals(17, turns[1], 2);
		assertEquals(17, turns[2], 2);
	}
}
