public final class BattleController {
    private static EnemyUnit[] enemies = null;
    private static HeroUnit[] heroes = null;
    private static byte battleState = 0;
    private static int actionType = 0;
    private static int currentHero = 0;
    private static int heroCount = 0;
    private static int roundCount = 0;
    private static int playerCount = 0;
    private static int targetIndex = 0;
    private static int heroIndex = 0;
    private static short[] enemyIds = null;
    private static short[][] heroSkills = null;
    private static int skillCursor = 0;
    private static short[] itemList = null;
    private static int itemCursor = 0;
    private static short currAction = 0;
    private static int[] heroPositions = {206, 173, 175, 204, 148, 222};
    private static int battleFlags = 0;
    public static boolean finished = false;
    public static int resultCode = 0;
    public static int[] heroClasses = {-1, 0, -1};
    private static int stepRate = 0;
    private static int xPosOrTime = 0;
    private static int yPosOrSpeedY = 0;
    private static int rotAngle = 0;
    private static int rotStep = 0;
    private static int lastSelected = -1;
    private static byte hitCounter = 0;
    private static int totalHp = 0;
    private static boolean autoMode = false;

    private static boolean stepWipe() {
        switch (lastSelected) {
            case 0:
                xPosOrTime -= stepRate;
                if (xPosOrTime < 0) {
                    System.out.println("\u4ece\u4e2d\u95f4\u5411\u5de6\u53f3\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 1:
                yPosOrSpeedY -= stepRate;
                if (yPosOrSpeedY < 0) {
                    System.out.println("\u4ece\u4e2d\u95f4\u5411\u4e0a\u4e0b\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 2:
                xPosOrTime += stepRate;
                yPosOrSpeedY += stepRate;
                if (yPosOrSpeedY > 160) {
                    System.out.println("\u5de6\u8fb9\u659c\u89d2\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 3:
                xPosOrTime -= stepRate;
                yPosOrSpeedY += stepRate;
                if (yPosOrSpeedY > 160) {
                    System.out.println("\u53f3\u8fb9\u659c\u89d2\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 4:
                xPosOrTime += stepRate;
                yPosOrSpeedY += stepRate;
                if (yPosOrSpeedY > 160) {
                    System.out.println("\u534a\u5f84\u9010\u6e10\u589e\u5927\u5706\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 5:
                if (xPosOrTime > 0) {
                    xPosOrTime -= stepRate;
                } else {
                    yPosOrSpeedY -= stepRate;
                    if (yPosOrSpeedY < 0) {
                        System.out.println("\u4e0a\u4e2d\u95f4\u5411\u4e24\u8fb9\u62c9\u5e55\u7ed3\u675f");
                        return true;
                    }
                }
                break;

            case 6:
                xPosOrTime -= stepRate * 3;
                yPosOrSpeedY -= stepRate << 2;
                if (yPosOrSpeedY < -160) {
                    System.out.println("\u83f1\u5f62\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 7:
                yPosOrSpeedY -= stepRate;
                rotAngle += rotStep;
                if (yPosOrSpeedY < 0) {
                    System.out.println("\u65cb\u8f6c\u77e9\u5f62\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 8:
                yPosOrSpeedY -= stepRate;
                if (yPosOrSpeedY < 0) {
                    System.out.println("\u8fb9\u957f\u9010\u6e10\u589e\u5927\u4e09\u89d2\u5f62\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 9:
                xPosOrTime -= stepRate;
                yPosOrSpeedY -= stepRate;
                if (yPosOrSpeedY < 0) {
                    System.out.println("\u8fb9\u957f\u9010\u6e10\u589e\u5927\u77e9\u5f62\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 10:
                yPosOrSpeedY -= stepRate;
                if (yPosOrSpeedY < -60) {
                    System.out.println("\u6b63\u516d\u8fb9\u5f62\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 11:
                yPosOrSpeedY -= stepRate;
                rotAngle += rotStep;
                if (yPosOrSpeedY < -120) {
                    System.out.println("\u65cb\u8f6c\u4e09\u89d2\u5f62\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 12:
                xPosOrTime -= stepRate;
                if (xPosOrTime < 0) {
                    System.out.println("\u5de6\u8fb9\u767e\u53f6\u7a97\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 13:
                xPosOrTime += stepRate;
                if (xPosOrTime > 20) {
                    System.out.println("\u53f3\u8fb9\u767e\u53f6\u7a97\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 14:
                yPosOrSpeedY -= stepRate;
                if (yPosOrSpeedY < 0) {
                    System.out.println("\u4e0a\u8fb9\u767e\u53f6\u7a97\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 15:
                yPosOrSpeedY += stepRate;
                if (yPosOrSpeedY > 20) {
                    System.out.println("\u4e0b\u8fb9\u767e\u53f6\u7a97\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 16:
                xPosOrTime += stepRate;
                if (xPosOrTime > 40) {
                    System.out.println("");
                    return true;
                }
                break;

            case 17:
                xPosOrTime -= stepRate;
                if (xPosOrTime < -20) {
                    System.out.println("");
                    return true;
                }
                break;

            case 18:
                yPosOrSpeedY += stepRate;
                if (yPosOrSpeedY > 40) {
                    System.out.println("");
                    return true;
                }
                break;

            case 19:
                yPosOrSpeedY -= stepRate;
                if (yPosOrSpeedY < -20) {
                    System.out.println("");
                    return true;
                }
                break;

            case 20:
                yPosOrSpeedY -= stepRate;
                xPosOrTime -= stepRate;
                if (yPosOrSpeedY < -20) {
                    System.out.println("");
                    return true;
                }
                break;

            case 21:
                xPosOrTime -= stepRate;
                if (xPosOrTime < 0) {
                    System.out.println("");
                    return true;
                }
                break;

            case 22:
                xPosOrTime += stepRate;
                if (xPosOrTime > 40) {
                    System.out.println("");
                    return true;
                }
                break;

            case 23:
                yPosOrSpeedY -= stepRate;
                if (yPosOrSpeedY < 0) {
                    System.out.println("");
                    return true;
                }
                break;

            case 24:
                yPosOrSpeedY += stepRate;
                if (yPosOrSpeedY > 40) {
                    System.out.println("");
                    return true;
                }
                break;

            case 25:
                yPosOrSpeedY += stepRate;
                xPosOrTime += stepRate;
                if (yPosOrSpeedY > 20) {
                    System.out.println("");
                    return true;
                }
                break;

            case 50:
                yPosOrSpeedY -= stepRate;
                if (yPosOrSpeedY < 0) {
                    System.out.println("\u4e94\u89d2\u661f\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;
        }
        return false;
    }

    // Once the wipe has finished, move on to the state that fits the chosen action.
    private static void advanceWipe() {
        if (stepWipe()) {
            if (autoMode) {
                applyState((byte) 57);
                return;
            }
            switch (actionType) {
                case 1:
                case 6:
                    applyState((byte) 4);
                    return;

                case 2: {
                    int row = 0;
                    for (int i = 0; i < DataTables.skills[heroClasses[currentHero]].length; i++) {
                        if (DataTables.skills[heroClasses[currentHero]][i][0] == heroSkills[currentHero][skillCursor]) {
                            row = i;
                            break;
                        }
                    }
                    switch (DataTables.skills[heroClasses[currentHero]][row][1]) {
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
                            applyState((byte) 51);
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
                            applyState((byte) 4);
                            break;
                    }
                    break;
                }

                case 3: {
                    switch (DataTables.items[itemList[itemCursor]][3]) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 16:
                        case 17:
                            applyState((byte) 51);
                            break;

                        case 6:
                        case 13:
                        case 14:
                        case 15:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                            applyState((byte) 4);
                            break;
                    }
                    return;
                }
            }
        }
    }

    private static void pickRandomHero() {
        heroIndex = VisualEffects.randomInt(enemies.length);
        while (enemies[heroIndex] == null) {
            heroIndex++;
            if (heroIndex > enemies.length - 1) {
                heroIndex = 0;
            }
        }
    }

    private static void clampHp() {
        for (int i = 0; i < heroes.length; i++) {
            if (enemies[i] == null)
                continue;
            enemies[i].stats[1] = (short) enemies[i].stats[1];
            if (enemies[i].stats[1] > enemies[i].stats[2]) {
                enemies[i].stats[1] = enemies[i].stats[2];
            }
        }
    }

    private static void checkBattleState() {
        try {
            hitCounter++;
            totalHp = 0;
            for (int i = 0; i < heroes.length; i++) {
                if (heroes[i] == null)
                    continue;
                totalHp += heroes[i].stats[1];

                if (heroes[i].stats[1] > 0) {
                    if (hitCounter > 5) {
                        hitCounter = 0;

                        applyState((byte) 11);
                        return;
                    }
                }
            }

            if (totalHp <= 0) {

                applyState((byte) 23);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void applyStatusEffect(int targetIdx, int effectType, int chance) {
        int bossSpell = enemies[heroCount].getAttributes()[14];

        if ((battleFlags & 2) != 0) {
            int myConnecting = BitUtil.Connection.check(BitUtil.connectionKey, BitUtil.Connection.current());
            if (myConnecting != 0) {
                if (VisualEffects.randomInt(100) < chance / bossSpell) {
                    switch (effectType) {
                        case 14:
                            heroes[targetIdx].flags = 0;
                            heroes[targetIdx].flags |= 2;
                            System.out.println("DEBUG >>　script fight:" + targetIdx + "号主角中毒");
                            break;

                        case 15:
                            heroes[targetIdx].flags = 0;
                            heroes[targetIdx].flags |= 8;
                            heroes[targetIdx].stunTimer = 0;
                            System.out.println("DEBUG >>　script fight:" + targetIdx + "号主角被沉默");
                            break;

                        case 19:
                            heroes[targetIdx].flags = 0;
                            heroes[targetIdx].flags |= 0x20;
                            heroes[targetIdx].burnTimer = 0;
                            System.out.println("DEBUG >>　script fight:" + targetIdx + "号主角被灼烧");
                            break;

                        case 20:
                            heroes[targetIdx].flags = 0;
                            heroes[targetIdx].flags |= 0x40;
                            heroes[targetIdx].freezeTimer = 0;
                            System.out.println("DEBUG >>　script fight:" + targetIdx + "号主角被冰冻");
                            break;

                        case 21:
                            heroes[targetIdx].flags = 0;
                            heroes[targetIdx].flags |= 0x80;
                            System.out.println("DEBUG >>　script fight:" + targetIdx + "号主角被昏睡");
                            break;
                    }
                    return;
                }
            }
        } else if (VisualEffects.randomInt(100) < chance) {
            switch (effectType) {
                case 14:
                    heroes[targetIdx].flags = 0;
                    heroes[targetIdx].flags |= 2;
                    System.out.println("DEBUG >>　script fight:" + targetIdx + "号主角中毒");
                    break;

                case 15:
                    heroes[targetIdx].flags = 0;
                    heroes[targetIdx].flags |= 8;
                    heroes[targetIdx].stunTimer = 0;
                    System.out.println("DEBUG >>　script fight:" + targetIdx + "号主角被沉默");
                    break;

                case 19:
                    heroes[targetIdx].flags = 0;
                    heroes[targetIdx].flags |= 0x20;
                    heroes[targetIdx].burnTimer = 0;
                    System.out.println("DEBUG >>　script fight:" + targetIdx + "号主角被灼烧");
                    break;

                case 20:
                    heroes[targetIdx].flags = 0;
                    heroes[targetIdx].flags |= 0x40;
                    heroes[targetIdx].freezeTimer = 0;
                    System.out.println("DEBUG >>　script fight:" + targetIdx + "号主角被冰冻");
                    break;

                case 21:
                    heroes[targetIdx].flags = 0;
                    heroes[targetIdx].flags |= 0x80;
                    System.out.println("DEBUG >>　script fight:" + targetIdx + "号主角被昏睡");
                    break;
            }
        }
    }

    private static void performAttacks() {
        switch (enemies[heroCount].getAttributes()[1]) {
            case 4:
                int bossSpell = enemies[heroCount].getAttributes()[14];
                if ((battleFlags & 2) != 0) {
                    int myConnecting = BitUtil.Connection.check(BitUtil.connectionKey, BitUtil.Connection.current());
                    if (myConnecting != 0) {
                        for (int i = 0; i < heroes.length; i++) {
                            // Spell damage against every hero, shared among the living enemies
                            int spellDmg = 0;
                            int aliveEnemies = 0;
                            short spellLevel = enemies[heroCount].getAttributes()[6];
                            int dmgE;
                            if (enemies[heroCount].stats[4] - heroes[i].stats[5] < 1) {
                                dmgE = 1;
                            } else {
                                float levelMult;
                                if (enemies[heroCount].stats[0] > heroes[i].stats[0]) {
                                    levelMult = 1.2F;
                                } else if (enemies[heroCount].stats[0] == heroes[i].stats[0]) {
                                    levelMult = 1.0F;
                                } else {
                                    levelMult = 0.7F;
                                }
                                float randomFactor = (VisualEffects.randomInt(6) + 8) / 10.0F;
                                int critMult;
                                if (VisualEffects.randomInt(100) < heroes[currentHero].stats[8]) {
                                    critMult = 2;
                                } else {
                                    critMult = 1;
                                }
                                for (int j = 0; j < heroes.length; j++) {
                                    if (enemies[j].stats[1] > 0) {
                                        aliveEnemies++;
                                    }
                                }
                                switch (enemies[heroCount].getAttributes()[0]) {
                                    case 2:
                                        spellDmg = (int) ((350 + (spellLevel - 1) * 150) * levelMult * randomFactor * critMult / aliveEnemies);
                                        if (spellDmg > 300) {
                                            spellDmg = 300;
                                        }
                                        if ((heroes[i].flags & 0x14) == 0 && VisualEffects.randomInt(100) < 15) {
                                            heroes[i].flags = 0;
                                            heroes[i].flags |= 0x14;
                                            heroes[i].freezeTimer = 0;
                                            System.out.println("DEBUG >>　script fight:" + i + "号主角受到冰冻效果");
                                        }
                                        break;

                                    case 5:
                                        spellDmg = (int) ((2800 + (spellLevel - 1) * 550) * levelMult * randomFactor * critMult / aliveEnemies);
                                        if (spellDmg > 1400) {
                                            spellDmg = 1400;
                                        }
                                        if ((heroes[i].flags & 0x40) == 0 && VisualEffects.randomInt(100) < 25) {
                                            heroes[i].flags = 0;
                                            heroes[i].flags |= 0x40;
                                            heroes[i].freezeTimer = 0;
                                            System.out.println("DEBUG >>　script fight:" + i + "号主角受到冰冻效果");
                                        }
                                        break;
                                }
                                dmgE = spellDmg;
                            }
                            System.out.println("DEBUG >>　script fight:" + heroCount + "号敌人进攻" + i + "号主角>>>>>>>>>>>>>>>>>>>>>>>>");
                            int dmgF = 0;
                            if (heroes[i] != null) {
                                dmgF = dmgE / bossSpell;
                                heroes[i].animState[7] = 12;
                                currAction = 12;
                                heroes[i].setAction(currAction);
                                heroes[i].stats[1] -= dmgF;
                            }
                            if ((heroes[i].flags & 0x80) != 0) {
                                heroes[i].flags &= -129;
                                System.out.println("DEBUG >>　script fight:" + playerCount + "号主角解除昏迷：");
                            }
                            if (heroes[i] != null) {
                                queueFloatText(new Integer(dmgF), new Integer(0), new Integer(heroPositions[i * 2]), new Integer(heroPositions[i * 2 + 1] - 30));
                                System.out.println("DEBUG >>　script fight:" + i + "号主角减血" + dmgF);
                            }
                            checkUnitDeath(i);
                        }
                    }
                    if (!BitUtil.Connection.isActive()) {
                        break;
                    }
                } else {
                    for (int i = 0; i < heroes.length; i++) {
                        int dmgE = attackBlocked(heroCount, i);
                        System.out.println("DEBUG >>　script fight:" + heroCount + "号敌人进攻" + i + "号主角>>>>>>>>>>>>>>>>>>>>>>>>");
                        int dmgF = 0;
                        if (heroes[i] != null) {
                            dmgF = dmgE;
                            heroes[i].animState[7] = 12;
                            currAction = 12;
                            heroes[i].setAction(currAction);
                            heroes[i].stats[1] -= dmgF;
                        }
                        if ((heroes[i].flags & 0x80) != 0) {
                            heroes[i].flags &= -129;
                            System.out.println("DEBUG >>　script fight:" + playerCount + "号主角解除昏迷：");
                        }
                        if (heroes[i] != null) {
                            queueFloatText(new Integer(dmgF), new Integer(0), new Integer(heroPositions[i * 2]), new Integer(heroPositions[i * 2 + 1] - 30));
                            System.out.println("DEBUG >>　script fight:" + i + "号主角减血" + dmgF);
                        }
                        checkUnitDeath(i);
                    }
                }
                applyState((byte) 7);
                break;

            default:
                break;
        }

        short effect = enemies[heroCount].getAttributes()[3];
        switch (effect) {
            case 14:
            case 15:
            case 19:
            case 20:
            case 21:
                for (int i = 0; i < heroes.length; i++) {
                    if (heroes[i] != null && heroes[i].stats[1] > 0) {
                        applyStatusEffect(i, effect, enemies[heroCount].getAttributes()[4]);
                    }
                }
                break;

            default:
                break;
        }
    }

    private static void checkUnitDeath(int idx) {
        if (heroes[idx].stats[1] <= 0) {
            heroes[idx].alive = 0;
            heroes[idx].stats[1] = 0;

            heroes[idx].animState[7] = 11;
            currAction = 11;
            heroes[idx].setAction(currAction);
            System.out.println("DEBUG >>　script fight:" + idx + "号主角死亡>>>>>>>>>>>>>>>>>>>>>>>>");
        } else {

            heroes[idx].animState[7] = 12;
            currAction = 12;
            heroes[idx].setAction(currAction);
            if (heroes[idx].stats[1] < heroes[idx].stats[2] / 10) {

                heroes[idx].animState[7] = 10;
                currAction = 10;
                heroes[idx].setAction(currAction);
            }
        }
    }

    private static int calcDamage(int side, int actorIdx, int targetIdx) {
        int result = 0;
        int atk = 0;
        int def = 0;
        int baseDamage = 0;
        int levelFactor = 0;
        float levelMult = 1.0F;
        float randomFactor = 0.0F;
        int critMult = 1;
        if (side == 0) {
            atk = heroes[actorIdx].stats[4];
            def = enemies[targetIdx].stats[5];
            if (heroes[actorIdx].stats[0] > enemies[targetIdx].stats[0]) {
                levelMult = 1.2F;
            } else if (heroes[actorIdx].stats[0] == enemies[targetIdx].stats[0]) {
                levelMult = 1.0F;
            } else {
                levelMult = 0.7F;
            }
            randomFactor = (float) (8 + VisualEffects.randomInt(6)) / 10.0F;
            if (VisualEffects.randomInt(100) < heroes[actorIdx].stats[8]) {
                critMult = 2;
            } else {
                critMult = 1;
            }
            baseDamage = (int) ((float) (atk - def) * 0.5F * levelMult * randomFactor * (float) critMult);
        } else {
            atk = enemies[actorIdx].stats[4];
            def = heroes[targetIdx].stats[5];
            if (enemies[actorIdx].stats[0] > heroes[targetIdx].stats[0]) {
                levelMult = 1.2F;
            } else if (enemies[actorIdx].stats[0] == heroes[targetIdx].stats[0]) {
                levelMult = 1.0F;
            } else {
                levelMult = 0.7F;
            }
            randomFactor = (float) (8 + VisualEffects.randomInt(6)) / 10.0F;
            if (VisualEffects.randomInt(100) < enemies[actorIdx].stats[8]) {
                critMult = 2;
            } else {
                critMult = 1;
            }
            baseDamage = (int) ((float) (atk - def) * 1.5F * levelMult * randomFactor * (float) critMult);
        }
        if (baseDamage < 1) {
            baseDamage = 1;
        }
        result = baseDamage;
        return result;
    }

    private static int calcHitRate(int side, int actorIdx, int targetIdx) {
        int avoidRate = 0;
        int hitRate = 0;
        if (side == 0) {
            hitRate = 100 - (enemies[targetIdx].stats[7] - heroes[actorIdx].stats[6]);
        } else {
            hitRate = 100 - (heroes[targetIdx].stats[7] - enemies[actorIdx].stats[6]);
        }
        if (hitRate < 10) {
            hitRate = 10;
        }
        return hitRate;
    }
}
