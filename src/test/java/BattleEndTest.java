/*
 * Tests how battles end. Cases cover victory rewards and paging of the result text, experience and
 * money multipliers, and defeat with its paid-revive screen. They also cover the kill-all command,
 * which turns paid after a boss fight, and the scripted boss fight cut short by rounds or by an HP
 * threshold. Each test returns early when Emu.outside says so, calls fresh to reset heroes and
 * canFight, and then drives ticks through Battle. attackUntil presses OK in battle states 2 and 3
 * and only ticks in the others.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

// 胜利、失败、焚灭、计量槽与限回合战斗，以及它们依靠的规则
public class BattleEndTest {

	// 新的一局：重建主角，焚灭还免费
	static void fresh() throws Exception {
		CharacterData.heroes = null;
		BattleController.canFight = true;
		// 付费画面要 Display：用模拟器（系统类加载器那一份）当前的 MIDlet
		Class bridge = ClassLoader.getSystemClassLoader().loadClass("org.microemu.MIDletBridge");
		// The MIDlet is looked up by class name through the system class loader, so this needs the
		// emulator class to be present there.
		Game.midlet = (MIDlet) bridge.getMethod("getCurrentMIDlet", new Class[0]).invoke(null, new Object[0]);
	}

	// 玩家一直选“攻击”（OK 键），直到战斗进入状态 s 或离开战斗；返回主角行动了几回
	static int attackUntil(int s) {
		int turns = 0;
		// The loop stops after 5000 passes, when the game leaves battle, or when the state
		// matches. Passing -1 never matches, so it runs until the battle ends. turns counts passes
		// that begin in state 2, each followed by an OK press.
		for (int i = 0; i < 5000 && Game.state == Game.STATE_BATTLE && Battle.state() != s; i++) {
			if (Battle.state() == 2) {
				turns++;
			}
			if (Battle.state() == 2 || Battle.state() == 3) {
				Battle.press(Input.OK);
			} else {
				Battle.tick();
			}
		}
		return turns;
	}

	static short[] baseStats(int enemy) {
		return ((short[][]) Battle.get("baseEnemyStats"))[enemy];
	}

	@Test
	public void victoryRewardsLevelAndSkillUpThenMap() throws Throwable {
		if (Emu.outside(this, "victoryRewardsLevelAndSkillUpThenMap")) {
			return;
		}
		fresh();
		Npc group = Battle.meet(GameWorld.ID_MONSTERS);
		Hero kane = Battle.hero(1);
		kane.stats[4] = 300;
		// 870 plus the 270 from this fight gives 1140, past the 880 needed for level 2, as
		// asserted below.
		kane.experience = 870; // 2级要 880，这一仗（120+150）后升级
		GameData.skillExperience[0][1] = 10; // 浩天正气 2级：用满10次升3级
		attackUntil(13);
		Battle.tick();
		Vector info = (Vector) Battle.get("infoStrings");
		assertTrue(info.contains("获得经验：") && info.contains("浩天正气技能升到") && info.contains("2级！"));
		// Result lines come in groups of three, one page each. After 31 more ticks in state 41,
		// one page has scrolled off.
		assertEquals(0, info.size() % 3);
		Battle.runUntil(41, 40);
		int lines = info.size();
		for (int i = 0; i < 31; i++) {
			Battle.tick();
		}
		assertEquals(lines - 3, info.size()); // 一页三行
		attackUntil(-1);
		assertEquals(Game.STATE_MAP, Game.state);
		assertEquals(GameWorld.MODE_WALK, Game.world.mode);
		assertNull(GameWorld.entityTable[GameWorld.ID_MONSTERS]);
		assertFalse(group.hasFlag(16));
		assertEquals(1140, kane.experience);
		assertEquals(2, kane.stats[0]);
		// With integer division 4/5 is 0, so the formula gives 680 + 1*46 = 726.
		assertEquals(726, kane.stats[2]); // 680 + (2-1)*(46 + 4/5)
		assertEquals(726, kane.stats[1]);
		assertEquals(100, kane.stats[12]); // 96 + 4
		assertEquals(3, GameData.skillTable[0][1][6]);
		assertEquals(0, GameData.skillExperience[0][1]);
		assertEquals(1, GameData.skillTable[0][0][6]); // 扶摇之上 2/3 次，不升
	}

	@Test
	public void rewardsMultipliersAndDropChance() throws Throwable {
		if (Emu.outside(this, "rewardsMultipliersAndDropChance")) {
			return;
		}
		fresh();
		Battle.start(0, -1, -1);
		Hero kane = Battle.hero(1);
		kane.stats[4] = 300;
		kane.stats[20] = 2; // 经验倍数
		kane.stats[21] = 3; // 金钱倍数
		short[] wolf = baseStats(0);
		wolf[11] = wolf[12] = wolf[13] = -1; // 没有物品可掉：几率 (0+1)*100% 必得金钱
		wolf[14] = 100;
		int money = Hero.money;
		attackUntil(-1);
		// The second fight reuses kane, so experience goes from 240 to 480 while money stays
		// unchanged once stat 14 is 0.
		assertEquals(240, kane.experience); // 120 × 2
		assertEquals(money + 90, Hero.money); // 30 × 3

		Battle.start(0, -1, -1);
		baseStats(0)[14] = 0; // 掉落几率 0：没有金钱也没有物品
		money = Hero.money;
		attackUntil(13);
		Battle.tick();
		assertEquals(money, Hero.money); // 上一仗的奖励不会再给一次
		assertEquals(480, kane.experience);
		assertFalse(((Vector) Battle.get("infoStrings")).contains("得到："));
	}

	@Test
	public void defeatMenuOrUnpaidRevive() throws Throwable {
		if (Emu.outside(this, "defeatMenuOrUnpaidRevive")) {
			return;
		}
		fresh();
		Battle.meet(GameWorld.ID_BOSS); // 剧情战斗里战败
		Battle.hero(1).stats[1] = 1;
		attackUntil(23);
		assertEquals(23, Battle.state());
		// Comparing ResultScreen.opened before and after the soft key shows exactly one screen
		// opened, id 7. Key 0 without paying leaves the battle in state 23.
		int opened = ResultScreen.opened;
		Battle.press(Input.SOFT_RIGHT);
		assertEquals(opened + 1, ResultScreen.opened);
		ResultScreen pay = ResultScreen.last;
		assertEquals(7, pay.screenId);
		assertFalse(pay.paid());
		pay.keyPressed(0);
		Battle.tick();
		assertEquals(23, Battle.state()); // 什么也没给：仍然战败
		assertTrue(Battle.hero(1).stats[1] <= 0);
		assertEquals(Game.STATE_BATTLE, Game.state);
		Battle.press(Input.SOFT_LEFT);
		assertEquals(Game.STATE_MENU, Game.state);
		assertEquals(1, Battle.hero(1).stats[1]); // 战斗收尾：倒下的主角留 1 点气血，新一局不会卡住
		Battle.meet(GameWorld.ID_BOSS);
		assertEquals(0, ((Integer) Battle.get("roundCount")).intValue()); // 新一局的剧情战斗从第0回合数起
	}

	@Test
	public void killAllFreeThenPaid() throws Throwable {
		if (Emu.outside(this, "killAllFreeThenPaid")) {
			return;
		}
		fresh();
		Battle.meet(GameWorld.ID_MONSTERS);
		Battle.runUntil(2, 100);
		Battle.press(Input.RIGHT);
		assertEquals(58, Battle.state());
		Battle.press(Input.SOFT_LEFT);
		attackUntil(13);
		assertEquals(13, Battle.state()); // 焚灭：全部敌人倒下，胜利
		assertNull(Battle.enemy(0));
		assertNull(Battle.enemy(1));
		attackUntil(-1);
		assertEquals(Game.STATE_MAP, Game.state);
		// canFight stays true after an ordinary kill-all win and turns false only after the boss
		// fight that follows.
		assertTrue(BattleController.canFight);
		// 和焚天魔打过一场之后，焚灭要付费
		Game.world.startBattle((Npc) GameWorld.getActor(GameWorld.ID_BOSS));
		Battle.calm();
		Battle.hero(1).stats[4] = 300;
		attackUntil(-1);
		assertFalse(BattleController.canFight);

		Battle.start(0, -1, -1);
		Battle.runUntil(2, 100);
		int opened = ResultScreen.opened;
		Battle.press(Input.RIGHT);
		assertEquals(opened + 1, ResultScreen.opened);
		assertEquals(6, ResultScreen.last.screenId);
		assertFalse(ResultScreen.last.paid());
		ResultScreen.last.keyPressed(0);
		assertEquals(2, Battle.state());
		Battle.press(Input.OK); // 普通攻击照常，不再是焚灭
		Battle.press(Input.OK);
		attackUntil(4);
		assertEquals(4, Battle.state());
		// After payment is declined, two OK presses act as ordinary attacks, so the enemy is left
		// with partial HP instead of being removed.
		assertEquals(90, Battle.enemy(0).stats[1]);
	}

	// 地图上的焚天魔群是剧情战斗：不能逃跑和焚灭，凯恩第12个回合到来时中断，焚天魔气血降到70%时也中断；怪物群留在地图上
	@Test
	public void scriptedBossFightEndsAtTheLastRoundOrTheHpLimit() throws Throwable {
		if (Emu.outside(this, "scriptedBossFightEndsAtTheLastRoundOrTheHpLimit")) {
			return;
		}
		fresh();
		Npc boss = Battle.meet(GameWorld.ID_BOSS);
		Battle.calm(); // 昏睡会让凯恩少走回合
		Battle.runUntil(1, 100);
		Hero kane = Battle.hero(1);
		int gauge = kane.turnOrder;
		Battle.tick();
		// turnOrder grows by stats[3] on each tick.
		assertEquals(gauge + kane.stats[3], kane.turnOrder); // 计量槽按速度涨
		kane.stats[5] = 999; // 敌人每次只打掉 1 点
		Battle.runUntil(2, 100);
		Battle.press(Input.DOWN);
		Battle.press(Input.RIGHT);
		assertEquals(2, Battle.state()); // 逃跑和焚灭都不行
		int kills = Catalog.timesDefeated(12) + Catalog.timesDefeated(4);
		// Kane acts BOSS_TURNS - 1 times, because the fight stops when his last round arrives
		// rather than after it.
		assertEquals(GameWorld.BOSS_TURNS - 1, attackUntil(-1));
		assertEquals(Game.STATE_MAP, Game.state);
		assertFalse(Game.world.battleActive);
		assertFalse(BattleController.roundLimited);
		// The first fight ends on the round limit with HP still above BOSS_HP percent of 900. The
		// second, with attack raised to 300, ends at or below that line.
		assertTrue(Battle.enemy(0).stats[1] > 900 * GameWorld.BOSS_HP / 100);
		assertEquals(kills, Catalog.timesDefeated(12) + Catalog.timesDefeated(4)); // 没有打倒任何怪物
		assertSame(boss, GameWorld.getActor(GameWorld.ID_BOSS));
		assertTrue(GameWorld.hero.hasFlag(8) && GameWorld.hero.hasFlag(16)); // 回到地图，主角又显示、能碰撞
		Game.world.startBattle(boss);
		Battle.calm();
		assertTrue(BattleController.blocked && BattleController.hpCheckEnabled);
		kane.stats[4] = 300;
		attackUntil(-1);
		assertEquals(Game.STATE_MAP, Game.state);
		assertTrue(Battle.enemy(0).stats[1] <= 900 * GameWorld.BOSS_HP / 100);
		assertSame(boss, GameWorld.getActor(GameWorld.ID_BOSS));
	}
}
