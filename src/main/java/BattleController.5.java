import java.util.Vector;

// 배틀컨트롤러
public final class BattleController {
	private static Fighter[] heroes = null;
	private static byte battleState = 0;
	private static boolean showEffectVisible = false;
	private static byte effectType = 0;
	private static int currentActor = 0;
	private static int showEffectTimer = 0;
	private static int actionTarget = 0;
	private static short[][] skillIds = null;
	private static int skillFormIndex = 0;
	private static int vTimer = 0;
	private static int useCount = 0;
	private static int useResultCount = 0;
	private static int useRote = 0;
	private static short[] actionIds = null;
	private static int actionIndex = 0;
	private static int[] heroPositions = {206, 173, 175, 204, 148, 222};
	public static boolean showPopup = false;
	public static int hpDirty = 0;
	public static int mpDirty = 0;
	public static int popupAmount = 0;
	public static int[] stageIds = {-1, 0, -1};
	private static String popupStr = "";
	private static Vector floatTextQueue = new Vector<>();

	// 값, 종류, x, y 순서로 떠오르는 숫자를 큐에 넣는다
	private static void addFloatText(Integer value, Integer kind, Integer posX, Integer posY)
	{
		floatTextQueue.addElement(value);
		floatTextQueue.addElement(kind);
		floatTextQueue.addElement(posX);
		floatTextQueue.addElement(posY);
	}

	// 살아있는 주인공을 무작위로 고른다
	private static void pickRandomTarget()
	{
		actionTarget = RandomUtil.random(heroes.length);
		System.out.println(actionTarget);
		while (true)
		{
			if (heroes[actionTarget] != null)
			{
				if (heroes[actionTarget].stats[1] <= 0)
				{
					if (++actionTarget > heroes.length - 1)
					{
						actionTarget = 0;
					}
					continue;
				}
				return;
			}
			if (++actionTarget > heroes.length - 1)
			{
				actionTarget = 0;
			}
		}
	}

	// HP와 MP를 최대치로 되돌린다
	public static void restoreFighters()
	{
		for (int i = 0; i < heroes.length; i++)
		{
			if (heroes[i] != null)
			{
				heroes[i].stats[1] = heroes[i].stats[2];
				heroes[i].stats[11] = heroes[i].stats[12];
			}
		}
		changeState((byte) 1);
	}

//******************************************************** 마법 아이템 *****************************************************
	private static void useMagic2()  //마법사용
	{
		int mc_skill_lvl = 0;
		for (int i = 0; i < GameData.stageSkills[stageIds[currentActor]].length; i++)
		{  // 스킬을 찾는다
			if (GameData.stageSkills[stageIds[currentActor]][i][0] == skillIds[currentActor][skillFormIndex])
			{
				mc_skill_lvl = i;
				break;
			}
		}
		int canUseMagic;
		switch (GameData.stageSkills[stageIds[currentActor]][mc_skill_lvl][7])
		{
			case 0:  // hp비용
				if (heroes[currentActor].stats[1] <= GameData.stageSkills[stageIds[currentActor]][mc_skill_lvl][8])
				{
					System.out.println("DEBUG >>　script fight use magic,HP值不够施放魔法！");
					canUseMagic = 0;
					break;
				}
				canUseMagic = 1;
				break;
			case 1:  // mp비용
			{
				short skillId = skillIds[currentActor][skillFormIndex];
				if (heroes[currentActor].stats[11] < GameData.skillCosts[skillId][GameData.stageSkills[stageIds[currentActor]][skillFormIndex][6] + 1])
				{
					System.out.println("DEBUG >>　script fight use magic,MP值不够施放魔法！");
					popupStr = "魔法不足";
					canUseMagic = 0;
					break;
				}
				canUseMagic = 1;
				break;
			}
			case 2:  // 금전비용
				if (heroes[currentActor].stats[9] < GameData.stageSkills[stageIds[currentActor]][mc_skill_lvl][8])
				{
					System.out.println("DEBUG >>　script fight use magic,金钱不够施放魔法！");
					canUseMagic = 0;
					break;
				}
				canUseMagic = 1;
				break;
			case 3:  // 분노
				if (heroes[currentActor].stats[13] < 100)
				{
					popupStr = "怒气不足";
					canUseMagic = 0;
					break;
				}
				heroes[currentActor].stats[13] -= 100;
			default:
				canUseMagic = 1;
				break;
		}
		if (canUseMagic == 0)
		{
			battleState = 59;
			return;
		}
		int skillLevelIndex = 0;
		for (int i = 0; i < GameData.stageSkills[stageIds[currentActor]].length; i++)
		{  // 스킬을 찾는다
			if (GameData.stageSkills[stageIds[currentActor]][i][0] == skillIds[currentActor][skillFormIndex])
			{
				skillLevelIndex = i;
				break;
			}
		}
		short skillType = GameData.stageSkills[stageIds[currentActor]][skillLevelIndex][1];
		short targetMode = GameData.stageSkills[stageIds[currentActor]][skillLevelIndex][9];
		GameData.Skilltatol[stageIds[currentActor]][skillLevelIndex]++;
		switch (skillType)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 9:
			case 11:
			case 13:
			case 22:
			case 23:
			case 24:
			case 51:
				switch (targetMode)
				{
					case 0:
						changeState((byte) 50);
						return;
					case 1:
						changeState((byte) 26);
						break;
					default:
						break;
				}
				return;
			case 4:
			case 5:
			case 6:
			case 7:
			case 14:
			case 15:
			case 19:
			case 20:
			case 21:
				switch (targetMode)
				{
					case 0:
						changeState((byte) 3);
						return;
					case 1:
						changeState((byte) 26);
						return;
					default:
						return;
				}
			default:
				break;
		}
	}

	private static void clampHp2()
	{
		for (int i = 0; i < heroes.length; i++)
		{
			if (heroes[i] != null && heroes[i].stats[1] > 0)
			{
				heroes[i].stats[1] = (short) heroes[i].stats[1];
				if (heroes[i].stats[1] > heroes[i].stats[2])
				{
					heroes[i].stats[1] = heroes[i].stats[2];
				}
			}
		}
	}

	//아이템사용
	private static void applyActionEffects()
	{
		switch (GameData.actionData[actionIds[actionIndex]][3])
		{
			case 0:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i] != null && heroes[i].stats[1] > 0)
				{
				    healHp(i, GameData.actionData[actionIds[actionIndex]][4]);
				}
			}
			break;
			case 1:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i] != null && heroes[i].stats[1] > 0)
				{
				    healMp(i, GameData.actionData[actionIds[actionIndex]][4]);
				}
			}
			break;
			case 16:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i] != null && heroes[i].stats[1] > 0)
				{
				    healHpPercent(i, GameData.actionData[actionIds[actionIndex]][4]);
				}
			}
			case 17:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i] != null && heroes[i].stats[1] > 0)
				{
				    healMpPercent(i, GameData.actionData[actionIds[actionIndex]][4]);
				}
			}
			break;
			default:
			break;
		}
		switch (GameData.actionData[actionIds[actionIndex]][5])
		{
			case 0:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i] != null && heroes[i].stats[1] > 0)
				{
				    healHp(i, GameData.actionData[actionIds[actionIndex]][6]);
				}
			}
			return;
			case 1:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i] != null && heroes[i].stats[1] > 0)
				{
				    healMp(i, GameData.actionData[actionIds[actionIndex]][6]);
				}
			}
			return;
			case 16:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i] != null && heroes[i].stats[1] > 0)
				{
				    healHpPercent(i, GameData.actionData[actionIds[actionIndex]][6]);
				}
			}
			case 17:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i] != null && heroes[i].stats[1] > 0)
				{
				    healMpPercent(i, GameData.actionData[actionIds[actionIndex]][6]);
				}
			}
			break;
			default:
			break;
		}
	}

	private static void applyBuffEffects()
	{
		switch (GameData.actionData[actionIds[actionIndex]][3])
		{
		case 2:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i].stats[1] > 0)
				{
					boostAttack(i, GameData.actionData[actionIds[actionIndex]][4]);
				}
			}
			return;
		case 3:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i].stats[1] > 0)
				{
					boostDefense(i, GameData.actionData[actionIds[actionIndex]][4]);
				}
			}
			return;
		case 4:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i].stats[1] > 0)
				{
					boostSpeed(i, GameData.actionData[actionIds[actionIndex]][4]);
				}
			}
			break;
		default:
			break;
		}
	}

	private static void boostSpeed(int heroPos, int speedBuff)
	{
		if (heroes[heroPos].stats[1] > 0)
		{
			if ((heroes[heroPos].flags & 256) == 0) {
				heroes[heroPos].flags = 0;
				heroes[heroPos].flags = heroes[heroPos].flags | 256;
				heroes[currentActor].speedBuffTimer = 0;
				heroes[heroPos].stats[3] += speedBuff;
				System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角速度提升：" + speedBuff);
				return;
			}
			System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角速度已经得到了提升!");
		}
	}

	private static void boostDefense(int heroPos, int defoensBuff)
	{
		if (heroes[heroPos].stats[1] > 0)
		{
			if ((heroes[heroPos].flags & 128) == 0) {
				heroes[heroPos].flags = 0;
				heroes[heroPos].flags = heroes[heroPos].flags | 128;
				heroes[currentActor].defenseBuffTimer = 0;
				heroes[heroPos].stats[5] += defoensBuff;
				System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角物理防御力提升：" + defoensBuff);
				return;
			}
			System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角物理防御力已经得到了提升");
		}
	}

	private static void boostAttack(int heroPos, int attackBuff)
	{
		if (heroes[heroPos].stats[1] > 0)
		{
			if ((heroes[heroPos].flags & 64) == 0) {
				heroes[heroPos].flags = 0;
				heroes[heroPos].flags = heroes[heroPos].flags | 64;
				heroes[currentActor].attackBuffTimer = 0;
				heroes[heroPos].stats[4] += attackBuff;
				System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角物理攻击力提升：" + attackBuff);
				return;
			}
			System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角物理攻击力已经得到了提升");
		}
	}

	private static void reviveFighter(int heroPos)
	{
		short reviverHp = GameData.actionData[actionIds[actionIndex]][4];
		if (heroes[heroPos].stats[1] <= 0)
		{  // 戦闘不能
			heroes[heroPos].stats[1] += GameData.actionData[actionIds[actionIndex]][4];
			// 含mp回血
			switch (GameData.actionData[actionIds[actionIndex]][5])
			{
			case 16:
				healHpPercent(heroPos, GameData.actionData[actionIds[actionIndex]][6]);
				break;
			case 17:
				healMpPercent(heroPos, GameData.actionData[actionIds[actionIndex]][6]);
				break;
			default:
				break;
			}
			addFloatText(new Integer(reviverHp), new Integer(0), new Integer(heroPositions[heroPos * 2] - 20), new Integer(heroPositions[heroPos * 2 + 1] - 50));
			System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角复活！！！！！");
			return;
		}
		System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角还活着，使用无效！！！！！");
	}

	// 화상
	private static void cureBurnByMagic(int heroPos) {
		if (heroes[heroPos].stats[1] > 0)
		{
			heroes[heroPos].statusFlags = BitUtil.Connection(heroes[heroPos].statusFlags, 32);
			System.out.println("DEBUG >>　script fight use magic:" + heroPos + "号主角解除灼烧！！！！！");
		}
	}
	private static void cureBurnByGoods(int heroPos) {
		if (heroes[heroPos].stats[1] > 0)
		{
			heroes[heroPos].statusFlags = BitUtil.Connection(heroes[heroPos].statusFlags, 32);
			System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角解除灼烧！！！！！");
		}
	}

	// 얼음
	private static void cureFreezeByMagic(int heroPos) {
		if (heroes[heroPos].stats[1] > 0)
		{
			heroes[heroPos].statusFlags = BitUtil.Connection(heroes[heroPos].statusFlags, 64);
			System.out.println("DEBUG >>　script fight use magic:" + heroPos + "号主角解除冰冻！！！！！");
		}
	}
	private static void cureFreezeByGoods(int heroPos) {
		if (heroes[heroPos].stats[1] > 0)
		{
			heroes[heroPos].statusFlags = BitUtil.Connection(heroes[heroPos].statusFlags, 64);
			System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角解除冰冻！！！！！");
		}
	}

	// 혼란
	private static void cureConfusionByMagic(int heroPos) {
		if (heroes[heroPos].stats[1] > 0)
		{
			heroes[heroPos].statusFlags = BitUtil.Connection(heroes[heroPos].statusFlags, 128);
			System.out.println("DEBUG >>　script fight use magic:" + heroPos + "号主角解除昏迷！！！！！");
		}
	}
	private static void cureConfusionByGoods(int heroPos) {
		if (heroes[heroPos].stats[1] > 0)
		{
			heroes[heroPos].statusFlags = BitUtil.Connection(heroes[heroPos].statusFlags, 128);
			System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角解除昏迷！！！！！");
		}
	}

	// 침묵
	private static void cureSilenceByGoods(int heroPos) {
		if (heroes[heroPos].stats[1] > 0)
		{
			heroes[heroPos].statusFlags = BitUtil.Connection(heroes[heroPos].statusFlags, 8);
			System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角解除沉默！！！！！");
		}
	}
	private static void cureSilenceByMagic(int heroPos) {
		if (heroes[heroPos] != null && heroes[heroPos].stats[1] > 0)
		{
			heroes[heroPos].statusFlags = BitUtil.Connection(heroes[heroPos].statusFlags, 8);
			System.out.println("DEBUG >>　script fight use magic:" + heroPos + "号主角解除沉默！！！！！");
		}
	}

	//中毒
	private static void curePoisonByGoods(int heroPos) {
		if (heroes[heroPos].stats[1] > 0)
		{
			heroes[heroPos].statusFlags = BitUtil.Connection(heroes[heroPos].statusFlags, 2);
			System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角解除中毒！！！！！");
		}
	}
	private static void curePoisonByMagic(int heroPos) {
		if (heroes[heroPos] != null && heroes[heroPos].stats[1] > 0)
		{
			heroes[heroPos].statusFlags = BitUtil.Connection(heroes[heroPos].statusFlags, 2);
			System.out.println("DEBUG >>　script fight use magic:" + heroPos + "号主角解除中毒！！！！！");
		}
	}

	private static void healHp(int targetFighter, int healAmount)
	{
		if (heroes[targetFighter].stats[1] > 0)
		{
			heroes[targetFighter].stats[1] += healAmount;
			if (heroes[targetFighter].stats[1] > heroes[targetFighter].stats[2])
			{
				heroes[targetFighter].stats[1] = heroes[targetFighter].stats[2];
			}
			if (healAmount != 0)
			{
				addFloatText(new Integer(healAmount), new Integer(0), new Integer(heroPositions[targetFighter * 2]), new Integer(heroPositions[targetFighter * 2 + 1] - 60));
				System.out.println("DEBUG >>　script fight use goods:" + targetFighter + "号主角回复HP：" + healAmount);
			}
		}
	}
	private static void healHpPercent(int targetFighter, int healAmount)
	{
		int mc_hp;
		mc_hp = (heroes[targetFighter].stats[2] * healAmount) / 100;
		heroes[targetFighter].stats[1] += mc_hp;
		if (heroes[targetFighter].stats[1] > heroes[targetFighter].stats[2])
		{
			heroes[targetFighter].stats[1] = heroes[targetFighter].stats[2];
		}
		if (mc_hp != 0)
		{
			addFloatText(new Integer(mc_hp), new Integer(0), new Integer(heroPositions[targetFighter * 2] - 20), new Integer(heroPositions[targetFighter * 2 + 1] - 50));
			System.out.println("DEBUG >>　script fight use goods:" + targetFighter + "号主角回复HP：" + mc_hp);
		}
	}
	private static void healMp(int targetFighter, int healAmount)
	{
		if (heroes[targetFighter].stats[1] > 0)
		{
			heroes[targetFighter].stats[11] += healAmount;
			if (heroes[targetFighter].stats[11] > heroes[targetFighter].stats[12])
			{
				heroes[targetFighter].stats[11] = heroes[targetFighter].stats[12];
			}
			if (healAmount != 0)
			{
				addFloatText(new Integer(healAmount), new Integer(0), new Integer(heroPositions[targetFighter * 2] - 20), new Integer(heroPositions[targetFighter * 2 + 1] - 50));
				System.out.println("DEBUG >>　script fight use goods:" + targetFighter + "号主角回复MP：" + healAmount);
			}
		}
	}
	private static void healMpPercent(int targetFighter, int healAmount)
	{
		if (heroes[targetFighter].stats[1] > 0)
		{
			int mc_mp = 0;
			mc_mp = healAmount;
			mc_mp = (heroes[targetFighter].stats[12] * healAmount) / 100;
			heroes[targetFighter].stats[11] += mc_mp;
			if (heroes[targetFighter].stats[11] > heroes[targetFighter].stats[12])
			{
				heroes[targetFighter].stats[11] = heroes[targetFighter].stats[12];
			}
			if (mc_mp != 0)
			{
				addFloatText(new Integer(mc_mp), new Integer(0), new Integer(heroPositions[targetFighter * 2] - 20), new Integer(heroPositions[targetFighter * 2 + 1] - 50));
				System.out.println("DEBUG >>　script fight use goods:" + targetFighter + "号主角回复MP：" + mc_mp);
				mc_mp = 0;
			}
		}
	}

	private static void boostDefenseByMagic(int target)
	{
		int upValue = 0, act_lvl = 0;
		switch (skillIds[currentActor][skillFormIndex]) {
		case 10: //不动之阵
			System.out.println("DEBUG >>　script fight 使用魔法:  不动之阵！");
			for (int i = 0; i < GameData.stageSkills[stageIds[currentActor]].length; i++) {
				if (GameData.stageSkills[stageIds[currentActor]][i][0] == skillIds[currentActor][skillFormIndex]) {
					act_lvl = i;
					break;
				}
			}
			upValue = 60 + (GameData.stageSkills[stageIds[currentActor]][act_lvl][6] - 1) * 30;
			break;
		default:
			break;
		}
		upValue = upValue;
		if (heroes[target] != null && heroes[target].stats[1] > 0)
		{
			if ((heroes[target].flags & 128) == 0) {
				heroes[target].stats[5] += upValue;
				heroes[target].flags = 0;
				heroes[target].flags = heroes[target].flags | 128;
				System.out.println("DEBUG >>　script fight use magic:" + target + "号主角物理防御力提升：" + upValue);
			}
			else
			{
				heroes[target].defenseBuffTimer = 0;
				System.out.println("DEBUG >>　script fight use magic:" + target + "号主角物理防御力已经得到提升，当前提升无效！");
			}
		}
	}

	private static void boostSpeedByMagic(int target)
	{
		int upValue = 0, act_lvl = 0;
		switch (skillIds[currentActor][skillFormIndex]) {
			case 11: //逍遥游
				System.out.println("DEBUG >>　script fight 使用魔法:  逍遥游！");
				for (int i = 0; i < GameData.stageSkills[stageIds[currentActor]].length; i++) {
					if (GameData.stageSkills[stageIds[currentActor]][i][0] == skillIds[currentActor][skillFormIndex]) {
						act_lvl = i;
						break;
					}
				}
				upValue = 1 + ((GameData.stageSkills[stageIds[currentActor]][act_lvl][6] - 1) << 1);
				break;
			default:
			break;
		}
		if (heroes[target] != null && heroes[target].stats[1] > 0)
		{
			if ((heroes[target].flags & 256) == 0) {
				heroes[target].stats[3] += upValue;
				heroes[target].flags = 0;
				heroes[target].flags = heroes[target].flags | 256;
				System.out.println("DEBUG >>　script fight use magic:" + target + "号主角物理速度提升：" + upValue);
			}
			else
			{
				heroes[target].speedBuffTimer = 0;
				System.out.println("DEBUG >>　script fight use magic:" + target + "号主角物理速度已经得到提升，当前提升无效！");
			}
		}
	}

 }
