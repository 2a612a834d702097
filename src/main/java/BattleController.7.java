import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class BattleController {

    private static final int ITEM_INDEX_MASK = 0xfff;

    private static final int DROP_ITEM = 1;

    private static final int DROP_EQUIPMENT = 2;

    private static final int DROP_MEDICINE = 4;

    // 攻击目标类型：全体
    private static final int TARGET_ALL = 2;

    // 敌人状态标志
    private static final int STATUS_POISONED = 2;
    private static final int STATUS_BURNING = 0x20;
    private static final int STATUS_FROZEN = 0x40;
    private static final int STATUS_ATTACK_DOWN = 0x100;

    private static Enemy[] enemies = null;

    private static Hero[] heroes = null;

    private static byte battlePhase = 0;
    private static int currentHero = 0;
    private static int targetIndex = 0;
    private static int turnCount = 0;
    private static short[][] selectedSkills = null;
    private static int skillCursor = 0;
    private static int targetFlags = 0;
    private static Image backgroundImage = null;
    private static Image panelImage = null;

    private static Image cursorImage = null;

    public static boolean running = false;
    public static int result = 0;
    private static int roundCount = 0;
    public static int[] partyMembers = {-1, 0, -1};
    private static short[][] savedStats = null;
    private static Vector droppedItems = new Vector();
    private static Vector messages = new Vector();

    // 发放战斗掉落
    private static void collectDrops() {
        int drop;
        int dropIndex;
        for (dropIndex = 0; dropIndex < droppedItems.size(); dropIndex++) {
            drop = ((Integer) droppedItems.elementAt(dropIndex)).intValue();
            int dropType = drop >> 12;
            int itemIndex = drop & ITEM_INDEX_MASK;
            if ((dropType & DROP_ITEM) != 0) { // 物品
                GameData.itemStock[itemIndex][1]++;
                if (GameData.itemStock[itemIndex][1] > 99) GameData.itemStock[itemIndex][1] = 99;
                System
                        .out
                        .println("DEBUG >>　script fight:得到" + GameData.itemNames[itemIndex][0]);
                messages.addElement(new String("得到："));
                messages.addElement(new String(GameData.itemNames[itemIndex][0]));
                messages.addElement(new String("× 1"));
            } else if ((dropType & DROP_EQUIPMENT) != 0) { // 装备
                GameData.equipmentStock[itemIndex][1]++;
                if (GameData.equipmentStock[itemIndex][1] > 99) GameData.equipmentStock[itemIndex][1] = 99;
                System
                        .out
                        .println("DEBUG >>　script fight:得到" + GameData.equipmentNames[itemIndex][0]);
                messages.addElement(new String("得到："));
                messages.addElement(new String(GameData.equipmentNames[itemIndex][0]));
                messages.addElement(new String("× 1"));
            } else if ((dropType & DROP_MEDICINE) != 0) { // 药品
                MedicineData.medicineStock[itemIndex][8]++;
                if (MedicineData.medicineStock[itemIndex][8] > 99) MedicineData.medicineStock[itemIndex][8] = 99;
                System.out.println("DEBUG >>　script fight:得到" + MedicineData.medicineNames[itemIndex][0]);
                messages.addElement(new String(""));
                messages.addElement(new String(MedicineData.medicineNames[itemIndex][0]));
                messages.addElement(new String("× 1"));
            }
        }
    }

    // 检查技能是否升级
    private static void upgradeSkills() {
        int charID;
        int heroIndex;
        int slot;
        for (heroIndex = 0; heroIndex < heroes.length; heroIndex++) {
            if (heroes[heroIndex] != null) {
                charID = partyMembers[heroIndex];
                for (slot = 0; slot < GameData.heroSkills[charID].length; slot++) {
                    short skillId = GameData.heroSkills[charID][slot][0];
                    short skillLevel = GameData.heroSkills[charID][slot][6];
                    String heroName = CharacterData.characters[charID].name;
                    String skillName = GameData.skillNames[skillId][0];
                    if (skillLevel > 2) {
                        System.out
                                .println("DEBUG >>　script fight:" + charID + "号主角技能" + skillName + "已经升到最高级！！！！！！");
                    } else if (GameData.skillExperience[charID][slot]
                            >= GameData.skillLevelExperience[skillId][skillLevel - 1]) {
                        GameData.heroSkills[charID][slot][6]++;
                        messages.addElement(new String(heroName + "："));
                        messages.addElement(new String(skillName + "技能升到"));
                        messages
                                .addElement(GameData.heroSkills[charID][slot][6]
                                        + "级！");
                        GameData.skillExperience[charID][slot] = 0;
                        System.out.println("DEBUG >>　script fight:" + charID
                                + "号主角技能" + skillName + "升到"
                                + GameData.heroSkills[charID][slot][6] + "级！！！！！！");
                    }
                }
            }
        }
    }

    // 检查是否升级
    private static void checkLevelUp() {
        int heroIndex;
        int restoreIndex;
        short level;
        int requiredExp;
        for (heroIndex = 0; heroIndex < heroes.length; heroIndex++) {
            if (heroes[heroIndex] != null) {
                restoreIndex = heroIndex;
                if (heroes[restoreIndex] != null) {
                    heroes[restoreIndex].stats[4] = savedStats[restoreIndex][4];
                    heroes[restoreIndex].stats[5] = savedStats[restoreIndex][5];
                    heroes[restoreIndex].stats[3] = savedStats[restoreIndex][3];
                }
                level = heroes[heroIndex].stats[0];
                requiredExp = level * 8 * 100 + level * 80 * (level + 1)
                        * (level * 2 + 1) / 6;
                if (heroes[heroIndex].experience >= requiredExp) {
                    if (level < 99) {
                        String heroName = heroes[heroIndex].name;
                        messages.addElement("" + new String(heroName));
                        messages.addElement("" + new String("升到"));
                        messages.addElement((level + 1) + "级！");

                        heroes[heroIndex].stats[0]++;
                        // 按角色重新计算属性
                        int charID = partyMembers[heroIndex];
                        short newLevel = CharacterData.characters[charID].stats[0];
                        switch (charID) {
                            case 0 :
                                CharacterData.characters[charID].stats[2]
                                        = (short) (680 + (newLevel - 1)
                                        * (46 + (newLevel << 1)
                                        / 5)); // 气血max
                                CharacterData.characters[charID].stats[12]
                                        = (short) (96 + (newLevel - 1)
                                        * (4 + newLevel / 50)); // 魔法基数成长
                                CharacterData.characters[charID].stats[4]
                                        = (short) (39 + (newLevel - 1)
                                        * (4 + newLevel / 50)); // 物攻
                                CharacterData.characters[charID].stats[5]
                                        = (short) (28 + (newLevel - 1)
                                        * (3 + newLevel / 50)); // 物防
                                CharacterData.characters[charID].stats[6]
                                        = (short) (12 + (newLevel - 1) * 3); // 武术
                                CharacterData.characters[charID].stats[7]
                                        = (short) (11 + ((newLevel - 1) << 1)); // 技能

                                CharacterData.characters[charID].refreshBonus(CharacterData.characters[charID].stats[15]);
                                CharacterData.characters[charID].refreshBonus(CharacterData.characters[charID].stats[16]);
                                CharacterData.characters[charID].refreshBonus(CharacterData.characters[charID].stats[18]);
                                CharacterData.characters[charID].refreshBonus(CharacterData.characters[charID].stats[17]);
                                CharacterData.characters[charID].refreshBonus(CharacterData.characters[charID].stats[14]);

                                // 当前气血和魔法回满
                                CharacterData.characters[charID].stats[1]
                                        = CharacterData.characters[charID].stats[2];
                                CharacterData.characters[charID].stats[11]
                                        = CharacterData.characters[charID].stats[12];
                                break;
                            case 1 :
                                CharacterData.characters[charID].stats[2]
                                        = (short) (731 + (newLevel - 1)
                                        * (29 + (newLevel << 1)
                                        / 5)); // 气血max
                                CharacterData.characters[charID].stats[12]
                                        = (short) (112 + (newLevel - 1)
                                        * (5 + newLevel / 50)); // 魔法基数成长
                                CharacterData.characters[charID].stats[4]
                                        = (short) (61 + (newLevel - 1)
                                        * (4.5f + newLevel / 50)); // 物攻
                                CharacterData.characters[charID].stats[5]
                                        = (short) (19 + (newLevel - 1)
                                        * (2 + newLevel / 50)); // 物防
                                CharacterData.characters[charID].stats[6]
                                        = (short) (7 + (newLevel - 1) * 3); // 武术
                                CharacterData.characters[charID].stats[7]
                                        = (short) (5 + ((newLevel - 1) << 1)); // 技能

                                CharacterData.characters[charID].refreshBonus(CharacterData.characters[charID].stats[15]);
                                CharacterData.characters[charID].refreshBonus(CharacterData.characters[charID].stats[16]);
                                CharacterData.characters[charID].refreshBonus(CharacterData.characters[charID].stats[18]);
                                CharacterData.characters[charID].refreshBonus(CharacterData.characters[charID].stats[17]);
                                CharacterData.characters[charID].refreshBonus(CharacterData.characters[charID].stats[14]);

                                // 当前气血和魔法回满
                                CharacterData.characters[charID].stats[1]
                                        = CharacterData.characters[charID].stats[2];
                                CharacterData.characters[charID].stats[11]
                                        = CharacterData.characters[charID].stats[12];
                                break;
                            case 2 :
                                CharacterData.characters[charID].stats[2]
                                        = (short) (568 + (newLevel - 1)
                                        * (36 + (newLevel << 1) / 5)); // 气血max
                                CharacterData.characters[charID].stats[12]
                                        = (short) (157 + (newLevel - 1)
                                        * (6 + newLevel / 50)); // 魔法基数成长
                                CharacterData.characters[charID].stats[4]
                                        = (short) (27 + (newLevel - 1)
                                        * (3 + newLevel / 50)); // 物攻
                                CharacterData.characters[charID].stats[5]
                                        = (short) (13 + (newLevel - 1)
                                        * (2 + newLevel / 50)); // 物防
                                CharacterData.characters[charID].stats[6]
                                        = (short) (3 + (newLevel - 1) * 3); // 武术
                                CharacterData.characters[charID].stats[7]
                                        = (short) (1 + ((newLevel - 1) << 1)); // 技能

                                CharacterData.characters[charID].refreshBonus(CharacterData.characters[charID].stats[15]);
                                CharacterData.characters[charID].refreshBonus(CharacterData.characters[charID].stats[16]);
                                CharacterData.characters[charID].refreshBonus(CharacterData.characters[charID].stats[18]);
                                CharacterData.characters[charID].refreshBonus(CharacterData.characters[charID].stats[17]);
                                CharacterData.characters[charID].refreshBonus(CharacterData.characters[charID].stats[14]);

                                // 当前魔法和气血回满
                                CharacterData.characters[charID].stats[11]
                                        = CharacterData.characters[charID].stats[12];
                                CharacterData.characters[charID].stats[1]
                                        = CharacterData.characters[charID].stats[2];
                                break;
                            default :
                                break;
                        }

                        System.out
                                .println("DEBUG >>　script fight:" + heroes[heroIndex].name
                                        + "等级提升到" + (level + 1) + "级！！！！！！");
                    } else {
                        System.out.println("DEBUG >>　script fight:" + heroes[heroIndex].name
                                + "等级已经达到等级上限！！！！！！");
                    }
                }
            }
        }
    }

    // 所有敌人都已死亡时返回true
    private static boolean allEnemiesDefeated() {
        for (int enemyIndex = 0; enemyIndex < enemies.length; enemyIndex++)
            if (enemies[enemyIndex] != null)
                return false;

        return true;
    }

    /*********************************************************
     * 计算攻击力！
     *********************************************************/

    // 计算法术的攻击力
    private static int calcMagicDamage(int heroIndex, int enemyIndex) {
        int damage = 0;
        float levelFactor = 0, randomFactor = 0;
        int skillSlot = 0, aliveCount = 0;
        // 搜索当前技能级位置
        for (int slot = 0; slot < GameData.heroSkills[partyMembers[heroIndex]].length; slot++)
            if (GameData.heroSkills[partyMembers[heroIndex]][slot][0]
                    == selectedSkills[heroIndex][skillCursor]) {
                skillSlot = slot;
                break;
            }

        int attack, defense;
        // 搜索当前技能等级
        int skillLevel = (int) GameData.heroSkills[partyMembers[heroIndex]][skillSlot][6];

        attack = heroes[heroIndex].stats[4]; // 自己物攻
        defense = enemies[enemyIndex].stats[5]; // 敌人物防

        // 敌人的物防比自己的物攻高，根本打不中！固定造成1点伤害！
        if (attack - defense < 1) {
            return 1;
        }

        // 等级高于对方时伤害提高，低于对方时伤害降低
        if (heroes[heroIndex].stats[0] > enemies[enemyIndex].stats[0]) {
            levelFactor = (float) (1.2);
        } else if (heroes[heroIndex].stats[0] == enemies[enemyIndex].stats[0]) {
            levelFactor = (float) (1.0);
        } else {
            levelFactor = (float) (0.7);
        }

        // 随机浮动系数
        randomFactor = (float) (RandomUtil.nextInt(6) + 8)
                / (float) 10;

        // 判断是否一命伤害
        int multiplier = 1;
        if (RandomUtil.nextInt(100) < heroes[heroIndex].stats[8])
            multiplier = 2;

        for (int index = 0; index < enemies.length; index++)
            if (enemies[index] != null)
                aliveCount++;

        // 根据技能来定伤害
        switch (selectedSkills[heroIndex][skillCursor]) {

            case 2 :

                System.out
                        .println("DEBUG >>　script fight 使用魔法:  寒冰决！");

                damage
                        = (int) (((350
                        + (skillLevel - 1) * 150)
                        * levelFactor
                        * randomFactor * multiplier)
                        / aliveCount);
                if (damage > 300)
                    damage = 300;

                if ((enemies[enemyIndex].status
                        & STATUS_FROZEN)
                        == 0 && RandomUtil.nextInt(100) < 15) {
                    enemies[enemyIndex].status = 0;
                    enemies[enemyIndex].status
                            |= STATUS_FROZEN;

                    enemies[enemyIndex].freezeTimer = 0;

                    System.out.println("DEBUG >>　script fight:" + enemyIndex
                            + "号敌人受到冰冻效果");
                }

                break;

            case 5 :
                System.out
                        .println("DEBUG >>　script fight 使用魔法:  冰冻三尺！");
                damage
                        = (int) (((2800 + (skillLevel - 1) * 550)
                        * levelFactor * randomFactor * multiplier)
                        / (aliveCount));
                if (damage > 1400) damage = 1400;

                if ((enemies[enemyIndex].status
                        & STATUS_FROZEN)
                        == 0 && RandomUtil.nextInt(100) < 25) {
                    enemies[enemyIndex].status = 0;
                    enemies[enemyIndex].status
                            |= STATUS_FROZEN;

                    enemies[enemyIndex].freezeTimer = 0;

                    System.out.println("DEBUG >>　script fight:" + enemyIndex
                            + "号敌人受到冰冻效果");
                }

                break;

            case 14 :

                System.out
                        .println("DEBUG >>　script fight 使用魔法:  炼狱火海！");

                damage
                        = (int) ((((2900)
                        + (skillLevel - 1) * 600)
                        * levelFactor * randomFactor * multiplier)
                        / (aliveCount));
                if (damage > 1500) damage = 1500;

                if ((enemies[enemyIndex].status
                        & STATUS_BURNING)
                        == 0 && RandomUtil.nextInt(100) < 30) {
                    enemies[enemyIndex].status = 0;
                    enemies[enemyIndex].status
                            |= STATUS_BURNING;

                    enemies[enemyIndex].burnTimer = 0;

                    System.out.println("DEBUG >>　script fight:" + enemyIndex
                            + "号敌人受到冰冻灼烧");
                }

                break;

            case 18 :
                System.out
                        .println("DEBUG >>　script fight 使用绝技:  九天玄冰！");

                damage
                        = (int) (((attack - defense) * 8
                        * levelFactor * randomFactor * multiplier)
                        / (aliveCount));
                if (damage > (3300)) damage = 3300;

                if ((enemies[enemyIndex].status
                        & STATUS_FROZEN)
                        == 0
                        && RandomUtil.nextInt(100) < 50) {
                    enemies[enemyIndex].status = 0;
                    enemies[enemyIndex].status
                            |= STATUS_FROZEN;

                    enemies[enemyIndex].freezeTimer = 0;

                    System.out.println("DEBUG >>　script fight:" + enemyIndex
                            + "号敌人受到冰冻效果");
                }

                break;

            default :
                break;
        }

        return damage;
    }

    // 敌人对主角的攻击无效时返回1，否则返回0
    private static int checkEnemyAttack(int enemyIndex, int heroIndex) {
        if (enemies[enemyIndex].stats[4] - heroes[heroIndex].stats[5] < 1) {
            return 1;
        }

        // 仍然消耗两次随机数
        RandomUtil.nextInt(6);
        RandomUtil.nextInt(100);

        return 0;
    }

    // 计算减少物攻的程度
    private static void applyAttackDown(int enemyIndex, int amount) {
        int skillSlot = 0;
        for (int slot = 0; slot < GameData.heroSkills[partyMembers[currentHero]].length; slot++)
            if (GameData.heroSkills[partyMembers[currentHero]][slot][0]
                    == selectedSkills[currentHero][skillCursor]) {
                skillSlot = slot;
                break;
            }
        short divisor = GameData.heroSkills[partyMembers[currentHero]][skillSlot][14];
        if ((targetFlags & TARGET_ALL)
                != 0) { // 如果是全体
            if (BattleTargets.cursor.getBit(BattleTargets.hitFlags, BattleTargets.cursor
                    .currentIndex()) != 0) {
                if ((enemies[enemyIndex].status
                        & STATUS_ATTACK_DOWN)
                        == 0) {
                    enemies[enemyIndex].stats[4]
                            -= amount / divisor; // 攻击降低
                    enemies[enemyIndex].status
                            |= STATUS_ATTACK_DOWN;
                    System.out.println("DEBUG >>　script fight use magic:"
                            + enemyIndex
                            + "号敌兵减攻："
                            + (amount));
                } else System.out
                        .println("DEBUG >>　script fight use magic:"
                                + enemyIndex
                                + "号敌兵已经受到了减攻的效果");
            }
            if (!BattleTargets.cursor.isLast())
                return; // 尚未处理到最后一个目标
        } else {
            if ((enemies[enemyIndex].status
                    & STATUS_ATTACK_DOWN)
                    == 0) {
                enemies[enemyIndex].stats[4] -= amount / divisor; // 攻击降低
                enemies[enemyIndex].status
                        |= STATUS_ATTACK_DOWN;
                System.out.println("DEBUG >>　script fight use magic:" + enemyIndex
                        + "号敌兵减攻：" + (amount));
            } else System.out.println("DEBUG >>　script fight use magic:" + enemyIndex
                    + "号敌兵已经受到了减攻的效果");
        }
        changeState((byte) 12);
    }

    // 计算中毒
    private static void applyPoison(int enemyIndex, int chance) {
        int skillSlot = 0;
        for (int slot = 0; slot < GameData.heroSkills[partyMembers[currentHero]].length; slot++)
            if (GameData.heroSkills[partyMembers[currentHero]][slot][0]
                    == selectedSkills[currentHero][skillCursor]) {
                skillSlot = slot;
                break;
            }
        short divisor = GameData.heroSkills[partyMembers[currentHero]][skillSlot][14];

        if ((targetFlags & TARGET_ALL)
                != 0) { // 如果是全体
            if (BattleTargets.cursor.getBit(BattleTargets.hitFlags, BattleTargets.cursor
                    .currentIndex()) == 0
                    && RandomUtil.nextInt(100) < chance
                            / divisor) { // 判定成功
                if ((enemies[enemyIndex].status
                        & STATUS_POISONED) == 0) {
                    enemies[enemyIndex].status = 0;
                    enemies[enemyIndex].status
                            |= STATUS_POISONED;

                    System.out.println("DEBUG >>　script fight:" + enemyIndex
                            + "号敌人中毒");
                } else System.out.println("DEBUG >>　script fight:" + enemyIndex
                        + "号敌人已经中毒");
            }
            if (!BattleTargets.cursor.isLast())
                return; // 尚未处理到最后一个目标
        } else {
            if (RandomUtil.nextInt(100) < chance) { // 判定成功
                if ((enemies[enemyIndex].status
                        & STATUS_POISONED)
                        == 0) {
                    enemies[enemyIndex].status = 0;
                    enemies[enemyIndex].status
                            |= STATUS_POISONED;

                    System.out.println("DEBUG >>　script fight:" + enemyIndex
                            + "号敌人中毒");
                } else System.out.println("DEBUG >>　script fight:" + enemyIndex
                        + "号敌人已经中毒");
            }
        }
        changeState((byte) 12);
    }

    // 计算灼烧
    private static void applyBurn(int enemyIndex, int chance) {
        int skillSlot = 0;
        for (int slot = 0; slot < GameData.heroSkills[partyMembers[currentHero]].length; slot++)
            if (GameData.heroSkills[partyMembers[currentHero]][slot][0]
                    == selectedSkills[currentHero][skillCursor]) {
                skillSlot = slot;
                break;
            }
        // 全体攻击时概率要除以该技能数据中的除数
        short divisor = GameData.heroSkills[partyMembers[currentHero]][skillSlot][14];
        if ((targetFlags & TARGET_ALL)
                != 0) { // 如果是全体
            if (BattleTargets.cursor.getBit(BattleTargets.hitFlags, BattleTargets.cursor
                    .currentIndex()) != 0
                    && RandomUtil.nextInt(100) < chance
                            / divisor) { // 判定成功
                if ((enemies[enemyIndex].status
                        & STATUS_BURNING) == 0) {
                    enemies[enemyIndex].status = 0;
                    enemies[enemyIndex].status |= STATUS_BURNING;

                    enemies[enemyIndex].burnTimer = 0;

                    System.out.println("DEBUG >>　script fight:" + enemyIndex
                            + "号敌人受到灼烧");
                } else System.out.println("DEBUG >>　script fight:" + enemyIndex
                        + "号敌人已经受到灼烧");
            }
            if (!BattleTargets.cursor.isLast())
                return; // 尚未处理到最后一个目标
        } else {
            if (RandomUtil.nextInt(100) < chance) { // 判定成功
                if ((enemies[enemyIndex].status
                        & STATUS_BURNING)
                        == 0) {
                    enemies[enemyIndex].status = 0;
                    enemies[enemyIndex].status
                            |= STATUS_BURNING;

                    enemies[enemyIndex].burnTimer = 0;

                    System.out.println("DEBUG >>　script fight:" + enemyIndex
                            + "号敌人受到灼烧");
                } else System.out.println("DEBUG >>　script fight:" + enemyIndex
                        + "号敌人已经受到灼烧");
            }
        }
        changeState((byte) 12);
    }

    // 计算结冰
    private static void applyFreeze(int enemyIndex, int chance) {
        int skillSlot = 0;
        for (int slot = 0; slot < GameData.heroSkills[partyMembers[currentHero]].length; slot++)
            if (GameData.heroSkills[partyMembers[currentHero]][slot][0]
                    == selectedSkills[currentHero][skillCursor]) {
                skillSlot = slot;
                break;
            }
        // 全体攻击时概率要除以该技能数据中的除数
        short divisor = GameData.heroSkills[partyMembers[currentHero]][skillSlot][14];
        if ((targetFlags
                & TARGET_ALL)
                != 0) { // 如果是全体
            if (BattleTargets.cursor.getBit(BattleTargets.hitFlags, BattleTargets.cursor
                    .currentIndex()) != 0
                    && RandomUtil.nextInt(100) < chance
                            / divisor) { // 判定成功
                if ((enemies[enemyIndex].status
                        & STATUS_FROZEN)
                        == 0) {
                    enemies[enemyIndex].status = 0;
                    enemies[enemyIndex].status
                            |= STATUS_FROZEN;

                    enemies[enemyIndex].freezeTimer = 0;

                    System.out.println("DEBUG >>　script fight:" + enemyIndex
                            + "号敌人受到冰冻");
                } else System.out.println("DEBUG >>　script fight:" + enemyIndex
                        + "号敌人已经受到冰冻");
            }
            if (!BattleTargets.cursor.isLast())
                return; // 尚未处理到最后一个目标
        } else {
            if (RandomUtil.nextInt(100) < chance) { // 判定成功
                if ((enemies[enemyIndex].status
                        & STATUS_FROZEN)
                        == 0) {
                    enemies[enemyIndex].status = 0;
                    enemies[enemyIndex].status
                            |= STATUS_FROZEN;

                    enemies[enemyIndex].freezeTimer = 0;

                    System.out.println("DEBUG >>　script fight:" + enemyIndex
                            + "号敌人受到冰冻");
                } else System.out.println("DEBUG >>　script fight:" + enemyIndex
                        + "号敌人已经受到冰冻");
            }
        }
        changeState((byte) 12);
    }

}
