import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class BattleController {
	private static Enemy enemies[] = null;                // 敌方NPC对象数组
	private static Hero heroes[] = null;                // 我方主角对象数组
	private static byte battleState = 0;
	private static byte attackMode = 0;                    // 攻击模式选择(针对怪或对人)
	private static int actionKind = 0;                       // 行动类别，1攻击，2魔法，3物品
	private static boolean paused = false;
	private static byte mode = 0;
	private static int activeIndex = 0;                     // 主角TURN中选定的主角在我方数组中的序号
	private static int animFrameA = 0;                 // 选定进攻的怪物在怪物数组中的序号
	private static int actionTarget = 0;                // 选定的主角目标序号
	private static short[][] skillIds = null;              // 主角多重学会的魔法ID数组
	private static int skillSlot = 0;                      // 当前选择的魔法ID数组序号
	private static int actionTimer = 0;
	private static int animFrame = 0;
	private static int actionCount = 0;
	private static short actionIds[] = null;                 // 物品Id
	private static int actionIndex = 0;                    // 选定的物品数组序号

	private static short actionCode = 0;                        // 攻击行动代码
	private static int enemyPositions[] = {97, 129, 69, 151, 38, 175};   // 敌方主角屏幕上初始位置左上角图片坐标
	private static int heroPositions[] = {206, 173, 175, 204, 148, 222};   // 我方主角屏幕上初始位置左上角图片坐标
	private static int battleFlags = 0;                                 // 战斗系统标志
	private static short[] initialHeroStates = null;                                 // 进入战斗时保存的我方各主角状态
	public static boolean blocked = false;
	public static boolean active = false;
	public static boolean hpCheckEnabled = false;                                 // 是否检查血量中断条件
	public static int turnCount = 0;
	private static int pendingCount = 0;
	public static int battleResult = 0;                                 // 血量中断检查所针对的怪物Id
	public static int bonusC = 0;                                 // 中断战斗的血量百分比
	public static int stageIds[] = new int[]{-1, 0, -1};          // 各主角对应的魔法表序号
	private static short baseHeroStats[][] = null;                  // 我方主角的原始属性
	private static short baseEnemyStats[][] = null;

	private static Image battleBackground = null;
	private static Sprite heroSprite = null;
	private static Sprite enemySprite = null;
	private static Sprite effectSprite = null;
	private static byte frameCounts[] = null;
	private static byte enemyData[] = null;
	private static Image hudImages[] = new Image[3];
	private static int animFrame2 = 0;
	private static int shakeTimer = 0;
	private static boolean counterAttack = false;
	private static byte comboCount = 0;
	private static boolean autoMode = false;
	private static Vector actionQueue = new Vector();


	private static void updateBattleTurn() {
		//判断是否已经施展法术，发出的是什么命令
		switch (actionKind) {
			case 1:                         //攻击
				if ((battleFlags & 0x02) != 0x02) {
					int damage = 0;
					int baseHitRate = 0;
					baseHitRate = 100 - (enemies[animFrameA].stats[7] -
							heroes[activeIndex].stats[6]) / 3;     //7表示敌人幸运属性，6表示主角幸运点
					if (baseHitRate < 50) //命中率最低为50
					{
						baseHitRate = 50;
					}
					if (VisualEffects.randomInt(100) < baseHitRate) {
						damage = heroes[activeIndex].stats[4] -
								enemies[animFrameA].stats[5];
						if (damage <= 0) {
							damage = 1;
						}
						enemies[animFrameA].stats[1] -= damage;
						//先去除冰冻效果
						if ((enemies[animFrameA].status & 0x40) != 0) {
							enemies[animFrameA].status &= ~0x40;
						}
						queueFloatText(new Integer(damage),
								new Integer(0), new Integer(enemyPositions[animFrameA * 2]),
								new Integer(enemyPositions[(animFrameA * 2) + 1] - 30));
						System.out.println("DEBUG >>　script fight:" + animFrameA +
								"号敌人掉血：" + damage);
						if (enemies[animFrameA].stats[1] <= 0) {
							enemies[animFrameA].activeFlag = 0;           //失效
							enemies[animFrameA] = null;
						}
					}
					applyState((byte) 12);
				} else {
					int damage = 0;
					if (heroes[activeIndex].isHitFrame()) {
						if (counterAttack) {
							comboCount++;
							enemies[animFrameA].attrs[7] = 3;         //状态为中箭
							actionCode = 3;
							enemies[animFrameA].setAction(actionCode);
							enemies[animFrameA].frameIndex = 0;              //设置帧动画序号为0
							damage = calcDamage(0, activeIndex, animFrameA);
							enemies[animFrameA].stats[1] -= damage;
							heroes[activeIndex].stats[13] += 5;
							if (heroes[activeIndex].stats[13] >= 100) {
								heroes[activeIndex].stats[13] = 100;
							}
							//先去除冰冻效果
							if ((enemies[animFrameA].status & 0x40) != 0) {
								enemies[animFrameA].status &= ~0x40;
							}
							queueFloatText(new Integer(damage),
									new Integer(0), new Integer(enemyPositions[animFrameA * 2] - 60),
									new Integer(enemyPositions[(animFrameA * 2) + 1] - 30));
							System.out.println("DEBUG >>　script fight:" + activeIndex +
									"号主角进攻" + animFrameA + "号敌人掉血：" + damage);
						} else {
							System.out.println("DEBUG >>　script fight:" + activeIndex +
									"号主角攻击落空！");
						}
					}
					if (heroes[activeIndex].isActionDone()) {
						if (actionQueue.size() == 0) {
							applyState((byte) 12);
						}
					}
				}
				break;
			case 2:                         //魔法法术
				int targetIndex = 0;
				for (int mgid = 0; mgid < GameData.magicTables[stageIds[activeIndex]].length; mgid++) {
					if (GameData.magicTables[stageIds[activeIndex]][mgid][0] == skillIds[activeIndex][skillSlot]) {
						targetIndex = mgid;
						break;
					}
				}
				short mgub = GameData.magicTables[stageIds[activeIndex]][targetIndex][9];            //取出法术种类
				switch (mgub) {
					case 0:                                  //攻击魔法
						castMagicAttack();
						break;
					case 1:                                  //恢复魔法
						castMagicHeal();
						break;
					default:
						break;
				}
				break;
		}
		//执行完这个TURN动作后对所有敌人进行检查，看看是否已经达到停止战斗的HP条件
		for (int i0 = 0; i0 < enemies.length; i0++) {
			if (enemies[i0] == null) {
				continue;
			}
			if (hpCheckEnabled) //是否执行
			{
				if ((enemies[i0].attrs[1] == battleResult) &&
						(enemies[i0].stats[1] <= ((enemies[i0].stats[2] * bonusC) / 100))) {
					System.out.println("DEBUG >>　script fight：血量到达，战斗中断！");
					resetBattleState();
					CharacterData.current.battling = false;
					CharacterData.setState((byte) 4);
					return;
				}
			}
		}
	}

	private static void beginHeroTurn() {
		int mgid = 0;
		for (int i = 0; i < GameData.magicTables[stageIds[activeIndex]].length; i++) {
			if (GameData.magicTables[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
				mgid = i;
				break;
			}
		}
		heroes[activeIndex].attrs[7] = 9;         //状态为等待
		actionCode = 9;
		heroes[activeIndex].setAction(actionCode);
		BitUtil.effectAnimId = GameData.magicTables[stageIds[activeIndex]][mgid][13];
		BitUtil.connection.reset(-1);        //光圈初始化用
	}

	private static void resetUnitPositions() {
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				enemies[i].posX = enemyPositions[i << 1];
				enemies[i].posY = enemyPositions[(i << 1) + 1];
				enemies[i].visible = true;
			}
		}
		for (int i0 = 0; i0 < heroes.length; i0++) {
			if (heroes[i0] != null) {
				heroes[i0].posX = heroPositions[i0 << 1];
				heroes[i0].posY = heroPositions[(i0 << 1) + 1];
				heroes[i0].visible = true;
			}
		}
	}

	private static void selectNextEnemy() {
		while (enemies[animFrameA] == null) {
			animFrameA++;
			if (animFrameA > (enemies.length - 1)) {
				animFrameA = 0;
			}
		}
	}

	private static void resetBattleState() {
		blocked = false;
		active = false;
		hpCheckEnabled = false;
		turnCount = 0;
		pendingCount = 0;
		battleResult = 0;
		bonusC = 0;
		actionQueue.removeAllElements();  //效果画面队列清空
		for (int i = 0; i < heroes.length; i++) {
			if (heroes[i] != null) {
				heroes[i].heldItem = 0;       //将各主角可能拿着的道具清除掉
				heroes[i].setAction(initialHeroStates[i]);             //返回进战斗前的原始状态
			}
		}
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				enemies[i].activeFlag = 0;         //直接设为无效而不是设为NULL
			}
		}
		System.gc();
	}

	private static void applyEnemyStatusEffects(int k0) {
		if ((enemies[k0].status & 0x02) != 0)   //0002  中毒：每次减少现有血量的10%
		{
			int toMinus = enemies[k0].stats[1] *
					10 / 100;
			if ((enemies[k0].stats[1] - toMinus) <= 0) {
				toMinus = enemies[k0].stats[1] - 1;
			}
			enemies[k0].stats[1] -= toMinus;
			queueFloatText(new Integer(toMinus),
					new Integer(0), new Integer(enemyPositions[k0 * 2] - 60),
					new Integer(enemyPositions[(k0 * 2) + 1] - 50));
		}
		if ((enemies[k0].status & 0x08) != 0)   //0008  沉默
		{
			enemies[k0].silenceTurns++;
			if (enemies[k0].silenceTurns > 1) {
				enemies[k0].status = BitUtil.clearFlag(enemies[k0].status, 0x08);
				enemies[k0].silenceTurns = 0;
				System.out.println("DEBUG >>　script fight:" + k0 + "号敌人解除沉默：");
			}
		}
		if ((enemies[k0].status & 0x20) != 0)   //0020  灼烧：每次减少现有血量的15%
		{
			enemies[k0].burnTurns++;
			int toMinus = enemies[k0].stats[1] * 15 / 100;
			if ((enemies[k0].stats[1] - toMinus) <= 0) {
				toMinus = enemies[k0].stats[1] - 1;
			}
			enemies[k0].stats[1] -= toMinus;
			queueFloatText(new Integer(toMinus),
					new Integer(0), new Integer(enemyPositions[k0 * 2] - 60),
					new Integer(enemyPositions[(k0 * 2) + 1] - 50));
			if (enemies[k0].burnTurns > 1) {
				enemies[k0].status = BitUtil.clearFlag(enemies[k0].status, 0x20);
				enemies[k0].burnTurns = 0;
				System.out.println("DEBUG >>　script fight:" + k0 + "号敌人解除灼烧：");
			}
		}
		if ((enemies[k0].status & 0x40) != 0)   //0040  冰冻
		{
			enemies[k0].freezeTurns++;
			if (enemies[k0].freezeTurns > 1) {
				enemies[k0].status = BitUtil.clearFlag(enemies[k0].status, 0x40);
				enemies[k0].freezeTurns = 0;
				System.out.println("DEBUG >>　script fight:" + k0 + "号敌人解除冰冻：");
			}
		}
		if ((enemies[k0].status & 0x80) != 0)   //0080  昏睡
		{
			enemies[k0].sleepTurns++;
			if (enemies[k0].sleepTurns > 1) {
				enemies[k0].status = BitUtil.clearFlag(enemies[k0].status, 0x80);
				enemies[k0].sleepTurns = 0;
				System.out.println("DEBUG >>　script fight:" + k0 + "号敌人解除昏睡：");
			}
		}
	}

	private static void expireHeroBuffs(int h0) {
		if ((heroes[h0].debuffs & 0x40) != 0)//0040  攻击力降低，三次回合后自动恢复
		{
			if (!Hero.effectsPaused) {
				heroes[h0].attackDownTurns++;
				if (heroes[h0].attackDownTurns > 3) {
					System.out.println("DEBUG >>　script fight:" + h0 + "号主角攻击力恢复正常");
					heroes[h0].debuffs &= ~0x40;
					heroes[h0].stats[4] = baseHeroStats[h0][4];
					heroes[h0].attackDownTurns = 0;
				}
			}
		}
		if ((heroes[h0].debuffs & 0x80) != 0)//0080  防御力降低，三次回合后自动恢复
		{
			if (!Hero.effectsPaused) {
				heroes[h0].defenseDownTurns++;
				if (heroes[h0].defenseDownTurns > 3) {
					System.out.println("DEBUG >>　script fight:" + h0 + "号主角防御力恢复正常");
					heroes[h0].debuffs &= ~0x80;
					heroes[h0].stats[5] = baseHeroStats[h0][5];
					heroes[h0].defenseDownTurns = 0;
				}
			}
		}
		if ((heroes[h0].debuffs & 0x100) != 0)//0100 速度降低， 三次回合后自动恢复
		{
			if (!Hero.effectsPaused) {
				heroes[h0].speedDownTurns++;
				if (heroes[h0].speedDownTurns > 3) {
					System.out.println("DEBUG >>　script fight:" + h0 + "号主角速度恢复正常");
					heroes[h0].debuffs &= ~0x100;
					heroes[h0].stats[3] = baseHeroStats[h0][3];
					heroes[h0].speedDownTurns = 0;
				}
			}
		}
	}

	private static void applyHeroStatusEffects(int h0) {
		if ((heroes[h0].status & 0x40) != 0)   //0040  冰冻
		{
			heroes[h0].freezeTurns++;
			if (heroes[h0].freezeTurns > 3) {
				heroes[h0].status = BitUtil.clearFlag(heroes[h0].status, 0x40);
				heroes[h0].freezeTurns = 0;
				System.out.println("DEBUG >>　script fight:" + h0 +
						"号主角解除冰冻！！！！！！！！！！！");
			}
		}
		if ((heroes[h0].status & 0x20) != 0)   //0020  灼烧：每次减少现有血量的15%
		{
			heroes[h0].burnTurns++;
			int toMinus = heroes[h0].stats[1] * 15 / 100;
			if ((heroes[h0].stats[1] - toMinus) <= 0) {
				toMinus = heroes[h0].stats[1] - 1;
			}
			heroes[h0].stats[1] -= toMinus;
			queueFloatText(new Integer(toMinus),
					new Integer(0), new Integer(heroPositions[h0 * 2]),
					new Integer(heroPositions[(h0 * 2) + 1] - 30));
			if (heroes[h0].burnTurns > 3) {
				heroes[h0].status = BitUtil.clearFlag(heroes[h0].status, 0x20);
				heroes[h0].burnTurns = 0;
				System.out.println("DEBUG >>　script fight:" + h0 + "号主角解除灼烧！！！！！！！！！！");
			}
		}
		if ((heroes[h0].status & 0x02) != 0)   //0002  中毒：每次减少现有血量的10%
		{
			int toMinus = heroes[h0].stats[1] * 10 / 100;
			if ((heroes[h0].stats[1] - toMinus) <= 0) {
				toMinus = heroes[h0].stats[1] - 1;
			}
			heroes[h0].stats[1] -= toMinus;
			queueFloatText(new Integer(toMinus),
					new Integer(0), new Integer(heroPositions[h0 * 2]),
					new Integer(heroPositions[(h0 * 2) + 1] - 30));
		}
		if ((heroes[h0].status & 0x80) != 0)   //0080  昏迷
		{
			heroes[h0].sleepTurns++;
			if (heroes[h0].sleepTurns > 5) {
				heroes[h0].status = BitUtil.clearFlag(heroes[h0].status, 0x80);
				heroes[h0].sleepTurns = 0;
				System.out.println("DEBUG >>　script fight:" + h0 + "号主角解除昏迷！！！！！！！！！");
			}
		}
	}

	public static void endBattle() {
		autoMode = true;
		applyState((byte) 26);
	}

	private static void selectBattleAction() {
		int temp = 0;
		int pos_index = 0;
		switch (actionKind) {
			case 1:              //攻击
				markAttackers();
				break;
			case 2:              //魔法
				for (int i = 0; i < GameData.magicTables[stageIds[activeIndex]].length; i++) {
					if (GameData.magicTables[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
						temp = i;
						break;
					}
				}
				for (int j = 0; j < GameData.magicTables[stageIds[activeIndex]].length; j++) {
					if (GameData.magicTables[stageIds[activeIndex]][j][0] == skillIds[activeIndex][skillSlot]) {
						pos_index = j;
						break;
					}
				}                      //找到选定的魔法在魔法数组中的序号
				actionCode = 9;
				heroes[activeIndex].setAction(actionCode);
				BitUtil.connection.reset(-1);                   //光圈初始化
				BitUtil.effectAnimId = GameData.magicTables[stageIds[activeIndex]][pos_index][13];   //法术取得帧动画文件ID
				switch (GameData.magicTables[stageIds[activeIndex]][temp][1]) {
					case 0:                         //对人加状态魔法
					case 1:
					case 2:
					case 3:
					case 9:
					case 11:
					case 13:                         //属性增强魔法
					case 22:
					case 23:
					case 24:
					case 51:
						switch (GameData.magicTables[stageIds[activeIndex]][temp][9]) {
							case 0:                 //单体人目标
								markSelectedPair();
								break;
							case 1:                //全体人目标
								markAllMonsters();
								break;
						}
						break;
					default:
						break;
				}
				break;
			case 3:              //物品
				heroes[activeIndex].attrs[7] = 9;
				actionCode = 9;
				heroes[activeIndex].setAction(actionCode);
				BitUtil.connection.reset(-1);                   //光圈初始化
				BitUtil.effectAnimId = GameData.itemTable[actionIds[actionIndex]][9];
				switch (GameData.itemTable[actionIds[actionIndex]][3]) {
					case 9:
					case 0:                         //人加状态魔法
					case 1:
					case 2:
					case 3:
					case 8:
					case 7:
					case 4:
					case 17:
					case 16:                         //属性增强魔法
					case 11:
					case 10:
					case 12:
						switch (GameData.itemTable[actionIds[actionIndex]][7]) {
							case 0:                 //单体人目标
								markSelectedPair();
								break;
							case 1:                //全体人目标
								markAllMonsters();
								break;
						}
						break;
					default:
						break;
				}
				break;
		}
	}

	private static void chooseRandomTarget() {
		if (VisualEffects.randomInt(2) < 1) {
			attackMode = 0; //0为攻击敌人
		} else {
			attackMode = 1; //1为攻击主角
		}
		switch (attackMode) {
			case 0:
				animFrameA = VisualEffects.randomInt(enemies.length);
				selectNextEnemy();
				System.out.println("DEBUG >>　script fight 混乱攻击，选择了" + animFrameA + "号敌人！");
				break;
			case 1:
				actionTarget = VisualEffects.randomInt(heroes.length);
				if (actionTarget == activeIndex) {
					actionTarget += 1;
					if (actionTarget > (heroes.length - 1)) {
						actionTarget = 0;
					}
					while (heroes[actionTarget].stats[1] <= 0) {
						actionTarget++;
						if (actionTarget > (heroes.length - 1)) {
							actionTarget = 0;
						}
					}
				}
				System.out.println("DEBUG >>　script fight 混乱攻击，选择了" + actionTarget + "号主角！");
				break;
		}
	}

	private static void resetHeroTurns() {
		resetUnitPositions();
		for (int i0 = 0; i0 < heroes.length; i0++) {
			if (heroes[i0] != null) {
				if (heroes[i0].stats[1] > 0) {
					heroes[i0].attrs[7] = 9;         //恢复战斗状态为等待
					actionCode = 9;
					heroes[i0].setAction(actionCode);
				}
			}
		}
	}

	private static void initBattleItems() {
		VisualEffects.titleScroll = 109;
		actionIndex = 0;
		actionTimer = 0;
		animFrame = 0;
		for (int i = 0; i < GameData.itemTable.length; i++) {
			if (GameData.itemTable[i][1] != 0) {
				actionCount++;
			}
		}
		System.out.println("DEBUG >>　初始化战斗物品：" + actionCount + "种");
		actionIds = new short[actionCount];
		int i2 = 0;
		for (int i = 0; i < GameData.itemTable.length; i++) {
			if (GameData.itemTable[i][1] != 0) {
				actionIds[i2] = GameData.itemTable[i][0];
				System.out.println("                      " + i2 + ". >>" + GameData.itemTexts[i][0] +
						"                             " + GameData.itemTexts[i][1]);
				i2++;
			}
		}
		actionCount = 0;
	}

}
