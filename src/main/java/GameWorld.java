/*
 * Runs the overworld of one new game. The constructor rebuilds the party from scratch, loads map
 * 0, and places NPCs, recruits, monster groups, a snowman, a camera zone and a hidden treasure.
 * Each update does the current mode's work (walking, closing a talk, or browsing and buying in a
 * shop) and then moves the camera. Entity tables, draw order, camera and party are static and
 * shared with the entity classes; mode, area, battle and shop fields live on the instance in
 * Game.world. startBattle records the group's kill total, and endBattle compares against it to
 * decide whether the group disappears.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图世界: 实体、摄像机、天气、对话与商店。Game.world 是它的实例, Game 在状态4时每帧调用 update() 和 paint(g)。
 * mode: 0 行走, 1 对话, 2 装备店, 3 药店, 4 战斗中(战斗结束时 BattleController 把 mode 设回 0)
 */
public final class GameWorld {
	public static final int MODE_WALK = 0;
	public static final int MODE_TALK = 1;
	public static final int MODE_EQUIP_SHOP = 2;
	public static final int MODE_MEDICINE_SHOP = 3;
	public static final int MODE_BATTLE = 4;

	// 天气
	public static final int RAIN = 0;
	public static final int SNOW = 1;
	public static final int LIGHTNING = 2;
	public static final int FLASH = 3;
	public static final int DARKEN = 4;

	// 地图区域(以tile为单位): 左列, 上行, 右列, 下行, 天气, 强度(雨、雪、黑暗: VisualEffects 的 rainLevel / snowLevel / darkenLevel)
	public static final short[][] areas = {
			{ 0, 0, 20, 20, RAIN, 1 },
			{ 21, 0, 39, 20, SNOW, 2 },
			{ 0, 21, 13, 39, LIGHTNING, 0 },
			{ 14, 21, 26, 39, FLASH, 0 },
			{ 27, 21, 39, 39, DARKEN, 2 } };
	public static final String[] areaNames = { "布尔村", "北方雪原", "雷鸣沙地", "闪光草原", "幽暗之地" };

	// 主角出生的tile
	public static final int HERO_COL = 9;
	public static final int HERO_ROW = 12;

	// 实体 id
	public static final int ID_ELDER = 1;
	public static final int ID_SMITH = 2;
	public static final int ID_DOCTOR = 3;
	public static final int ID_WALKER = 4;
	public static final int ID_MONSTERS = 5;
	public static final int ID_BOSS = 6;
	public static final int ID_SNOWMAN = 7;
	public static final int ID_TREASURE = 8;
	public static final int ID_LINA = 9;
	public static final int ID_ALLEN = 10;

	// 剧情战斗(焚天魔群): 不能逃跑和焚灭; 凯恩第 BOSS_TURNS 个回合到来, 或焚天魔(怪物12)气血降到 BOSS_HP% 时中断
	public static final int BOSS_TURNS = 12;
	public static final int BOSS_HP = 70;

	// 地图上的动作(精灵组和 TileMap 的编号): 0 行走, 1 站立
	public static final short STAND = 1;
	public static final short WALK = 0;

	// 商店编号
	public static final byte EQUIP_SHOP_ID = 3;
	public static final byte MEDICINE_SHOP_ID = 0;

	public static Catalog[] entities; // [0] 主角
	public static Catalog[] entityTable; // 按 actor id
	public static int[] entityOrder; // 绘制顺序的 actor id, 0 结束
	public static int startX;
	public static int startY;
	public static Catalog activeCamera;
	public static Catalog focusActor;
	public static int cameraState;
	public static Catalog hero;
	public static Catalog[] party;
	// 摄像头区域(不在 entityTable 里, 它的 state[1] 是镜头要对准的角色)
	public static Catalog[] triggers;
	// 买到的装备
	public static Vector bag = new Vector();

	public static int camX;
	public static int camY;

	public boolean battleActive = false;
	public int mode = MODE_WALK;

	public int area = -1;
	// 正在战斗的怪物群, 以及战斗开始时它的怪物被打倒的总次数
	public Npc battleGroup = null;
	/**
	 * Sum of timesDefeated over the group's monsters at the start of the fight. Those counters are
	 * global and only grow, so endBattle compares against this to count only this fight's defeats.
	 */
	private int battleKills;

	// 商店
	public Equipment[] shopEquipments;
	public byte[] shopItems;
	public int shopIndex;
	public String shopMessage = "";
	public String shopTitle = "";

	public GameWorld() {
		System.out.println("DEBUG >> GameWorld: 新游戏");
		activeCamera = null;
		focusActor = null;
		cameraState = 0;
		bag.removeAllElements();
		Input.clear();

		// 队伍: 新游戏的主角们从头开始
		CharacterData.heroes = null;
		CharacterData.init();
		// Hero 0 fights from the middle slot; slots 0 and 2 stay -1 until Lina and Allen join
		// through interact.
		BattleController.partyIds = new int[] { -1, 0, -1 };
		hero = CharacterData.heroes[0];
		party = CharacterData.heroes;
		entities = new Catalog[] { hero };
		// The spawn tile becomes world pixels: column 9, row 12 gives (144, 192), the collision
		// box's top-left corner.
		hero.state[8] = (short) (HERO_COL * 16);
		hero.state[9] = (short) (HERO_ROW * 16);
		// Flag 8 makes the hero collide and flag 16 shows it; startBattle clears both and
		// endBattle sets them again.
		hero.setFlag(8);
		hero.setFlag(16);
		hero.setAction(STAND);
		Hero.money = 200;

		// 地图
		startX = hero.state[8] + 8 - 120;
		startY = hero.state[9] + 8 - 160;
		if (startX < 0)
			startX = 0;
		if (startY < 0)
			startY = 0;
		TileMap.unload();
		TileMap.loadMap(0, 0);
		camX = startX;
		camY = startY;

		// 地图实体
		entityTable = new Catalog[120];
		Npc npc;
		npc = new Npc(ID_ELDER, Npc.TALKER, 4, 6, "村长", 0xC0A000);
		npc.lines = new String[] { "村长:", "年轻人, 欢迎来到布尔村。", "北边的雪原风景很好,", "南边的沙地有怪物出没,", "出门前先去商店准备吧。" };
		add(npc);
		npc = new Npc(ID_SMITH, Npc.EQUIP_SHOP, 10, 5, "铁匠", 0x808080);
		npc.shopID = EQUIP_SHOP_ID;
		add(npc);
		npc = new Npc(ID_DOCTOR, Npc.MEDICINE_SHOP, 16, 5, "药师", 0x20A040);
		npc.shopID = MEDICINE_SHOP_ID;
		add(npc);
		npc = new Npc(ID_WALKER, Npc.WALKER, 5, 17, "巡逻兵", 0x2060E0);
		npc.waypoints = new short[][] { { 5, 17 }, { 10, 11 } };
		npc.lines = new String[] { "巡逻兵:", "我每天都在村里巡逻,", "篱笆要绕着走才过得去。" };
		add(npc);
		npc = new Npc(ID_MONSTERS, Npc.MONSTER, 6, 30, "怪物群", 0xE02020);
		npc.monsterIds = new int[] { 0, 1, -1 };
		add(npc);
		npc = new Npc(ID_BOSS, Npc.MONSTER, 33, 30, "焚天魔", 0x800080);
		npc.monsterIds = new int[] { 12, 4, -1 };
		// The boss group is drawn with sprite set 12 on the map.
		npc.state[6] = 12;
		add(npc);
		npc = new Npc(ID_LINA, Npc.TALKER, 7, 10, "莉娜", 0xE04080);
		npc.lines = new String[] { "莉娜:", "听说南边有怪物作乱,", "我的火系法术正好派上用场。", "莉娜加入了队伍!" };
		// A non-negative heroId makes this talker a recruit: interact puts hero 1 into party slot
		// 0 and removes the NPC.
		npc.heroId = 1;
		npc.heroSlot = 0;
		npc.state[6] = 3;
		add(npc);
		npc = new Npc(ID_ALLEN, Npc.TALKER, 2, 16, "艾伦", 0x40C0C0);
		npc.lines = new String[] { "艾伦:", "受伤了可别逞强,", "我来为大家疗伤。", "艾伦加入了队伍!" };
		npc.heroId = 2;
		npc.heroSlot = 2;
		npc.state[6] = 8;
		add(npc);

		AnimatedSprite snowman = new AnimatedSprite(ID_SNOWMAN, 33, 5, 0xFFFFFF);
		snowman.setFlag(8);
		add(snowman);

		// 摄像头区域: 进入雪原门口(列21-27, 行6-11)后镜头转向雪人
		HeroCameraTrigger camera = new HeroCameraTrigger();
		camera.state[0] = 20;
		camera.state[1] = ID_SNOWMAN;
		camera.state[7] = 1;
		camera.cameraEnabled = true;
		// Tiles 21..27 by 6..11 become pixels 336..447 by 96..191.
		setCameraZone(camera, 21, 6, 27, 11);
		triggers = new Catalog[] { camera };

		HiddenEntity treasure = new HiddenEntity(ID_TREASURE, 18, 18);
		treasure.money = 500;
		treasure.lines = new String[] { "在树下发现了埋藏的钱袋!", "金钱 +500" };
		add(treasure);

		// add does not touch the draw order, so the order is built once after all entities exist.
		// updateArea then sets the spawn area's weather; tile 9,12 lies in area 0, rain.
		buildOrder();
		updateArea();
		mode = MODE_WALK;
		battleActive = false;
	}

	// 摄像头区域(tile, 含两端)
	private static void setCameraZone(HeroCameraTrigger camera, int c0, int r0, int c1, int r1) {
		// Catalog.getRect 返回 params[17]-[20] 的两角
		camera.params[17] = (short) (c0 * 16);
		camera.params[18] = (short) (r0 * 16);
		// Adding 15 reaches the last pixel of the end tile, so the corners are inclusive.
		camera.params[19] = (short) (c1 * 16 + 15);
		camera.params[20] = (short) (r1 * 16 + 15);
		camera.state[8] = camera.params[17];
		camera.state[9] = camera.params[18];
	}

	private static void add(Catalog en) {
		// A second entity with the same id replaces the first.
		entityTable[en.state[1]] = en;
	}

	// 从地图上拿走(不再画, 不再碰撞)
	private static void remove(Catalog en) {
		// Besides emptying the table slot, this clears the entity's collision and display flags
		// for any code still holding it.
		en.flags &= ~(8 | 16);
		entityTable[en.state[1]] = null;
		buildOrder();
	}

	public static Catalog getActor(int id) {
		if (entityTable == null || id < 0 || id >= entityTable.length)
			return null;
		return entityTable[id];
	}

	// 实体增减时重建绘制顺序: entityTable 里的 actor id, 0 结束
	private static void buildOrder() {
		int n = 0;
		for (int i = 1; i < entityTable.length; i++) {
			if (entityTable[i] != null)
				n++;
		}
		// Slot 0 of entityTable is never listed, so one extra element left at 0 can end the list.
		entityOrder = new int[n + 1];
		n = 0;
		for (int i = 1; i < entityTable.length; i++) {
			if (entityTable[i] != null)
				entityOrder[n++] = i;
		}
		sortOrder();
	}

	// 按y坐标就地排序绘制顺序(插入排序)
	public static void sortOrder() {
		// The bound stops before the terminator, so the 0 stays last. The strict > keeps entities
		// with equal state[9] in their current order while sorting by rising y.
		for (int i = 1; i < entityOrder.length - 1; i++) {
			int id = entityOrder[i];
			int j = i;
			while (j > 0 && entityTable[entityOrder[j - 1]].state[9] > entityTable[id].state[9]) {
				entityOrder[j] = entityOrder[j - 1];
				j--;
			}
			entityOrder[j] = id;
		}
	}

	public void setPartyFlag(int flag) {
		for (int i = 0; i < entities.length; i++) {
			if (entities[i] != null)
				entities[i].setFlag(flag);
		}
	}

	// 碰到怪物群: 开始战斗
	public void startBattle(Npc group) {
		System.out.println("DEBUG >> GameWorld: 遇到怪物, 进入战斗 " + group.monsterIds[0] + "," + group.monsterIds[1] + "," + group.monsterIds[2]);
		battleGroup = group;
		// Taken before the fight so that only its own defeats count later.
		battleKills = kills(group);
		battleActive = true;
		mode = MODE_BATTLE;
		hero.setAction(STAND);
		// The hero is hidden and non-solid on the map while the battle runs; endBattle restores
		// both flags.
		hero.flags &= ~(8 | 16);
		Input.clear();
		// Only the boss group, actor id 6, turns on the round limit and the HP break; other groups
		// get them switched off.
		boolean scripted = group.state[1] == ID_BOSS;
		BattleController.blocked = scripted;
		BattleController.roundLimited = scripted;
		BattleController.roundLimit = BOSS_TURNS;
		BattleController.hpCheckEnabled = scripted;
		BattleController.hpBreakMonsterId = 12;
		BattleController.hpBreakPercent = BOSS_HP;
		new BattleController(group.monsterIds[0], group.monsterIds[1], group.monsterIds[2], 0);
		Game.setState(Game.STATE_BATTLE);
	}

	// 战斗结束回到地图(Game.setState(4) 调用, 没有正在战斗的怪物群时什么也不做):
	// 打败的怪物群消失, 逃跑则怪物群留下, 主角离开后才会再次遇到
	public void endBattle() {
		Npc group = battleGroup;
		// Null when no battle is pending, as when a new game enters the map from the menu.
		if (group == null)
			return;
		battleGroup = null;
		battleActive = false;
		mode = MODE_WALK;
		// 这场战斗里每只怪物都被打倒过才算消灭(限回合的战斗结束时没打倒的怪物也被设为失效, 所以不看 alive)
		int monsters = 0;
		for (int i = 0; i < group.monsterIds.length; i++) {
			if (group.monsterIds[i] != -1)
				monsters++;
		}
		// For example, group {0, 1, -1} has 2 monsters; with 3 kills at the start and 5 now, 5 - 3
		// >= 2 and the group is removed. One kill leaves the group with armed cleared.
		boolean beaten = kills(group) - battleKills >= monsters;
		System.out.println("DEBUG >> GameWorld: 战斗结束, 怪物群" + (beaten ? "被消灭" : "还在"));
		if (beaten) {
			remove(group);
		} else {
			group.armed = false;
		}
		// 开战时藏起的主角重新显示(限回合的战斗结束时没有 setPartyFlag); 战斗改过主角的动作, 重新设为站立
		hero.flags |= 8 | 16;
		hero.setAction(STAND);
		Input.clear();
	}

	// 怪物群的怪物被打倒的总次数
	private static int kills(Npc group) {
		int n = 0;
		for (int i = 0; i < group.monsterIds.length; i++) {
			if (group.monsterIds[i] != -1)
				n += Catalog.timesDefeated(group.monsterIds[i]);
		}
		return n;
	}

	public void update() {
		switch (mode) {
		case MODE_WALK:
			updateWalk();
			break;
		case MODE_TALK:
			if (Input.isPressed(Input.FIRE | Input.SOFT_LEFT | Input.SOFT_RIGHT))
				mode = MODE_WALK;
			break;
		case MODE_EQUIP_SHOP:
		case MODE_MEDICINE_SHOP:
			updateShop();
			break;
		}
		// Runs after the mode's work in every mode the world updates in, so a pan continues during
		// a talk or in a shop.
		updateCamera();
	}

	private void updateWalk() {
		int dir = -1;
		// Only one direction counts per tick, the first match in the order left, right, up, down;
		// dir 0..3 is passed to TileMap.moveEntity.
		if (Input.isHeld(Input.LEFT))
			dir = 0;
		else if (Input.isHeld(Input.RIGHT))
			dir = 1;
		else if (Input.isHeld(Input.UP))
			dir = 2;
		else if (Input.isHeld(Input.DOWN))
			dir = 3;
		if (dir >= 0) {
			hero.setAction(WALK);
			if (!TileMap.moveEntity(dir, hero))
				TileMap.resolveCollision(hero.state[8], hero.state[9], dir, hero);
		} else {
			hero.setAction(STAND);
		}

		for (int i = 0; i < triggers.length; i++)
			triggers[i].checkActivation();
		for (int i = 0; i < entityOrder.length && entityOrder[i] != 0; i++) {
			Catalog en = entityTable[entityOrder[i]];
			if (en != null)
				en.checkActivation();
			// Once an activation leaves walk mode, for example through startBattle, the remaining
			// entities wait for a later tick.
			if (mode != MODE_WALK)
				break;
		}
		if (mode == MODE_WALK && activeCamera != null) {
			short[] r = activeCamera.getRect();
			// Only the hero's top-left corner is tested against the zone's corners.
			if (!VisualEffects.contains(hero.state[8], hero.state[9], r[0], r[1], r[2], r[3])) {
				System.out.println("DEBUG >> GameWorld: 离开摄像头区域, 镜头回到主角");
				// Status -1 disables the trigger, and cameraState -1 makes updateCamera pan back
				// to the hero instead of jumping.
				activeCamera.status = -1;
				activeCamera = null;
				focusActor = null;
				cameraState = -1;
			}
		}

		// Skipped when this tick's activations have already left walk mode.
		if (mode == MODE_WALK && Input.isPressed(Input.FIRE)) {
			Npc npc = nearestNpc();
			if (npc != null)
				interact(npc);
		}
		updateArea();
		sortOrder();
	}

	// 主角附近可以对话的NPC
	private Npc nearestNpc() {
		Npc best = null;
		// The 30 px radius is compared as squares to avoid a root: dx 16 and dy 16 give 512 <=
		// 900, in range. Using <= lets a later NPC at the same distance win.
		int bestD = 30 * 30;
		for (int i = 0; i < entityOrder.length && entityOrder[i] != 0; i++) {
			Catalog en = entityTable[entityOrder[i]];
			if (!(en instanceof Npc) || ((Npc) en).kind == Npc.MONSTER)
				continue;
			int dx = en.state[8] - hero.state[8];
			int dy = en.state[9] - hero.state[9];
			if (dx * dx + dy * dy <= bestD) {
				bestD = dx * dx + dy * dy;
				best = (Npc) en;
			}
		}
		return best;
	}

	public void interact(Npc npc) {
		System.out.println("DEBUG >> GameWorld: 和" + npc.name + "对话");
		hero.setAction(STAND);
		switch (npc.kind) {
		case Npc.EQUIP_SHOP:
			openShop(MODE_EQUIP_SHOP, npc.shopID);
			break;
		case Npc.MEDICINE_SHOP:
			openShop(MODE_MEDICINE_SHOP, npc.shopID);
			break;
		default:
			talk(npc.lines);
			// Any other kind shows its lines; a recruit also joins the party and leaves the map.
			if (npc.heroId >= 0) {
				// 加入队伍: 下一场战斗起一起出场
				BattleController.partyIds[npc.heroSlot] = npc.heroId;
				System.out.println("DEBUG >> GameWorld: " + npc.name + "加入队伍 " + npc.heroSlot);
				remove(npc);
			}
			break;
		}
	}

	// 打开对话画面
	public void talk(String[] lines) {
		Game.messageLines = lines;
		// Every talk uses the heroHead0 portrait; when loadImage returns null, no image is shown
		// and the index is -1.
		Image head = VisualEffects.loadImage("heroHead0");
		if (head != null) {
			Game.messageImages = new Image[] { head };
			Game.messageImageIndex = 0;
		} else {
			Game.messageImages = new Image[0];
			Game.messageImageIndex = -1;
		}
		mode = MODE_TALK;
	}

	public void openShop(int shopMode, byte shopID) {
		shopIndex = 0;
		shopMessage = "";
		if (shopMode == MODE_EQUIP_SHOP) {
			shopTitle = "装备店";
			shopEquipments = Equipment.getShopEquipments(shopID);
		} else {
			shopTitle = "药店";
			// Three bytes per entry, and only the first is kept: 9 bytes give 3 item ids, and the
			// division drops a trailing partial group.
			byte[] raw = Equipment.getShopItemIds(shopID);
			// 每3个一组, 第1个是物品id
			shopItems = new byte[raw.length / 3];
			for (int i = 0; i < shopItems.length; i++)
				shopItems[i] = raw[i * 3];
		}
		mode = shopMode;
	}

	private int shopSize() {
		if (mode == MODE_EQUIP_SHOP)
			return shopEquipments == null ? 0 : shopEquipments.length;
		return shopItems == null ? 0 : shopItems.length;
	}

	public String shopName(int i) {
		if (mode == MODE_EQUIP_SHOP)
			return shopEquipments[i].getName();
		return GameData.itemTexts[shopItems[i]][0];
	}

	public int shopPrice(int i) {
		if (mode == MODE_EQUIP_SHOP)
			return shopEquipments[i].getBuyPrice();
		return Equipment.prices[shopItems[i]];
	}

	private void updateShop() {
		int n = shopSize();
		// The right soft key leaves even an empty shop; with no entries the list keys are ignored,
		// which also keeps the modulo below from dividing by zero.
		if (Input.isPressed(Input.SOFT_RIGHT)) {
			mode = MODE_WALK;
			return;
		}
		if (n == 0)
			return;
		if (Input.isPressed(Input.UP))
			shopIndex = (shopIndex + n - 1) % n;
		if (Input.isPressed(Input.DOWN))
			shopIndex = (shopIndex + 1) % n;
		if (Input.isPressed(Input.OK))
			buy(shopIndex);
	}

	// 购买: 扣钱并加到库存; 钱不够时提示"金钱不足"
	public boolean buy(int i) {
		int price = shopPrice(i);
		// Money equal to the price is enough: 200 buys a 200 item and leaves 0.
		if (Hero.money < price) {
			shopMessage = "金钱不足";
			System.out.println("DEBUG >> GameWorld: 金钱不足 " + Hero.money + " < " + price);
			return false;
		}
		if (mode == MODE_MEDICINE_SHOP) {
			// Medicine raises the owned count in column 1 of itemTable. Equipment adds the shop's
			// own Equipment object to bag, so buying one twice puts the same object in twice.
			GameData.itemTable[shopItems[i]][1]++;
		} else {
			bag.addElement(shopEquipments[i]);
			System.out.println("DEBUG >> " + shopEquipments[i].toString());
		}
		Hero.money -= price;
		shopMessage = "购买了" + shopName(i);
		System.out.println("DEBUG >> GameWorld: " + shopMessage + " 价格" + price + " 剩余金钱" + Hero.money);
		return true;
	}

	// 主角所在区域变化时初始化该区域的天气
	private void updateArea() {
		// The area comes from the hero's centre tile, the box's top-left plus 8, divided by 16: x
		// = 144 gives 152 >> 4 = 9.
		int col = (hero.state[8] + 8) >> 4;
		int row = (hero.state[9] + 8) >> 4;
		for (int a = 0; a < areas.length; a++) {
			short[] r = areas[a];
			if (col >= r[0] && col <= r[2] && row >= r[1] && row <= r[3]) {
				// Weather is set up only when entering a new area; lightning and flash areas set
				// no level here.
				if (a != area) {
					area = a;
					System.out.println("DEBUG >> GameWorld: 进入" + areaNames[a]);
					switch (r[4]) {
					case RAIN:
						VisualEffects.rainLevel = r[5];
						VisualEffects.initRain();
						break;
					case SNOW:
						VisualEffects.snowLevel = r[5];
						VisualEffects.initSnow();
						break;
					case DARKEN:
						VisualEffects.darkenLevel = r[5];
						break;
					}
				}
				// The first matching area wins; outside all of them, area keeps its previous
				// value.
				return;
			}
		}
	}

	// 镜头跟随主角, 摄像头区域有效时跟随 focusActor; 切换时平移过去
	private void updateCamera() {
		// Follows focusActor only while a camera zone is active and has a focus.
		Catalog target = (activeCamera != null && focusActor != null) ? focusActor : hero;
		// The target is centred on screen and clamped to the world: a 640 px wide world allows tx
		// from 0 to 400.
		int tx = clamp(target.state[8] + 8 - 120, TileMap.worldWidth - 240);
		int ty = clamp(target.state[9] + 8 - 160, TileMap.worldHeight - 320);
		if (cameraState == -1) {
			int dx = tx - camX;
			int dy = ty - camY;
			// Panning moves at most 12 px per axis per tick: 100 px off takes 9 ticks (8 × 12 +
			// 4), after which cameraState returns to 0 and the camera follows directly.
			if (dx > 12)
				dx = 12;
			if (dx < -12)
				dx = -12;
			if (dy > 12)
				dy = 12;
			if (dy < -12)
				dy = -12;
			camX += dx;
			camY += dy;
			if (camX == tx && camY == ty)
				cameraState = 0;
		} else {
			camX = tx;
			camY = ty;
		}
	}

	private static int clamp(int v, int max) {
		if (v > max)
			v = max;
		if (v < 0)
			v = 0;
		return v;
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);
		TileMap.render(g, camX, camY);
		// The clip is reset after each layer so the weather and the text always cover the whole
		// screen, whatever the previous layer left.
		g.setClip(0, 0, 240, 320);
		if (area >= 0) {
			switch (areas[area][4]) {
			case RAIN:
				VisualEffects.drawRain(g);
				break;
			case SNOW:
				VisualEffects.drawSnow(g);
				break;
			case LIGHTNING:
				VisualEffects.drawLightning(g);
				break;
			case FLASH:
				VisualEffects.drawFlash(g);
				break;
			case DARKEN:
				VisualEffects.drawDarken(g);
				break;
			}
		}
		g.setClip(0, 0, 240, 320);
		g.setFont(GameFont.font);
		if (mode == MODE_WALK) {
			g.setColor(0xFFFF00);
			g.drawString(area >= 0 ? areaNames[area] : "", 4, 2, Graphics.TOP | Graphics.LEFT);
			g.drawString("金钱:" + Hero.money, 236, 2, Graphics.TOP | Graphics.RIGHT);
			// Uses the same 30 px search as the Fire key, run on every paint, so the hint shows
			// when Fire would find someone to talk to.
			if (nearestNpc() != null) {
				g.setColor(0xFFFFFF);
				g.drawString("5键: 对话", 120, 316, Graphics.BOTTOM | Graphics.HCENTER);
			}
		} else if (mode == MODE_TALK) {
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0x808080);
			g.drawRect(6, 60, 227, 200);
			VisualEffects.drawMessage(g);
		} else if (mode == MODE_EQUIP_SHOP || mode == MODE_MEDICINE_SHOP) {
			paintShop(g);
		}
	}

	private void paintShop(Graphics g) {
		// Row height is the font height plus 4; the list starts two rows down, below the title and
		// the money.
		int h = GameFont.charHeight + 4;
		g.setColor(0x000020);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0x8080C0);
		g.drawRect(4, 4, 231, 311);
		g.setColor(0xFFFF00);
		g.drawString(shopTitle, 120, 8, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		g.drawString("金钱:" + Hero.money, 12, 8 + h, Graphics.TOP | Graphics.LEFT);
		int y = 12 + h * 2;
		for (int i = 0; i < shopSize(); i++) {
			if (i == shopIndex) {
				g.setColor(0x2040A0);
				g.fillRect(8, y - 1, 224, h);
			}
			g.setColor(0xFFFFFF);
			g.drawString(shopName(i), 12, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(shopPrice(i) + "金", 228, y, Graphics.TOP | Graphics.RIGHT);
			y += h;
		}
		if (shopMessage.length() > 0) {
			// Red is used only for the exact insufficient-funds text, and green for any other
			// message.
			g.setColor(shopMessage.equals("金钱不足") ? 0xFF4040 : 0x40FF40);
			g.drawString(shopMessage, 120, 316 - h, Graphics.BOTTOM | Graphics.HCENTER);
		}
		g.setColor(0xFFFFFF);
		g.drawString("购买", 8, 316, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("离开", 232, 316, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
