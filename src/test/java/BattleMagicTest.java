/*
 * Tests the hero command-menu branches of a battle. Skills cover menu scrolling, MP, rage and
 * money costs, heals, buffs, cures, and status effects timed to the hit frame. Items cover counts,
 * single and party effects, reviving a fallen ally, and offensive items on enemies; the pound-key
 * shop is tested too. ready sets the party through BattleController.partyIds, starts a fight,
 * replaces enemy skills, refills HP, clears status and runs to state 2. cast and pick move through
 * menus by key presses, and finish confirms targets until the turn returns to state 1 or 2. Some
 * static tables are patched and put back inside a test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// 魔法、物品、战斗商店（都从主角指令菜单，战斗状态 2 开始）
public class BattleMagicTest {

	// 队伍（BattleController.partyIds，剧情写入）遇到怪物组，跑到主角指令菜单，返回行动的主角
	static Hero ready(int[] party, int m1, int m2, int m3) {
		// Game.world is reused once created, so money, item counts and skill levels carry over
		// from earlier steps. The loop below resets only HP and status.
		if (Game.world == null) {
			Battle.newGame();
		}
		BattleController.partyIds = party;
		Battle.start(m1, m2, m3);
		Battle.calm();
		for (int i = 0; i < 3; i++) {
			if (Battle.hero(i) != null) {
				Battle.hero(i).stats[1] = Battle.hero(i).stats[2];
				Battle.hero(i).statusFlags = 0; // 测试里战斗没打完，上一场的异常状态还在
			}
		}
		Battle.runUntil(2, 400);
		// activeIndex is the hero whose turn opened the menu, so in two-hero parties the returned
		// hero may sit in either slot.
		return Battle.hero(active());
	}

	static int active() {
		return ((Integer) Battle.get("activeIndex")).intValue();
	}

	// 选目标时按确定，直到这一回合演完回到状态 1/2
	static void finish() {
		for (int i = 0; i < 400; i++) {
			int s = Battle.state();
			if (s == 1 || s == 2) {
				return;
			}
			// States 3 and 50 are the ones waiting for a target confirmation here. FIRE is pressed
			// in them, and any other state just ticks.
			if (s == 3 || s == 50) {
				Battle.press(Input.FIRE);
			} else {
				Battle.tick();
			}
		}
		throw new AssertionError("turn never ended, stuck in " + Battle.state());
	}

	static void cast(int slot) {
		// LEFT opens the skill menu (state 17) and each DOWN moves one row, so slot counts menu
		// rows, not skill ids.
		Battle.press(Input.LEFT);
		for (int i = 0; i < slot; i++) {
			Battle.press(Input.DOWN);
		}
		Battle.press(Input.FIRE);
	}

	@Test
	public void magicMenuScrollsCastsAndChargesMp() throws Throwable {
		if (Emu.outside(this, "magicMenuScrollsCastsAndChargesMp")) {
			return;
		}
		Hero h = ready(new int[] {-1, 0, -1}, 12, -1, -1);
		h.stats[11] = 96;
		h.statusFlags = 0;
		Battle.press(Input.LEFT);
		assertEquals(17, Battle.state());
		for (int i = 0; i < 4; i++) {
			Battle.press(Input.DOWN);
		}
		// Four DOWN presses scroll the list by 2, and four UP presses bring it back to 0.
		assertEquals(2, ((Integer) Battle.get("listOffset")).intValue());
		for (int i = 0; i < 4; i++) {
			Battle.press(Input.UP);
		}
		assertEquals(0, ((Integer) Battle.get("listOffset")).intValue());
		Battle.press(Input.FIRE); // 扶摇之上：单体，1级 15 MP，两次打击
		assertEquals(3, Battle.state());
		int hp = Battle.enemy(0).stats[1];
		finish();
		int lv = GameData.skillTable[0][0][6];
		// The cost is read from skillCosts[3][lv + 1] instead of a literal, so the assertion
		// follows the current skill level.
		assertEquals(96 - GameData.skillCosts[3][lv + 1], h.stats[11]); // 1级 15
		// 伤害 = (物攻-物防30)*(3.5+0.5*(技能等级-1))*等级差(低于5级0.7)*随机0.8~1.3*暴击1或2，分两次打击
		float base = (h.stats[4] - 30) * (3.5F + (lv - 1) * 0.5F) * (h.stats[0] > 5 ? 1.2F : h.stats[0] == 5 ? 1F : 0.7F);
		int dmg = hp - Battle.enemy(0).stats[1];
		// The lower bound is the 0.8 roll minus 2 for rounding over two hits. The upper bound 2.6
		// is the 1.3 roll times a crit of 2.
		assertTrue("damage " + dmg, dmg >= (int) (base * 0.8F) - 2 && dmg <= (int) (base * 2.6F));
		// MP 不够：魔法不足，任意键回到技能菜单
		Battle.runUntil(2, 400);
		h.stats[11] = 10;
		h.statusFlags = 0;
		cast(0);
		assertEquals(59, Battle.state());
		assertEquals("魔法不足", Battle.get("message"));
		Battle.press(Input.UP);
		assertEquals(17, Battle.state());
		assertEquals(10, h.stats[11]);
		// 还没学会浩天正气（第1行）：菜单第1项是第2行的冰冻三尺，按它的等级（1级 40 MP）检查和扣魔法
		GameData.skillTable[0][1][5] = 0;
		h = ready(new int[] {-1, 0, -1}, 12, -1, -1);
		GameData.skillTable[0][1][5] = 1;
		Battle.enemy(0).stats[1] = 30000;
		h.stats[11] = 42;
		cast(1);
		finish();
		assertEquals(2, h.stats[11]);
	}

	@Test
	public void magicCostsBuffsHealsAndStatusEffects() throws Throwable {
		if (Emu.outside(this, "magicCostsBuffsHealsAndStatusEffects")) {
			return;
		}
		Hero h = ready(new int[] {-1, 0, -1}, 0, 2, 5);
		h.stats[13] = 40;
		h.statusFlags = 0;
		int money = h.stats[9];
		cast(8); // 九天玄冰：怒气不足
		assertEquals(59, Battle.state());
		assertEquals("怒气不足", Battle.get("message"));
		// These presses leave the message and the skill menu, so the next cast starts again from
		// the command menu.
		Battle.press(Input.SOFT_RIGHT);
		Battle.press(Input.SOFT_RIGHT);
		h.stats[1] = 300;
		h.stats[11] = 150;
		cast(11); // 起死回生（全体）：花 300 钱，满血
		finish();
		// The skill spends money from stats[9] and restores HP to stats[2], while MP in stats[11]
		// stays at 150.
		assertEquals(money - 300, h.stats[9]);
		assertEquals(h.stats[2], h.stats[1]);
		assertEquals(150, h.stats[11]);
		// 上善若水（全体）：每人回复气血上限的30%
		h = ready(new int[] {0, 1, -1}, 12, -1, -1);
		Hero other = Battle.hero(1);
		other.stats[1] = 100;
		h.stats[1] = 100;
		h.stats[11] = 150;
		cast(10);
		finish();
		// The percentages use integer division: a max HP of 500 would give 100 + 500*30/100 = 250.
		assertEquals(100 + h.stats[2] * 30 / 100, h.stats[1]);
		assertEquals(100 + other.stats[2] * 30 / 100, other.stats[1]);
		// 1号角色：三昧真火花 30 气血
		h = ready(new int[] {-1, 1, -1}, 12, -1, -1);
		h.stats[1] = 300;
		cast(1);
		finish();
		assertEquals(270, h.stats[1]);
		// 2号角色（治疗）：回春绝 3级 = 气血上限*35%+20
		h = ready(new int[] {-1, 2, -1}, 0, 1, 2);
		h.stats[1] = 100;
		h.stats[11] = 150;
		h.statusFlags = 0;
		cast(0);
		finish();
		assertEquals(100 + h.stats[2] * 35 / 100 + 20, h.stats[1]);
		assertEquals(150 - 14, h.stats[11]);
		// 1号角色：全体解除灼烧/冰冻/昏睡（空位不出错），全体减益，各种异常状态命中必中时都挂上
		h = ready(new int[] {-1, 1, -1}, 0, 2, 5);
		// Cure skill rows 14 to 16 pair in order with bits 0x20, 0x40 and 0x80.
		int[] cure = {14, 15, 16};
		int[] bit = {0x20, 0x40, 0x80};
		for (int k = 0; k < 3; k++) {
			h.stats[11] = 112;
			h.statusFlags = bit[k];
			cast(cure[k]);
			finish();
			assertEquals(0, h.statusFlags & bit[k]);
			Battle.runUntil(2, 400);
		}
		h.stats[11] = 112;
		h.statusFlags = 0;
		cast(3); // 虚弱咒：攻击 -30，防御 -10
		finish();
		assertEquals(30 - 30, Battle.enemy(0).stats[4]);
		assertEquals(10 - 10, Battle.enemy(0).stats[5]);
		int[] skill = {6, 7, 8, 9, 10}; // 毒雾 封印咒 烈焰焚身 冰封术 催眠曲
		int[] flag = {0x02, 0x08, 0x20, 0x40, 0x80};
		for (int k = 0; k < 5; k++) {
			h = ready(new int[] {-1, 1, -1}, 0, 1, 2);
			h.stats[11] = 112;
			h.statusFlags = 0;
			short[] row = GameData.skillTable[1][skill[k]];
			short chance = row[2];
			short second = row[3];
			// Chance 100 and no second effect make the status certain. runUntil(5) plus one tick
			// checks that the flag is still absent before the hit frame, and the row is put back
			// before the last assert.
			row[2] = 100;
			row[3] = -1;
			cast(skill[k]);
			Battle.runUntil(5, 400);
			Battle.tick();
			assertEquals(0, Battle.enemy(0).statusFlags & flag[k]); // 打击帧之前还没有
			finish();
			row[2] = chance;
			row[3] = second;
			assertEquals(flag[k], Battle.enemy(0).statusFlags & flag[k]);
		}
	}

	@Test
	public void itemMenuUsesItemsAndCountsDown() throws Throwable {
		if (Emu.outside(this, "itemMenuUsesItemsAndCountsDown")) {
			return;
		}
		Hero h = ready(new int[] {-1, 0, -1}, 0, -1, -1);
		h.stats[1] = 100;
		h.stats[11] = 10;
		// itemTable[id][1] is the count held, and each use lowers it by one.
		int count = GameData.itemTable[0][1];
		Battle.press(Input.UP);
		assertEquals(18, Battle.state());
		short[] ids = (short[]) Battle.get("itemIds");
		assertEquals(0, ids[0]);
		Battle.press(Input.FIRE); // 止血草：单人 +100 气血 +20 魔法
		finish();
		assertEquals(count - 1, GameData.itemTable[0][1]);
		assertEquals(200, h.stats[1]);
		assertEquals(30, h.stats[11]);
		h.buffFlags = 0;
		int atk = h.stats[4];
		int[] slot = {6, 10}; // 天香续命露（全体 +25% 气血 +10% 魔法）、战神酒（全体 +30 攻击）
		Battle.runUntil(2, 400);
		h.stats[1] = 100;
		h.stats[11] = 10;
		for (int k = 0; k < 2; k++) {
			Battle.runUntil(2, 400);
			Battle.press(Input.UP);
			for (int i = 0; i < slot[k]; i++) {
				Battle.press(Input.DOWN);
			}
			Battle.press(Input.FIRE);
			finish();
		}
		assertEquals(1, GameData.itemTable[6][1]);
		assertEquals(100 + h.stats[2] / 4, h.stats[1]);
		assertEquals(10 + h.stats[12] / 10, h.stats[11]);
		assertEquals(1, GameData.itemTable[11][1]);
		assertEquals(atk + 30, h.stats[4]);
		// 单人解除：解毒丹、清凉散、润喉散、暖身丹、醒神香
		int[] bit = {0x02, 0x20, 0x08, 0x40, 0x80};
		for (int k = 0; k < 5; k++) {
			Battle.runUntil(2, 400);
			h.statusFlags = 0xff;
			Battle.press(Input.UP);
			// Slots 13 to 17 list the five single cures in order. Starting from 0xff, each use
			// should clear only its own bit.
			for (int i = 0; i < 13 + k; i++) {
				Battle.press(Input.DOWN);
			}
			Battle.press(Input.FIRE);
			finish();
			assertEquals(0xff & ~bit[k], h.statusFlags);
		}
		// 金疮药：+30% 气血，第二个效果用自己的数值 +20% 魔法
		Battle.runUntil(2, 400);
		h.statusFlags = 0;
		h.stats[1] = 100;
		h.stats[11] = 10;
		pick(2);
		finish();
		assertEquals(100 + h.stats[2] * 30 / 100, h.stats[1]);
		assertEquals(10 + h.stats[12] * 20 / 100, h.stats[11]);
		// 两人队伍：还魂丹救活倒下的同伴（+100，再 +20%）
		h = ready(new int[] {1, 0, -1}, 0, -1, -1);
		Hero other = Battle.hero(1 - active());
		other.stats[1] = 0;
		count = GameData.itemTable[19][1];
		Battle.press(Input.UP);
		for (int i = 0; i < 18; i++) {
			Battle.press(Input.DOWN);
		}
		Battle.press(Input.FIRE);
		// In the target picker, DOWN moves to the other hero, the one with 0 HP.
		Battle.press(Input.DOWN);
		finish();
		assertEquals(count - 1, GameData.itemTable[19][1]);
		assertEquals(100 + other.stats[2] / 5, other.stats[1]);
	}

	// 从物品菜单选出物品 id
	static void pick(int id) {
		Battle.press(Input.UP);
		// pick searches by id, pressing DOWN until itemIds at itemSlot matches, so it does not
		// depend on menu order.
		while (((short[]) Battle.get("itemIds"))[((Integer) Battle.get("itemSlot")).intValue()] != id) {
			Battle.press(Input.DOWN);
		}
		Battle.press(Input.FIRE);
	}

	@Test
	public void offensiveItemsHitEnemiesWithTheirStatus() throws Throwable {
		if (Emu.outside(this, "offensiveItemsHitEnemiesWithTheirStatus")) {
			return;
		}
		ready(new int[] {-1, 0, -1}, 2, 3, 4);
		int count = GameData.itemTable[27][1];
		pick(27); // 毒烟弹：选中的敌人 -50 并中毒
		Battle.press(Input.DOWN);
		finish();
		// Enemy 0 is not the target and keeps 130. Enemy 1, chosen with DOWN, loses 50 and gets
		// poison 0x02.
		assertEquals(130, Battle.enemy(0).stats[1]);
		assertEquals(150 - 50, Battle.enemy(1).stats[1]);
		assertEquals(0x02, Battle.enemy(1).statusFlags);
		assertEquals(0, Battle.enemy(2).statusFlags);
		assertEquals(count - 1, GameData.itemTable[27][1]);
		Battle.runUntil(2, 400);
		int[] hp = new int[3];
		for (int i = 0; i < 3; i++) {
			hp[i] = Battle.enemy(i).stats[1];
		}
		pick(28); // 冰魄珠：全体 -40 并冰冻
		finish();
		for (int i = 0; i < 3; i++) {
			assertEquals(hp[i] - 40, Battle.enemy(i).stats[1]);
			assertEquals(0x40, Battle.enemy(i).statusFlags);
		}
	}

	@Test
	public void shopBuysUsesAndLeaves() throws Throwable {
		if (Emu.outside(this, "shopBuysUsesAndLeaves")) {
			return;
		}
		Hero h = ready(new int[] {-1, 0, -1}, 0, -1, -1);
		h.stats[1] = 100;
		h.stats[11] = 10;
		Hero.money = 200;
		Battle.press(Input.POUND);
		// POUND opens the shop (state 56). DOWN then RIGHT moves the cursor to 5, and UP then LEFT
		// returns it to the first item, which costs 20.
		assertEquals(56, Battle.state());
		Battle.press(Input.DOWN);
		Battle.press(Input.RIGHT);
		assertEquals(5, ((Integer) Battle.get("shopCursor")).intValue());
		Battle.press(Input.UP);
		Battle.press(Input.LEFT);
		Battle.press(Input.FIRE); // 止血草 20 钱：单人 +100 气血 +20 魔法
		assertEquals("购买成功！并已使用！", Battle.get("resultText"));
		assertEquals(180, Hero.money);
		assertEquals(200, h.stats[1]);
		assertEquals(30, h.stats[11]);
		Battle.press(Input.FIRE);
		assertEquals(2, Battle.state());
		Hero.money = 10;
		Battle.press(Input.POUND);
		Battle.press(Input.FIRE);
		// With only 10 money the purchase fails and money is unchanged. FIRE closes the result,
		// and SOFT_RIGHT leaves the shop for state 2.
		assertEquals("金钱不够！", Battle.get("resultText"));
		assertEquals(10, Hero.money);
		Battle.press(Input.FIRE);
		Battle.press(Input.POUND);
		Battle.press(Input.SOFT_RIGHT);
		assertEquals(2, Battle.state());
	}
}
