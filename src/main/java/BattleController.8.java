import javax.microedition.lcdui.Image;

/**
 * Battle logic: skill lookups, status effects and magic damage dealt to enemies.
 */
public final class BattleController {

    private static Enemy[] enemies = null;

    private static Hero[] heroes = null;

    private static byte battleState = 0;

    private static boolean paused = false;

    private static byte mode = 0;

    private static int activeIndex = 0;

    private static int animFrameA = 0;

    private static short[][] skillIds = null;

    private static int skillSlot = 0;

    private static short actionCode = 0;

    // x/y pairs of the enemy slots on screen
    private static int[] enemyPositions = { 97, 129, 69, 151, 38, 175 };

    private static int battleFlags = 0;

    private static Image battleImage = null;

    public static boolean active = false;

    public static int turnCount = 0;

    public static int[] stageIds = { -1, 0, -1 };

    private static short[][] baseHeroStats = null;

    private static short[][] baseEnemyStats = null;

    private static void trySleep(int enemyIndex, int chance) {
        // find the table row of the skill currently selected by the active hero
        int row = 0;
        for (int i = 0; i < GameData.monsterData[stageIds[activeIndex]].length; i++) {
            if (GameData.monsterData[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                row = i;
                break;
            }
        }
        final short divisor = GameData.monsterData[stageIds[activeIndex]][row][14];
        if ((battleFlags & 2) != 0) {
            if (Network.Connection.resolve(Network.localState, Network.Connection.peerState()) != 0) {
                if (Randomizer.randomInt(100) < chance / divisor) {
                    enemies[enemyIndex].statusFlags = 0;
                    enemies[enemyIndex].statusFlags |= 0x80;
                    enemies[enemyIndex].sleepTimer = 0;
                    System.out.println(new StringBuffer().append("DEBUG >>\u3000script")
                            .append(" fight:").append(enemyIndex)
                            .append("\u53f7\u654c\u4eba \u8fdb\u5165\u660f\u7761").toString());
                }
            }
            if (!Network.Connection.isSynced()) {
                return;
            }
        } else {
            if (Randomizer.randomInt(100) < chance) {
                enemies[enemyIndex].statusFlags = 0;
                enemies[enemyIndex].statusFlags |= 0x80;
                enemies[enemyIndex].sleepTimer = 0;
                System.out.println(new StringBuffer().append("DEBUG >>\u3000script")
                        .append(" fight:").append(enemyIndex).append("\u53f7\u654c\u4eba \u8fdb\u5165\u660f\u7761")
                        .toString());
            }
        }
        applyState((byte) 12);
    }

    private static void trySilence(int enemyIndex, int chance) {
        int row = 0;
        for (int i = 0; i < GameData.monsterData[stageIds[activeIndex]].length; i++) {
            if (GameData.monsterData[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                row = i;
                break;
            }
        }
        final short divisor = GameData.monsterData[stageIds[activeIndex]][row][14];
        if ((battleFlags & 2) != 0) {
            if (Network.Connection.resolve(Network.localState, Network.Connection.peerState()) == 0) {
                if (Randomizer.randomInt(100) < chance / divisor) {
                    if ((enemies[enemyIndex].statusFlags & 8) == 0) {
                        enemies[enemyIndex].statusFlags = 0;
                        enemies[enemyIndex].statusFlags |= 8;
                        enemies[enemyIndex].confusionTimer = 0;
                        System.out.println(new StringBuffer().append("DEBUG >>\u3000script")
                                .append(" fight:").append(enemyIndex)
                                .append("\u53f7\u654c\u4eba\u53d7\u5230\u6c89\u9ed8").toString());
                    } else {
                        System.out.println(new StringBuffer().append("DEBUG >>\u3000script")
                                .append(" fight:").append(enemyIndex)
                                .append("\u53f7\u654c\u4eba\u5df2\u7ecf\u53d7\u5230\u6c89\u9ed8").toString());
                    }
                }
            }
            if (!Network.Connection.isSynced()) {
                return;
            }
        } else {
            if (Randomizer.randomInt(100) < chance) {
                if ((enemies[enemyIndex].statusFlags & 8) == 0) {
                    enemies[enemyIndex].statusFlags = 0;
                    (enemies[enemyIndex]).statusFlags |= 8;
                    enemies[enemyIndex].confusionTimer = 0;
                    System.out.println(new StringBuffer().append("DEBUG >>\u3000script")
                            .append(" fight:").append(enemyIndex)
                            .append("\u53f7\u654c\u4eba\u53d7\u5230\u6c89\u9ed8").toString());
                } else {
                    System.out.println(new StringBuffer().append("DEBUG >>\u3000script")
                            .append(" fight:").append(enemyIndex)
                            .append("\u53f7\u654c\u4eba\u5df2\u7ecf\u53d7\u5230\u6c89\u9ed8").toString());
                }
            }
        }
        applyState((byte) 12);
    }

    private static void reduceSpeed(int enemyIndex, int amount) {
        int row = 0;
        for (int i = 0; i < GameData.monsterData[stageIds[activeIndex]].length; i++) {
            if (GameData.monsterData[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                row = i;
                break;
            }
        }
        short divisor = GameData.monsterData[stageIds[activeIndex]][row][14];
        if ((battleFlags & 2) != 0) {
            if (Network.Connection.resolve(Network.localState, Network.Connection.peerState()) != 0) {
                if ((enemies[enemyIndex].statusFlags & 1024) == 0) {
                    enemies[enemyIndex].stats[3] -= amount / divisor;
                    enemies[enemyIndex].statusFlags |= 1024;
                    System.out.println(new StringBuffer()
                            .append("DEBUG >>\u3000script fight use magic:").append(enemyIndex)
                            .append("\u53f7\u654c\u5175\u51cf\u901f\u5ea6\uff1a").append(amount).toString());
                } else {
                    System.out.println(new StringBuffer()
                            .append("DEBUG >>\u3000script fight use magic:").append(enemyIndex)
                            .append("\u53f7\u654c\u5175\u5df2\u7ecf\u53d7\u5230\u4e86\u51cf\u901f\u7684\u6548\u679c")
                            .toString());
                }
            }
            if (!Network.Connection.isSynced()) {
                return;
            }
        } else {
            if ((enemies[enemyIndex].statusFlags & 1024) == 0) {
                enemies[enemyIndex].stats[3] -= amount / divisor;
                enemies[enemyIndex].statusFlags |= 1024;
                System.out.println(new StringBuffer()
                        .append("DEBUG >>\u3000script fight use magic:").append(enemyIndex)
                        .append("\u53f7\u654c\u5175\u51cf\u901f\u5ea6\uff1a").append(amount).toString());
            } else {
                System.out.println(new StringBuffer()
                        .append("DEBUG >>\u3000script fight use magic:").append(enemyIndex)
                        .append("\u53f7\u654c\u5175\u5df2\u7ecf\u53d7\u5230\u4e86\u51cf\u901f\u7684\u6548\u679c")
                        .toString());
            }
        }
        applyState((byte) 12);
    }

    private static void reduceDefense(int enemyIndex, int amount) {
        int row = 0;
        for (int i = 0; i < GameData.monsterData[stageIds[activeIndex]].length; i++) {
            if (GameData.monsterData[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                row = i;
                break;
            }
        }
        short divisor = GameData.monsterData[stageIds[activeIndex]][row][14];
        if ((battleFlags & 2) != 0) {
            if (Network.Connection.resolve(Network.localState, Network.Connection.peerState()) != 0) {
                if ((enemies[enemyIndex].statusFlags & 512) == 0) {
                    enemies[enemyIndex].stats[5] -= amount / divisor;
                    enemies[enemyIndex].statusFlags |= 512;
                    System.out.println(new StringBuffer()
                            .append("DEBUG >>\u3000script fight use magic:").append(enemyIndex)
                            .append("\u53f7\u654c\u5175\u51cf\u9632\uff1a").append(amount).toString());
                } else {
                    System.out.println(new StringBuffer()
                            .append("DEBUG >>\u3000script fight use magic:").append(enemyIndex)
                            .append("\u53f7\u654c\u5175\u5df2\u7ecf\u53d7\u5230\u4e86\u51cf\u9632\u7684\u6548\u679c")
                            .toString());
                }
            }
            if (!Network.Connection.isSynced()) {
                return;
            }
        } else {
            if ((enemies[enemyIndex].statusFlags & 512) == 0) {
                enemies[enemyIndex].stats[5] -= amount / divisor;
                enemies[enemyIndex].statusFlags |= 512;
                System.out.println(new StringBuffer()
                        .append("DEBUG >>\u3000script fight use magic:").append(enemyIndex)
                        .append("\u53f7\u654c\u5175\u51cf\u9632\uff1a").append(amount).toString());
            } else {
                System.out.println(new StringBuffer()
                        .append("DEBUG >>\u3000script fight use magic:").append(enemyIndex)
                        .append("\u53f7\u654c\u5175\u5df2\u7ecf\u53d7\u5230\u4e86\u51cf\u9632\u7684\u6548\u679c")
                        .toString());
            }
        }
        applyState((byte) 12);
    }

    private static void castMagicAttack() {
        int row = 0;
        for (int i = 0; i < GameData.monsterData[stageIds[activeIndex]].length; i++) {
            if (GameData.monsterData[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                row = i;
                break;
            }
        }
        switch (GameData.monsterData[stageIds[activeIndex]][row][1]) {
        case 4:
            int targetIndex = animFrameA;
            int j = 0;
            for (int i = 0; i < GameData.monsterData[stageIds[activeIndex]].length; i++) {
                if (GameData.monsterData[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                    j = i;
                    break;
                }
            }
            short divisor = GameData.monsterData[stageIds[activeIndex]][j][14];
            int damage = 0;
            int hpLoss = 0;
            if ((battleFlags & 2) != 0) {
                if (Network.Connection.resolve(Network.localState, Network.Connection.peerState()) != 0) {
                    if (enemies[targetIndex] != null) {
                        int casterIdx = activeIndex;
                        int enemyIndex = animFrameA;
                        int dmg = 0;
                        int diff = 0;
                        int coef = 0;
                        int levelFactor = 0;
                        float factorA = 0.0F;
                        float factorB = 0.0F;
                        int finalDamage = 0;
                        int col = 0;
                        for (int i = 0; i < GameData.monsterData[stageIds[casterIdx]].length; i++) {
                            if (GameData.monsterData[stageIds[casterIdx]][i][0] == skillIds[casterIdx][skillSlot]) {
                                col = i;
                                break;
                            }
                        }
                        final short skillLevel = GameData.monsterData[stageIds[casterIdx]][col][6];
                        final short casterAttack = heroes[casterIdx].stats[4];
                        final short targetDefense = enemies[enemyIndex].stats[5];
                        int critDamage;
                        if (casterAttack - targetDefense < 1) {
                            critDamage = 1;
                        } else {
                            float elementMul;
                            if (heroes[casterIdx].stats[0] > enemies[enemyIndex].stats[0]) {
                                elementMul = 1.2F;
                            } else if (heroes[casterIdx].stats[0] == enemies[enemyIndex].stats[0]) {
                                elementMul = 1.0F;
                            } else {
                                elementMul = 0.7F;
                            }
                            float randomMul = (Randomizer.randomInt(6) + 8) / 10.0F;
                            int critMul;
                            if (Randomizer.randomInt(100) < heroes[casterIdx].stats[8]) {
                                critMul = 2;
                            } else {
                                critMul = 1;
                            }
                            switch (skillIds[casterIdx][skillSlot]) {
                            case 0:
                                System.out.println("DEBUG >>\u3000script fight \u4f7f\u7528\u9b54\u6cd5:  \u5bd2\u51b0\u523a\uff01");
                                dmg = (int) ((casterAttack - targetDefense) * (2.2F + (skillLevel - 1) * 0.3F)
                                        * elementMul * randomMul * critMul);
                                break;
                            case 3:
                                System.out.println("DEBUG >>\u3000script fight \u4f7f\u7528\u9b54\u6cd5:  \u6276\u6447\u4e4b\u4e0a\uff01");
                                dmg = (int) ((casterAttack - targetDefense) * (3.5F + (skillLevel - 1) * 0.5F)
                                        * elementMul * randomMul * critMul);
                                if ((enemies[targetIndex].statusFlags & 2) == 0) {
                                    if (Randomizer.randomInt(100) < 30) {
                                        enemies[targetIndex].statusFlags = 0;
                                        (enemies[targetIndex]).statusFlags |= 2;
                                        enemies[targetIndex].poisonTimer = 0;
                                        System.out
                                                .println(new StringBuffer()
                                                        .append("DEBUG >>\u3000script fight:")
                                                        .append(enemyIndex)
                                                        .append("\u53f7\u654c\u4eba\u53d7\u5230\u4e2d\u6bd2\uff01\uff01\uff01\uff01")
                                                        .toString());
                                    }
                                }
                                break;
                            case 6:
                                System.out.println("DEBUG >>\u3000script fight \u4f7f\u7528\u9b54\u6cd5:  \u5343\u91cc\u51b0\u5c01\uff01");
                                dmg = (int) ((casterAttack - targetDefense) * (4 + (skillLevel - 1)) * elementMul
                                        * randomMul * critMul);
                                break;
                            case 12:
                                System.out.println("DEBUG >>\u3000script fight \u4f7f\u7528\u9b54\u6cd5:  \u79bb\u706b\u51b3\uff01");
                                dmg = (int) ((casterAttack - targetDefense) * (2.3F + (skillLevel - 1) * 0.3F)
                                        * elementMul * randomMul * critMul);
                                break;
                            case 13:
                                System.out.println("DEBUG >>\u3000script fight \u4f7f\u7528\u9b54\u6cd5:  \u4e09\u6627\u771f\u706b\uff01");
                                dmg = (int) ((casterAttack - targetDefense) * (3.2F + (skillLevel - 1) * 0.5F)
                                        * elementMul * randomMul * critMul);
                                if ((enemies[enemyIndex].statusFlags & 32) == 0) {
                                    if (Randomizer.randomInt(100) < 30) {
                                        enemies[enemyIndex].statusFlags = 0;
                                        enemies[enemyIndex].statusFlags |= 32;
                                        enemies[enemyIndex].poisonTimer = 0;
                                        System.out
                                                .println(new StringBuffer()
                                                        .append("DEBUG >>\u3000script fight:")
                                                        .append(enemyIndex)
                                                        .append("\u53f7\u654c\u4eba\u53d7\u5230\u707c\u70e7\uff01\uff01\uff01\uff01")
                                                        .toString());
                                    }
                                }
                                break;
                            case 17:
                                System.out.println("DEBUG >>\u3000script fight \u4f7f\u7528\u7edd\u6280:  \u4e07\u7bad\u7a7f\u5fc3\uff01");
                                dmg = (int) ((casterAttack * 6 - targetDefense) * elementMul * randomMul
                                        * critMul);
                                break;
                            default:
                                break;
                            }
                            critDamage = dmg;
                        }
                        damage = critDamage;
                        hpLoss = damage / divisor;
                        enemies[targetIndex].counters[7] = 3;
                        actionCode = 3;
                        enemies[targetIndex].setState(actionCode);
                        enemies[targetIndex].hitFlag = 0;
                        enemies[targetIndex].stats[1] -= hpLoss;
                    }
                    if (enemies[targetIndex] != null) {
                        queueFloatText(new Integer(hpLoss), new Integer(0),
                                new Integer(enemyPositions[targetIndex * 2] - 60),
                                new Integer(enemyPositions[(targetIndex * 2) + 1] - 30));
                        System.out.println(new StringBuffer().append("DEBUG >>\u3000script")
                                .append(" fight:").append(targetIndex).append("\u53f7\u654c\u4eba\u51cf\u8840")
                                .append(hpLoss).toString());
                    }
                }
                if (Network.Connection.isSynced()) {
                    applyState((byte) 12);
                    return;
                }
                break;
            }
            if ((heroes[activeIndex].statusFlags & 1) == 0) {
                if (enemies[targetIndex] != null) {
                    short[] stats = enemies[targetIndex].stats;
                    stats[1] = (short) (stats[1] - hpLoss);
                }
            }
            if (enemies[targetIndex] != null) {
                queueFloatText(new Integer(0), new Integer(0),
                        new Integer(enemyPositions[targetIndex * 2] - 60),
                        new Integer(enemyPositions[(targetIndex * 2) + 1] - 30));
                System.out.println(new StringBuffer().append("DEBUG >>\u3000script")
                        .append(" fight:").append(targetIndex).append("\u53f7\u654c\u4eba\u6389\u8840\uff1a")
                        .append(hpLoss).toString());
            }
            heroes[activeIndex].counters[7] = 5;
            heroes[activeIndex].setState(heroes[activeIndex].counters[7]);
            applyState((byte) 12);
            break;
        default:
            break;
        }
    }

    private static void applyMagicEffects() {
        int row = 0;
        for (int i = 0; i < GameData.monsterData[stageIds[activeIndex]].length; i++) {
            if (GameData.monsterData[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                row = i;
                break;
            }
        }
        // primary effect of the skill
        switch (GameData.monsterData[stageIds[activeIndex]][row][1]) {
        case 4:
            int j = 0;
            for (int i = 0; i < GameData.monsterData[stageIds[activeIndex]].length; i++) {
                if (GameData.monsterData[stageIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                    j = i;
                    break;
                }
            }
            short divisor = GameData.monsterData[stageIds[activeIndex]][j][14];
            int damage = 0;
            int hpLoss = 0;
            if ((battleFlags & 2) != 0) {
                if (Network.Connection.resolve(Network.localState, Network.Connection.peerState()) != 0) {
                    for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                        if (enemies[enemyIdx] != null) {
                            damage = computeSpellDamage(activeIndex, enemyIdx);
                            hpLoss = damage / divisor;
                            enemies[enemyIdx].counters[7] = 3;
                            actionCode = 3;
                            enemies[enemyIdx].setState(actionCode);
                            enemies[enemyIdx].hitFlag = 0;
                            enemies[enemyIdx].stats[1] -= hpLoss;
                            queueFloatText(new Integer(hpLoss), new Integer(0),
                                    new Integer(enemyPositions[enemyIdx * 2] - 60),
                                    new Integer(enemyPositions[(enemyIdx * 2) + 1] - 30));
                            System.out.println(new StringBuffer().append("DEBUG >>\u3000script")
                                    .append(" fight:").append(enemyIdx).append("\u53f7\u654c\u4eba\u51cf\u8840")
                                    .append(hpLoss).toString());
                        }
                    }
                }
                if (Network.Connection.isSynced()) {
                    applyState((byte) 12);
                }
                break;
            }
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    damage = computeSpellDamage(activeIndex, enemyIdx);
                    hpLoss = damage;
                    enemies[enemyIdx].stats[1] -= hpLoss;
                }
                queueFloatText(new Integer(hpLoss), new Integer(0),
                        new Integer(enemyPositions[(enemyIdx * 2)]),
                        new Integer(enemyPositions[(enemyIdx * 2) + 1] - 30));
                System.out.println(new StringBuffer().append("DEBUG >>\u3000script")
                        .append(" fight:").append(enemyIdx).append("\u53f7\u654c\u4eba\u6389\u8840\uff1a")
                        .append(hpLoss).toString());
            }
            heroes[activeIndex].counters[7] = 5;
            heroes[activeIndex].setState(heroes[activeIndex].counters[7]);
            applyState((byte) 12);
            break;
        case 5:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    applyAttackDebuff(enemyIdx,
                            GameData.monsterData[stageIds[activeIndex]][row][2]);
                }
            }
            break;
        case 6:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    reduceDefense(enemyIdx,
                            GameData.monsterData[stageIds[activeIndex]][row][2]);
                }
            }
            break;
        case 7:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    reduceSpeed(enemyIdx,
                            GameData.monsterData[stageIds[activeIndex]][row][4]);
                }
            }
            break;
        case 14:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    applyPoison(enemyIdx,
                            GameData.monsterData[stageIds[activeIndex]][row][2]);
                }
            }
            break;
        case 15:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    trySilence(enemyIdx,
                            GameData.monsterData[stageIds[activeIndex]][row][2]);
                }
            }
            break;
        case 19:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    applyFireBurn(enemyIdx,
                            GameData.monsterData[stageIds[activeIndex]][row][2]);
                }
            }
            break;
        case 20:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    applyIceDebuff(enemyIdx,
                            GameData.monsterData[stageIds[activeIndex]][row][2]);
                }
            }
            break;
        case 21:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    trySleep(enemyIdx,
                            GameData.monsterData[stageIds[activeIndex]][row][2]);
                }
            }
            break;
        default:
            break;
        }
        // secondary effect of the skill
        switch (GameData.monsterData[stageIds[activeIndex]][row][3]) {
        case 4:
            break;
        case 5:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    applyAttackDebuff(enemyIdx,
                            GameData.monsterData[stageIds[activeIndex]][row][4]);
                }
            }
            break;
        case 6:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    reduceDefense(enemyIdx,
                            GameData.monsterData[stageIds[activeIndex]][row][4]);
                }
            }
            break;
        case 7:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    reduceSpeed(enemyIdx,
                            GameData.monsterData[stageIds[activeIndex]][row][4]);
                }
            }
            break;
        case 14:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    applyPoison(enemyIdx,
                            GameData.monsterData[stageIds[activeIndex]][row][4]);
                }
            }
            break;
        case 15:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    trySilence(enemyIdx,
                            GameData.monsterData[stageIds[activeIndex]][row][4]);
                }
            }
            break;
        case 19:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    applyFireBurn(enemyIdx,
                            GameData.monsterData[stageIds[activeIndex]][row][4]);
                }
            }
            break;
        case 20:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    applyIceDebuff(enemyIdx,
                            GameData.monsterData[stageIds[activeIndex]][row][4]);
                }
            }
            break;
        case 21:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    trySleep(enemyIdx,
                            GameData.monsterData[stageIds[activeIndex]][row][4]);
                }
            }
            break;
        default:
            break;
        }
    }

}
