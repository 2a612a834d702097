import java.util.Vector;

public final class BattleController {
    private static Enemy[] enemies = null;
    private static Hero[] heroes = null;
    private static byte battleState = 0;
    private static boolean battleEnded = false;
    private static byte mode = 0;
    private static int activeIndex = 0;
    private static int activeHero = 0;
    private static int animFrameA = 0;
    private static int actionTarget = 0;
    private static short[][] skillIds = null;
    private static int skillSlot = 0;
    private static int listOffset = 0;
    private static int actionCount = 0;
    private static short[] actionIds = null;
    private static int actionIndex = 0;
    private static byte previousState = 0;
    private static byte currentState = 0;
    private static short actionCode = 0;
    private static int[] enemyPositions = {97, 129, 69, 151, 38, 175};
    private static int[] heroPositions = {206, 173, 175, 204, 148, 222};
    private static int battleFlags = 0;
    private static short[] initialHeroStates = null;
    public static int turnCount = 0;
    public static int battleResult = 0;
    public static int bonusC = 0;
    public static int[] stageIds = {-1, 0, -1};
    private static short[][] baseHeroStats = null;
    private static Sprite effectSprite = null;
    private static Vector deadEnemyLog = new Vector<>();
    private static int expGained = 0;
    private static int scoreCount = 0;
    private static Vector dropItems = new Vector<>();
    private static Vector infoStrings = new Vector<>();
    private static boolean rewardShown = false;
    public static boolean canFight = true;

    private static void applyItemEffect() {
        int k = 0;
        for (int i = 0; i < GameData.skillTable[stageIds[activeIndex]].length; i++) {
            if (GameData.skillTable[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                k = i;
                break;
            }
        }
        switch (GameData.skillTable[stageIds[activeIndex]][k][1]) {
            case 2:
                for (int i = 0; i < heroes.length; i++) {
                    boostDefenseByMagic(i);
                }
                break;
            case 3:
                for (int i = 0; i < heroes.length; i++) {
                    boostSpeedByMagic(i);
                }
                break;
        }
    }

    private static void applyMagicEffect() {
        int k = 0;
        for (int i = 0; i < GameData.skillTable[stageIds[activeIndex]].length; i++) {
            if (GameData.skillTable[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                k = i;
                break;
            }
        }
        switch (GameData.skillTable[stageIds[activeIndex]][k][9]) {
            case 0: {
                int k1 = 0;
                for (int i = 0; i < GameData.skillTable[stageIds[activeIndex]].length; i++) {
                    if (GameData.skillTable[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                        k1 = i;
                        break;
                    }
                }
                switch (GameData.skillTable[stageIds[activeIndex]][k1][1]) {
                    case 1: {
                        int target = actionTarget;
                        int bonus = 0;
                        switch (skillIds[activeIndex][skillSlot]) {
                            case 4: {
                                System.out.println("DEBUG >>　script fight 使用魔法:  浩天正气！");
                                int k2 = 0;
                                for (int i = 0; i < GameData.skillTable[stageIds[activeIndex]].length; i++) {
                                    if (GameData.skillTable[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                                        k2 = i;
                                        break;
                                    }
                                }
                                bonus = 80 + ((GameData.skillTable[stageIds[activeIndex]][k2][6] - 1) * 45);
                                break;
                            }
                        }
                        if (heroes[target] != null && heroes[target].stats[1] > 0) {
                            if ((heroes[target].buffFlags & 64) == 0) {
                                heroes[target].stats[4] += bonus;
                                heroes[target].buffFlags = 0;
                                heroes[target].buffFlags |= 64;
                                System.out.println(new StringBuffer().append("DEBUG >>　script fight use magic:").append(target).append("号主角物理攻击力提升：").append(bonus).toString());
                            } else {
                                heroes[target].attackBoostTurns = 0;
                                System.out.println(new StringBuffer().append("DEBUG >>　script fight use magic:").append(target).append("号主角物理攻击力已经得到提升，当前提升无效！").toString());
                            }
                        }
                        break;
                    }
                    case 2:
                        boostDefenseByMagic(actionTarget);
                        break;
                    case 3:
                        boostSpeedByMagic(actionTarget);
                        break;
                }
                break;
            }
            case 1:
                applyItemEffect();
                break;
        }
    }

    private static void applyRecoveryMagic() {
        int k = 0;
        for (int i = 0; i < GameData.skillTable[stageIds[activeIndex]].length; i++) {
            if (GameData.skillTable[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                k = i;
                break;
            }
        }
        switch (GameData.skillTable[stageIds[activeIndex]][k][1]) {
            case 0: {
                int k1 = 0;
                for (int i = 0; i < GameData.skillTable[stageIds[activeIndex]].length; i++) {
                    if (GameData.skillTable[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                        k1 = i;
                        break;
                    }
                }
                switch (GameData.skillTable[stageIds[activeIndex]][k1][9]) {
                    case 0: {
                        int target = actionTarget;
                        int heal = 0;
                        switch (skillIds[activeIndex][skillSlot]) {
                            case 1: {
                                System.out.println("DEBUG >>　script fight 使用魔法:  回春绝！");
                                short s = heroes[actionTarget].stats[2];
                                int k2 = 0;
                                for (int i = 0; i < GameData.skillTable[stageIds[activeIndex]].length; i++) {
                                    if (GameData.skillTable[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                                        k2 = i;
                                        break;
                                    }
                                }
                                heal = (((s * (15 + ((GameData.skillTable[stageIds[activeIndex]][k2][6] - 1) * 10))) / 100) + 20);
                                break;
                            }
                            case 7: {
                                System.out.println("DEBUG >>　script fight 使用魔法:  上善若水！");
                                short s = heroes[actionTarget].stats[2];
                                int k2 = 0;
                                for (int i = 0; i < GameData.skillTable[stageIds[activeIndex]].length; i++) {
                                    if (GameData.skillTable[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                                        k2 = i;
                                        break;
                                    }
                                }
                                heal = ((s * (30 + ((GameData.skillTable[stageIds[activeIndex]][k2][6] - 1) * 10))) / 100);
                                break;
                            }
                        }
                        if (heroes[target] != null && heroes[target].stats[1] > 0) {
                            heroes[target].stats[1] += heal;
                            if (heroes[target].stats[1] > heroes[target].stats[2]) {
                                heroes[target].stats[1] = heroes[target].stats[2];
                            }
                            if (heal != 0) {
                                queueFloatText(new Integer(heal), new Integer(0), new Integer(heroPositions[target * 2]), new Integer(heroPositions[(target * 2) + 1] - 60));
                                System.out.println(new StringBuffer().append("DEBUG >>　script fight use magic:").append(target).append("号主角回复HP：").append(heal).toString());
                            }
                        }
                        break;
                    }
                    case 1:
                        clampHp2();
                        break;
                }
                break;
            }
            case 1:
            case 2:
            case 3:
                applyMagicEffect();
                break;
            case 9:
            case 11:
            case 13:
            case 22:
            case 23:
            case 24:
            case 51:
                castMagic();
                break;
        }
    }

    private static void applyCureMagic() {
        int k = 0;
        for (int i = 0; i < GameData.skillTable[stageIds[activeIndex]].length; i++) {
            if (GameData.skillTable[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                k = i;
                break;
            }
        }
        switch (GameData.skillTable[stageIds[activeIndex]][k][1]) {
            case 9:
                for (int i = 0; i < heroes.length; i++) {
                    curePoisonByMagic(i);
                }
                break;
            case 11:
                for (int i = 0; i < heroes.length; i++) {
                    cureSilenceByMagic(i);
                }
                break;
            case 13:
                for (int i = 0; i < heroes.length; i++) {
                    if (heroes[i] != null) {
                        heroes[i].stats[1] = heroes[i].stats[2];
                        System.out.println(new StringBuffer().append("DEBUG >>　script fight use magic:").append(i).append("号主角hp全满!").toString());
                        if ((heroes[i].buffFlags & 64) == 0) {
                            heroes[i].stats[4] += 170;
                            heroes[i].buffFlags |= 64;
                            System.out.println(new StringBuffer().append("DEBUG >>　script fight use magic:").append(i).append("号主角hp增加攻击力!").append(170).toString());
                        }
                    }
                }
                break;
            case 22:
                for (int i = 0; i < heroes.length; i++) {
                    cureBurnByMagic(i);
                }
                break;
            case 23:
                for (int i = 0; i < heroes.length; i++) {
                    cureFreezeByMagic(i);
                }
                break;
            case 24:
                for (int i = 0; i < heroes.length; i++) {
                    cureConfusionByMagic(i);
                }
                break;
        }
    }

    private static void applyTurnEffects() {
        switch (GameData.itemTable[actionIds[actionIndex]][3]) {
            case 7:
                for (int i = 0; i < heroes.length; i++) {
                    if (heroes[i] != null && heroes[i].stats[1] > 0) {
                        curePoisonByGoods(i);
                    }
                }
                break;
            case 8:
                for (int i = 0; i < heroes.length; i++) {
                    if (heroes[i] != null && heroes[i].stats[1] > 0) {
                        cureBurnByGoods(i);
                    }
                }
                break;
            case 9:
                for (int i = 0; i < heroes.length; i++) {
                    if (heroes[i] != null && heroes[i].stats[1] > 0) {
                        cureSilenceByGoods(i);
                    }
                }
                break;
            case 10:
                for (int i = 0; i < heroes.length; i++) {
                    if (heroes[i] != null && heroes[i].stats[1] > 0) {
                        cureFreezeByGoods(i);
                    }
                }
                break;
            case 11:
                for (int i = 0; i < heroes.length; i++) {
                    if (heroes[i] != null && heroes[i].stats[1] > 0) {
                        cureConfusionByGoods(i);
                    }
                }
                break;
            case 12:
                for (int i = 0; i < heroes.length; i++) {
                    if (heroes[i] != null) {
                        reviveFighter(i);
                    }
                }
                break;
        }
        switch (GameData.itemTable[actionIds[actionIndex]][5]) {
            case 7:
                for (int i = 0; i < heroes.length; i++) {
                    if (heroes[i] != null && heroes[i].stats[1] > 0) {
                        curePoisonByGoods(i);
                    }
                }
                break;
            case 8:
                for (int i = 0; i < heroes.length; i++) {
                    if (heroes[i] != null && heroes[i].stats[1] > 0) {
                        cureBurnByGoods(i);
                    }
                }
                break;
            case 9:
                for (int i = 0; i < heroes.length; i++) {
                    if (heroes[i] != null && heroes[i].stats[1] > 0) {
                        cureSilenceByGoods(i);
                    }
                }
                break;
            case 10:
                for (int i = 0; i < heroes.length; i++) {
                    if (heroes[i] != null && heroes[i].stats[1] > 0) {
                        cureFreezeByGoods(i);
                    }
                }
                break;
            case 11:
                for (int i = 0; i < heroes.length; i++) {
                    if (heroes[i] != null && heroes[i].stats[1] > 0) {
                        cureConfusionByGoods(i);
                    }
                }
                break;
            case 12:
                for (int i = 0; i < heroes.length; i++) {
                    if (heroes[i] != null) {
                        reviveFighter(i);
                    }
                }
                break;
        }
    }

    private static void castMagic() {
        int k = 0;
        for (int i = 0; i < GameData.skillTable[stageIds[activeIndex]].length; i++) {
            if (GameData.skillTable[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                k = i;
                break;
            }
        }
        switch (GameData.skillTable[stageIds[activeIndex]][k][9]) {
            case 0: {
                int k1 = 0;
                for (int i = 0; i < GameData.skillTable[stageIds[activeIndex]].length; i++) {
                    if (GameData.skillTable[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                        k1 = i;
                        break;
                    }
                }
                switch (GameData.skillTable[stageIds[activeIndex]][k1][1]) {
                    case 9:
                        curePoisonByMagic(actionTarget);
                        break;
                    case 11:
                        cureSilenceByMagic(actionTarget);
                        break;
                    case 13: {
                        int j = actionTarget;
                        int k3 = 0;
                        int k4 = 0;
                        for (int i = 0; i < GameData.skillTable[stageIds[activeIndex]].length; i++) {
                            if (GameData.skillTable[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                                k4 = i;
                                break;
                            }
                        }
                        switch (skillIds[activeIndex][skillSlot]) {
                            case 8:
                                k3 = (heroes[j].stats[2] * (5 + ((GameData.skillTable[stageIds[activeIndex]][k4][6] - 1) * 5))) / 100;
                                break;
                            case 9:
                                k3 = (heroes[j].stats[2] * (80 + ((GameData.skillTable[stageIds[activeIndex]][k4][6] - 1) * 10))) / 100;
                                break;
                        }
                        heroes[j].stats[1] += k3;
                        if (heroes[j].stats[1] > heroes[j].stats[2]) {
                            heroes[j].stats[1] = heroes[j].stats[2];
                        }
                        queueFloatText(new Integer(k3), new Integer(0), new Integer(heroPositions[j * 2] - 20), new Integer(heroPositions[(j * 2) + 1] - 50));
                        System.out.println(new StringBuffer().append("DEBUG >>　script fight use magic:").append(j).append("号主角复活！！！！！回复HP:").append(k3).toString());
                        break;
                    }
                    case 22:
                        cureBurnByMagic(actionTarget);
                        break;
                    case 23:
                        cureFreezeByMagic(actionTarget);
                        break;
                    case 24:
                        cureConfusionByMagic(actionTarget);
                        break;
                    case 51: {
                        int target = actionTarget;
                        if (heroes[target].stats[1] > 0) {
                            int status = heroes[target].statusFlags;
                            // cleared unless the skill level picks which effects to keep
                            int newStatus = 0;
                            int p = 0;
                            for (int i = 0; i < GameData.skillTable[stageIds[activeIndex]].length; i++) {
                                if (GameData.skillTable[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                                    p = i;
                                    break;
                                }
                            }
                            switch (skillIds[activeIndex][skillSlot]) {
                                case 16:
                                    System.out.println("DEBUG >>　script fight 使用魔法:  如沐春风！");
                                    switch (GameData.skillTable[stageIds[activeIndex]][p][6]) {
                                        case 1:
                                            newStatus = status & ~32;
                                            System.out.println(new StringBuffer().append("DEBUG >>　script fight use magic:").append(actionTarget).append("号主角解除昏迷,灼烧状态！！！！！").toString());
                                            break;
                                        case 2:
                                            newStatus = status & ~2;
                                            System.out.println(new StringBuffer().append("DEBUG >>　script fight use magic:").append(actionTarget).append("号主角解除昏迷,灼烧,中毒状态！！！！！").toString());
                                            break;
                                        case 3:
                                            newStatus = 0;
                                            System.out.println(new StringBuffer().append("DEBUG >>　script fight use magic:").append(actionTarget).append("号主角解除所有负面魔法效果！！！！！").toString());
                                            break;
                                    }
                                    break;
                            }
                            heroes[target].statusFlags = newStatus;
                        }
                        break;
                    }
                }
                break;
            }
            case 1:
                applyCureMagic();
                break;
        }
    }

    private static void settleDeadEnemies() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                if (enemies[i].ids[0] == 12) {
                    canFight = false;
                }
                if (enemies[i].stats[1] <= 0) {
                    enemies[i].animState = 0;
                    rewardShown = true;
                    deadEnemyLog.addElement(new Integer(enemies[i].posX));
                    deadEnemyLog.addElement(new Integer(enemies[i].posY));
                    effectSprite.setAction(0);
                    effectSprite.setFrame(0);
                    enemies[i].stats = baseHeroStats[i];
                    enemies[i].buffFlags = 0;
                    enemies[i].statusFlags = 0;
                    int dead = i;
                    expGained += enemies[dead].stats[10];
                    Vector vector = new Vector();
                    short s = enemies[dead].stats[11];
                    short s2 = enemies[dead].stats[12];
                    short s3 = enemies[dead].stats[13];
                    if (s != -1) {
                        vector.addElement(new Integer(s));
                    }
                    if (s2 != -1) {
                        vector.addElement(new Integer(s2));
                    }
                    if (s3 != -1) {
                        vector.addElement(new Integer(s3));
                    }
                    // roll 0 gives money, any other roll one of the listed item drops
                    if (VisualEffects.randomInt(100) < (vector.size() + 1) * enemies[dead].stats[14]) {
                        int k;
                        if ((k = VisualEffects.randomInt(vector.size() + 1)) == 0) {
                            scoreCount += enemies[dead].stats[9];
                        } else {
                            dropItems.addElement(vector.elementAt(k - 1));
                        }
                    }
                    Catalog.markDefeated(enemies[i].ids[0]);
                    enemies[i] = null;
                }
            }
        }
    }

    private static void moveCursor() {
        if (Input.isKeyPressed(1) || Input.isKeyPressed(8)) {
            actionTarget--;
            if (actionTarget < 0) {
                actionTarget = heroes.length - 1;
            }
            while (heroes[actionTarget] == null) {
                actionTarget--;
                if (actionTarget < 0) {
                    actionTarget = heroes.length - 1;
                }
            }
        }
        if (Input.isKeyPressed(2) || Input.isKeyPressed(4)) {
            actionTarget++;
            if (actionTarget > heroes.length - 1) {
                actionTarget = 0;
            }
            while (heroes[actionTarget] == null) {
                actionTarget++;
                if (actionTarget > heroes.length - 1) {
                    actionTarget = 0;
                }
            }
        }
        if (Input.isKeyPressed(20480)) {
            applyState((byte) 26);
        }
        if (Input.isKeyPressed(8192)) {
            battleState = 2;
        }
    }

    private static void handleMenuInput() {
        if ((battleFlags & 1) != 0) {
            if ((heroes[activeIndex].statusFlags & 16) != 0) {
                applyState((byte) 26);
                return;
            }
            if (Input.isKeyPressed(1) || Input.isKeyPressed(8)) {
                animFrameA--;
                if (animFrameA < 0) {
                    animFrameA = enemies.length - 1;
                }
                while (enemies[animFrameA] == null) {
                    animFrameA--;
                    if (animFrameA < 0) {
                        animFrameA = enemies.length - 1;
                    }
                }
            }
            if (Input.isKeyPressed(2) || Input.isKeyPressed(4)) {
                animFrameA++;
                if (animFrameA > enemies.length - 1) {
                    animFrameA = 0;
                }
                selectNextEnemy();
            }
            if (Input.isKeyPressed(20480)) {
                applyState((byte) 26);
            }
            if (Input.isKeyPressed(8192)) {
                battleState = 2;
            }
        } else {
            applyState((byte) 26);
        }
    }

    private static void awardBattleRewards() {
        scoreCount *= CharacterData.party[0].stats[21];
        expGained *= CharacterData.party[0].stats[20];
        Hero.money += scoreCount;
        if (Hero.money > 999999) {
            Hero.money = 999999;
        }
        if (scoreCount > 0) {
            infoStrings.addElement(new String("获得金钱："));
            infoStrings.addElement(new String(""));
            infoStrings.addElement(String.valueOf(scoreCount));
        }
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i] != null && heroes[i].stats[1] > 0) {
                heroes[i].experience += expGained;
            }
        }
        infoStrings.addElement(new String("获得经验："));
        infoStrings.addElement(new String(""));
        infoStrings.addElement(String.valueOf(expGained));
    }
}
