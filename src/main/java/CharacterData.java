/**
 * 角色数据：三个主角（按角色ID，建一次后一直保留）和怪物（按怪物ID，每场战斗重新生成），以及战斗要用的精灵组。
 *
 * 精灵组编号（Catalog.sprites 下标，资源 /sprite/&lt;id&gt;.txt 与 .png）：
 *  0 主角0  1 技能/物品特效  2 商店与物品图标  3 主角1  4 野狼  5 毒蜘蛛  6 火蜥蜴  7 冰晶灵  8 主角2
 *  9 村民NPC  10 卫兵NPC  11 骷髅兵  12 焚天魔  13 战斗界面  14 菜单  15 死亡特效  16 树妖  17 场景物件
 *
 * stats 下标：
 *  主角 [0]等级 [1]气血 [2]气血上限 [3]速度 [4]物攻 [5]物防 [6]武术(命中) [7]技能(闪避) [8]暴击% [9]金钱技能用的钱
 *       [10]未用 [11]魔法 [12]魔法上限 [13]怒气0-100 [14]-[18]装备码 [19]未用 [20]/[21]经验/金钱倍数（0号主角）
 *  敌人 [0]-[8]同上 [9]掉落金钱 [10]经验 [11]-[13]掉落码(类型&lt;&lt;12|下标，-1无；类型 1物品 2装备 4药品) [14]掉落几率%
 */
public final class CharacterData
{
	/** 主角，按角色ID */
	public static Hero[] heroes = null;

	/** 怪物，按怪物ID（没有的ID为null） */
	public static Catalog[] monsters = null;

	private static final String[] heroNames = {"凯恩", "莉娜", "艾伦"};

	private static final short[] heroSprites = {0, 3, 8};

	// 1级属性：等级,气血,上限,速度,物攻,物防,武术,技能,暴击,钱,0,魔法,上限,怒气,装备14-18,0,经验倍数,金钱倍数
	private static final short[][] heroStats = {
			{1, 680, 680, 12, 49, 28, 12, 11, 10, 1000, 0, 96, 96, 0, 4 << 12 | 10, 0, 0, 0, 0, 0, 1, 1},
			{1, 731, 731, 10, 61, 24, 7, 5, 8, 1000, 0, 112, 112, 0, 0, 5 << 12 | 5, 0, 0, 0, 0, 1, 1},
			{1, 568, 568, 14, 27, 13, 3, 1, 5, 1000, 0, 157, 157, 0, 0, 0, 0, 0, 0, 0, 1, 1}};


	// 怪物ID -> 精灵组，-1 为没有这个怪物
	private static final short[] monsterSprites = {4, 5, 6, 7, 11, 16, -1, -1, -1, -1, -1, -1, 12};

	// 等级,气血,上限,速度,物攻,物防,武术,闪避,暴击,金钱,经验,掉落1,掉落2,掉落3,掉落几率
	private static final short[][] monsterStats = {
			{1, 90, 90, 8, 30, 10, 10, 5, 5, 30, 120, 1 << 12 | 0, 1 << 12 | 1, -1, 20},
			{2, 110, 110, 9, 34, 12, 12, 6, 5, 40, 150, 4 << 12 | 0, 1 << 12 | 2, -1, 20},
			{2, 130, 130, 7, 38, 14, 10, 4, 5, 50, 180, 2 << 12 | 0, 1 << 12 | 3, -1, 20},
			{3, 150, 150, 10, 42, 16, 14, 8, 8, 60, 220, 2 << 12 | 1, 1 << 12 | 4, 4 << 12 | 1, 15},
			{3, 170, 170, 6, 44, 20, 12, 5, 5, 70, 260, 1 << 12 | 5, -1, -1, 25},
			{4, 200, 200, 5, 40, 22, 12, 3, 5, 80, 300, 1 << 12 | 0, 4 << 12 | 0, -1, 20},
			null, null, null, null, null, null,
			{5, 900, 900, 11, 70, 30, 20, 10, 10, 300, 800, 1 << 12 | 4, 2 << 12 | 2, 4 << 12 | 1, 30}};

	// 怪物技能行，列同 GameData.skillTable：
	// [0]技能ID [1]种类(0回复 4伤害) [2]数值 [3]附加状态(14毒 15沉默 19灼烧 20冰冻 21昏睡) [4]几率 [5]已学会 [6]等级
	// [7]消耗类型 [8]消耗 [9]目标(0单体 1全体) [10]-[12]未用 [13]特效动画 [14]打击次数
	// 特效动画用打击1次的 0（通用）或 2（寒冰）：敌人施法时动作也设为[13]，怪物精灵组只有动作0-5
	// 全体伤害按技能ID：2 寒冰决最多300，5 冰冻三尺最多1400（焚天魔用寒冰决，1级的队伍挨得住）
	private static final short[][][] monsterSkills = {
			{{2, 4, 0, 14, 40, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1}},
			{{2, 4, 0, 14, 50, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1}, {2, 4, 0, 15, 40, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1}},
			{{5, 4, 0, 19, 30, 1, 1, 1, 0, 1, 0, 0, 0, 0, 1}},
			{{2, 4, 0, 20, 30, 1, 2, 1, 0, 0, 0, 0, 0, 2, 1}, {5, 4, 0, 20, 20, 1, 1, 1, 0, 1, 0, 0, 0, 2, 1}},
			{{2, 4, 0, 21, 30, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1}, {1, 0, 15, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1}},
			{{1, 0, 15, 0, 0, 1, 2, 1, 0, 1, 0, 0, 0, 0, 1}, {5, 4, 0, 20, 20, 1, 2, 1, 0, 1, 0, 0, 0, 2, 1}},
			null, null, null, null, null, null,
			{{2, 4, 0, 19, 40, 1, 3, 1, 0, 1, 0, 0, 0, 2, 1}, {2, 4, 0, 21, 30, 1, 3, 1, 0, 0, 0, 0, 0, 0, 1},
					{1, 0, 15, 0, 0, 1, 3, 1, 0, 0, 0, 0, 0, 0, 1}}};

	// 战斗开始时要有的精灵组：特效、战斗界面、菜单、死亡特效
	private static final short[] battleSprites = {1, 13, 14, 15};

	/** 每场战斗开始时调用：主角没有时建立，怪物重新生成，载入还没有的精灵组 */
	public static void init()
	{
		// Heroes survive between battles and are rebuilt only when the array is null. GameWorld
		// nulls it for a new game.
		if (heroes == null)
		{
			heroes = new Hero[heroStats.length];
			for (int i = 0; i < heroes.length; i++)
			{
				Hero h = new Hero();
				h.name = heroNames[i];
				h.stats = new short[heroStats[i].length];
				// Each hero gets its own copy of the stats row, so changes made in battle never
				// alter heroStats.
				System.arraycopy(heroStats[i], 0, h.stats, 0, h.stats.length);
				h.state[0] = (short) i;
				h.state[1] = (short) i;
				h.state[6] = heroSprites[i];
				h.params[23] = 4;
				heroes[i] = h;
			}
			// A new game overwrites this with 200 right after init.
			Hero.money = 1000;
			System.out.println("DEBUG >> CharacterData：建立" + heroes.length + "个主角");
		}

		// Monsters are rebuilt on every call, so each battle starts at full stats. Null rows leave
		// a null slot for that ID.
		monsters = new Catalog[monsterStats.length];
		for (int id = 0; id < monsters.length; id++)
		{
			if (monsterStats[id] == null)
				continue;
			Enemy e = new Enemy();
			e.ids[0] = (short) id;
			e.stats = new short[monsterStats[id].length];
			System.arraycopy(monsterStats[id], 0, e.stats, 0, e.stats.length);
			// The skill rows are shared with the table, not copied. Changing them in battle
			// changes the table.
			e.skills = monsterSkills[id];
			e.state[0] = 3;
			e.state[1] = (short) id;
			e.state[6] = monsterSprites[id];
			monsters[id] = e;
			// Each sprite group is loaded once. Later calls return the cached one.
			Catalog.sprite(monsterSprites[id]);
		}

		for (int i = 0; i < battleSprites.length; i++)
		{
			Catalog.sprite(battleSprites[i]);
		}
		System.out.println("DEBUG >> CharacterData：怪物和战斗精灵组已准备");
	}

	/** 战斗商店打开前调用：准备商店精灵组（2） */
	public static void loadShopSprites()
	{
		Catalog.sprite(2);
	}
}
