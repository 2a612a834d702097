import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class BattleController {
    private static Enemy[] enemies = null;
    private static Hero[] heroes = null;
    private static byte battleState = 0;
    private static int actionKind = 0;
    private static boolean paused = false;
    private static byte mode = 0;
    private static int activeIndex = 0;
    private static int activeHero = 0;
    private static int targetEnemy = 0;
    private static int targetHero = 0;
    private static int actionTarget = 0;
    private static int animFrame = 0;
    private static short[] currentSkills = null;
    private static short[][] skillIds = null;
    private static int skillSlot = 0;
    private static int cursorRow = 0;
    private static int listOffset = 0;
    private static int animFrameB = 0;
    private static int animFrameD = 0;
    private static int itemMenuIndex = 0;
    private static short[] scratchShorts = null;
    private static int animFrameA = 0;
    private static byte effectType = 0;
    private static short actionCode = 0;
    private static int[] enemyPositions = {97, 129, 69, 151, 38, 175};
    private static int[] heroPositions = {206, 173, 175, 204, 148, 222};
    private static int battleFlags = 0;
    private static short[] rewardItems = null;
    private static Image barImage = null;
    private static Image digitsImage = null;
    private static Image panelImage = null;
    public static boolean blocked = false;
    public static boolean active = false;
    public static int turnCount = 0;
    private static int pendingCount = 0;
    public static int battleBonus = 0;
    public static int battleResult = 0;
    public static int[] stageIds = {-1, 0, -1};
    private static short[][] enemyData = null;
    private static Image battleBackground = null;
    private static Sprite effectSprite = null;
    private static byte[] effectData = null;
    private static int offsetPx = 0;
    private static int scratchIndex = 0;
    private static int listRow = 0;
    private static int selectedIndex = -1;
    private static int victoryTimer = 0;
    private static int penalty = 0;
    private static int waitTimer = 0;
    private static int enemyActionType = 0;
    private static byte frameWait = 0;
    private static Vector deadEnemyLog = new Vector<>();
    private static Vector infoStrings = new Vector<>();
    private static boolean counterAttack = false;
    private static byte comboCount = 0;
    private static boolean rewardShown = false;
    public static boolean canFight = true;
    private static Sprite battleCursor = null;
    private static byte[] battleFrameMax = null;
    private static byte[] battleFrameIndex = null;
    private static byte shopState = 0;
    private static int itemCost = 0;
    private static int shopTimer = 0;
    private static String resultText = "";
    private static int readPos = 0;
    private static int dataLength = 0;
    private static int chunkIndex = 0;
    private static int idleCount = 0;
    private static Vector actionQueue = new Vector<>();

    public static void update() {
        try {
            switch (battleState) {
            case 1:
                // gauge mode: every unit fills its gauge by its speed each tick
                if ((battleFlags & 4) != 0) {
                    int acted = 0;
                    for (int index = 0; index < heroes.length; index++) {
                        if (heroes[index] != null && heroes[index].stats[1] > 0) {
                            heroes[index].gauge += heroes[index].stats[3];
                            if (heroes[index].gauge >= 100) {
                                if (heroes[index].info[0] == 0 && active) {
                                    pendingCount++;
                                    System.out.println("DEBUG >>　script fight：第"
                                            + pendingCount + "回合！");
                                    if (pendingCount >= turnCount) {
                                        System.out
                                                .println("DEBUG >>　script fight：回合到，战斗中断！");
                                        resetBattleState();
                                        releaseResources();
                                        Game.world.battleActive = false;
                                        Game.nextState = 4;
                                        acted = 1;
                                        break;
                                    }
                                }
                                heroes[index].gauge -= 100;
                                activeIndex = index;
                                expireHeroBuffs(index);
                                applyHeroStatusEffects(index);
                                if ((heroes[index].statusFlags & 0x80) == 0
                                        && (heroes[index].statusFlags & 0x40) == 0) {
                                    applyState((byte) 2);
                                }
                                acted = 1;
                                break;
                            }
                        }
                    }
                    if (acted == 0) {
                        for (int index = 0; index < enemies.length; index++) {
                            if (enemies[index] != null) {
                                enemies[index].gauge += enemies[index].stats[3];
                                if (enemies[index].gauge >= 100) {
                                    enemies[index].gauge -= 100;
                                    activeHero = index;
                                    applyEnemyStatusEffects(index);
                                    if ((enemies[index].statusFlags & 0x80) == 0
                                            && (enemies[index].statusFlags & 0x40) == 0) {
                                        applyState((byte) 24);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // jump every gauge forward so that the fullest one reaches 100
                    int highest = 0;
                    for (int index = 0; index < heroes.length; index++) {
                        if (heroes[index] != null && heroes[index].stats[1] > 0) {
                            highest = VisualEffects.max(highest, heroes[index].gauge);
                        }
                    }
                    for (int index = 0; index < enemies.length; index++) {
                        if (enemies[index] != null) {
                            highest = VisualEffects.max(highest, enemies[index].gauge);
                        }
                    }
                    for (int index = 0; index < heroes.length; index++) {
                        if (heroes[index] != null && heroes[index].stats[1] > 0) {
                            heroes[index].gauge += 100 - highest;
                        }
                    }
                    for (int index = 0; index < enemies.length; index++) {
                        if (enemies[index] != null) {
                            enemies[index].gauge += 100 - highest;
                        }
                    }

                    int acted = 0;
                    for (int index = 0; index < heroes.length; index++) {
                        if (heroes[index] != null && heroes[index].stats[1] > 0) {
                            if (heroes[index].gauge >= 100) {
                                heroes[index].gauge = 0;
                                activeIndex = index;
                                expireHeroBuffs(index);
                                applyHeroStatusEffects(index);
                                if ((heroes[index].statusFlags & 0x80) == 0
                                        && (heroes[index].statusFlags & 0x40) == 0) {
                                    applyState((byte) 2);
                                }
                                acted = 1;
                                break;
                            }
                        }
                    }
                    if (acted == 0) {
                        for (int index = 0; index < enemies.length; index++) {
                            if (enemies[index] != null) {
                                if (enemies[index].gauge >= 100) {
                                    enemies[index].gauge = 0;
                                    activeHero = index;
                                    applyEnemyStatusEffects(index);
                                    if ((enemies[index].statusFlags & 0x80) == 0
                                            && (enemies[index].statusFlags & 0x40) == 0) {
                                        applyState((byte) 24);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            case 2:
                idleCount++;
                if (idleCount > 3) {
                    idleCount = 3;
                }

                if ((battleFlags & 1) != 0) {
                    if (Input.isPressed(4) && (heroes[activeIndex].statusFlags & 8) == 0) {
                        actionKind = 2;
                        applyState((byte) 17);
                    }
                    if (Input.isPressed(2) && !Hero.storyLocked && !blocked) {
                        actionKind = 5;
                        applyState((byte) 15);
                    }
                    if (Input.isPressed(1)) {
                        actionKind = 3;
                        applyState((byte) 18);
                    }
                    if (Input.isPressed(8) && !Hero.storyLocked && !blocked) {
                        if (canFight) {
                            applyState((byte) 58);
                        } else {
                            Game.screenId = 6;
                            new ResultScreen(240, 320, Display.getDisplay(Game.midlet)
                                    .getCurrent(), Game.midlet, Game.canvas, Game.screenId);
                        }
                    }
                    if (Input.isPressed(20480)) {
                        actionKind = 1;
                        applyState((byte) 3);
                    }
                    if (Input.isPressed(2048)) {
                        applyState((byte) 56);
                    }
                } else {
                    actionKind = 1;
                    applyState((byte) 3);
                }
                break;
            case 3:
                handleMenuInput();
                break;
            case 4:
                switch (actionKind) {
                case 1:
                case 6:
                    if ((battleFlags & 2) != 0) {
                        if (heroes[activeIndex].isActionDone()) {
                            applyState((byte) 5);
                        }
                    } else {
                        applyState((byte) 5);
                    }
                    break;
                case 2:
                    applyState((byte) 5);
                    break;
                case 3:
                    applyState((byte) 5);
                    break;
                case 7:
                    if (heroes[activeIndex].isActionDone()) {
                        applyState((byte) 5);
                    }
                    break;
                default:
                    break;
                }
                break;
            case 5:
                updateBattleTurn();
                break;
            case 6:
                if ((battleFlags & 2) != 0) {
                    if (!heroes[activeIndex].isActionDone()) {
                        break;
                    }
                    frameWait++;
                    if (heroes[activeIndex].info[0] == 1) {
                        if (frameWait <= 5) {
                            break;
                        }
                        frameWait = 0;
                    } else {
                        if (frameWait <= 1) {
                            break;
                        }
                        frameWait = 0;
                    }
                }
                actionKind = 0;
                applyState((byte) 28);
                break;
            case 7:
                checkBattleState();
                break;
            case 8:
                waitTimer++;
                if (waitTimer >= 20) {
                    waitTimer = 0;
                    applyState((byte) 27);
                }
                break;
            case 9:
                switch (enemyActionType) {
                case 1:
                    if (enemies[activeHero].frame >= (enemies[activeHero].frameCount - 1)) {
                        applyState((byte) 10);
                    }
                    break;
                case 2:
                    applyState((byte) 10);
                    break;
                default:
                    break;
                }
                break;
            case 10:
                switch (enemyActionType) {
                case 1:
                    if ((battleFlags & 2) != 0) {
                        if (enemies[activeHero].isHitFrame()) {
                            int damage = 0;
                            if (counterAttack) {
                                comboCount++;
                                damage = calcDamage(1, activeHero, targetHero);
                                heroes[targetHero].stats[1] -= damage;
                                if ((heroes[targetHero].statusFlags & 0x80) != 0) {
                                    heroes[targetHero].statusFlags &= ~0x80;
                                    System.out
                                            .println("DEBUG >>　script fight:"
                                                    + targetHero + "号主角解除昏迷：");
                                }
                                System.out.println("DEBUG >>　script fight:"
                                        + activeHero + "号敌人进攻"
                                        + targetHero + "号主角，掉血" + damage
                                        + ">>>>>>>>>>>>>>>>>>>>>>>>");
                                heroes[targetHero].stats[13] += 2;
                                if (heroes[targetHero].stats[13] >= 100) {
                                    heroes[targetHero].stats[13] = 100;
                                }

                                queueFloatText(new Integer(damage), new Integer(0), new Integer(heroPositions[2] - 35),
                                        new Integer(heroPositions[3] - 50));
                                checkUnitDeath(targetHero);
                            } else {
                                System.out.println("DEBUG >>　script fight:"
                                        + activeHero + "号敌人攻击落空！");
                            }
                        }
                        if (enemies[activeHero] == null) {
                            applyState((byte) 28);
                            break;
                        }
                        if (enemies[activeHero].frame >= (enemies[activeHero].frameCount - 1)
                                && actionQueue.size() == 0) {
                            applyState((byte) 7);
                        }
                    } else {
                        short attack = enemies[activeHero].stats[4];
                        heroes[targetHero].stats[1] -= attack;
                        if ((heroes[targetHero].statusFlags & 0x80) != 0) {
                            heroes[targetHero].statusFlags &= ~0x80;
                            System.out.println("DEBUG >>　script fight:"
                                    + targetHero + "号主角解除昏迷：");
                        }
                        queueFloatText(new Integer(attack), new Integer(0), new Integer(heroPositions[2 * targetHero]), new Integer(
                                heroPositions[2 * targetHero + 1] - 50));
                        System.out.println("DEBUG >>　script fight:"
                                + targetHero + "号主角掉血："
                                + enemies[activeHero].stats[4]);
                        if (heroes[targetHero].stats[1] <= 0) {
                            heroes[targetHero].info[7] = 11;
                            actionCode = 11;
                            heroes[targetHero].setAction(actionCode);
                        }
                        if (enemies[activeHero] == null) {
                            applyState((byte) 28);
                            break;
                        }
                        if (enemies[activeHero].frame >= (enemies[activeHero].frameCount - 1)) {
                            applyState((byte) 7);
                        }
                    }
                    break;
                case 2:
                    short skillTarget = enemies[activeHero].currentSkill()[9];
                    switch (skillTarget) {
                    case 0:
                        short skillKind = enemies[activeHero].currentSkill()[1];
                        switch (skillKind) {
                        case 4:
                            int hero = targetHero;
                            short divisor = enemies[activeHero].currentSkill()[14];
                            int baseDamage = attackBlocked(activeHero, targetHero);
                            if ((battleFlags & 2) != 0) {
                                if (SkillEffect.current.hitAt(SkillEffect.target, SkillEffect.current.currentFrame()) != 0) {
                                    System.out.println("DEBUG >>　script fight:"
                                            + activeHero + "号敌人进攻" + hero
                                            + "号主角>>>>>>>>>>>>>>>>>>>>>>>>");
                                    int damage = 0;
                                    if (heroes[hero] != null) {
                                        damage = baseDamage / divisor;
                                        heroes[hero].info[7] = 12;
                                        actionCode = 12;
                                        heroes[hero].setAction(actionCode);
                                        heroes[hero].stats[1] -= damage;
                                    }
                                    if ((heroes[hero].statusFlags & 0x80) != 0) {
                                        heroes[hero].statusFlags &= ~0x80;
                                        System.out.println("DEBUG >>　script fight:"
                                                + targetHero + "号主角解除昏迷：");
                                    }
                                    if (heroes[hero] != null) {
                                        queueFloatText(new Integer(damage), new Integer(
                                                0), new Integer(heroPositions[hero * 2]), new Integer(
                                                heroPositions[hero * 2 + 1] - 30));
                                        System.out.println("DEBUG >>　script fight:"
                                                + hero + "号主角减血" + damage);
                                    }
                                    checkUnitDeath(hero);
                                }
                                if (SkillEffect.current.isFinished()) {
                                    applyState((byte) 7);
                                }
                            } else {
                                System.out.println("DEBUG >>　script fight:"
                                        + activeHero + "号敌人进攻" + hero
                                        + "号主角>>>>>>>>>>>>>>>>>>>>>>>>");
                                int damage = 0;
                                if (heroes[hero] != null) {
                                    damage = baseDamage;
                                    heroes[hero].info[7] = 12;
                                    actionCode = 12;
                                    heroes[hero].setAction(actionCode);
                                    heroes[hero].stats[1] -= damage;
                                }
                                if ((heroes[hero].statusFlags & 0x80) != 0) {
                                    heroes[hero].statusFlags &= ~0x80;
                                    System.out.println("DEBUG >>　script fight:"
                                            + targetHero + "号主角解除昏迷：");
                                }
                                if (heroes[hero] != null) {
                                    queueFloatText(new Integer(damage), new Integer(0), new Integer(heroPositions[hero * 2]), new Integer(
                                            heroPositions[hero * 2 + 1] - 30));
                                    System.out.println("DEBUG >>　script fight:"
                                            + hero + "号主角减血" + damage);
                                }
                                checkUnitDeath(hero);
                                applyState((byte) 7);
                            }
                            break;
                        default:
                            break;
                        }
                        short statusKind = enemies[activeHero].currentSkill()[3];
                        switch (statusKind) {
                        case 5:
                        case 6:
                        case 7:
                        case 14:
                        case 15:
                        case 19:
                        case 20:
                        case 21:
                            applyStatusEffect(targetHero, statusKind,
                                    enemies[activeHero].currentSkill()[4]);
                            break;
                        default:
                            break;
                        }
                        break;
                    case 1:
                        performAttacks();
                        break;
                    default:
                        break;
                    }

                    break;
                default:
                    break;
                }
                break;
            case 11:
                frameWait++;
                if (enemies[activeHero].frame >= (enemies[activeHero].frameCount - 1)
                        && frameWait > 15) {
                    frameWait = 0;
                    applyState((byte) 29);
                }
                break;
            case 12:
                applyState((byte) 6);
                break;
            case 13:
                if (victoryTimer == 0) {
                    gainExperience();
                    gainMoney();
                    gainItems();
                    checkLevelUps();
                }
                victoryTimer += 1;
                if (victoryTimer > 30 || Input.isPressed(20480)) {
                    victoryTimer = 0;
                    applyState((byte) 41);
                }
                break;
            case 14:
                applyState((byte) 1);
                break;
            case 15:
                // escape attempt: half the time it succeeds
                if (VisualEffects.randomInt(100) < 50) {
                    Game.world.mode = 0;
                    Game.world.setDirty(8);
                    Game.world.setDirty(16);
                    Game.setState((byte) 4);
                } else {
                    paused = true;
                    applyState((byte) 16);
                }
                break;
            case 16:
                if (paused) {
                    mode++;
                    if (mode > 10) {
                        mode = 0;
                        paused = false;
                        applyState((byte) 1);
                    }
                }
                break;
            case 17:
                if (Input.isPressed(2)) {
                    VisualEffects.textScrollY = -33;
                    skillSlot++;
                    if (skillSlot > (skillIds[activeIndex].length - 1)) {
                        skillSlot = skillIds[activeIndex].length - 1;
                    }
                    if (cursorRow < skillIds[activeIndex].length - 1) {
                        cursorRow++;
                        if (cursorRow > 2) {
                            cursorRow = 2;
                        }
                    }
                    if (skillSlot < 3) {
                        if (cursorRow == 2) {
                            listOffset = 0;
                        }
                    } else {
                        if (cursorRow == 2) {
                            listOffset = skillSlot - 2;
                        }
                    }
                }
                if (Input.isPressed(1)) {
                    VisualEffects.textScrollY = -33;
                    skillSlot--;
                    if (skillSlot < 0) {
                        skillSlot = 0;
                    }
                    if (cursorRow > 0) {
                        cursorRow--;
                    }
                    if (skillSlot > skillIds[activeIndex].length - 3) {
                        if (cursorRow == 0) {
                            listOffset = skillIds[activeIndex].length - 3;
                        }
                    } else {
                        if (cursorRow == 0) {
                            listOffset = skillSlot;
                        }
                    }
                    if (cursorRow < 0) {
                        cursorRow = 0;
                    }
                    if (listOffset < 0) {
                        listOffset = 0;
                    }
                }
                if ((Input.isPressed(20480) || Input.isPressed(4096))
                        && skillIds[activeIndex].length != 0) {
                    castSelectedSkill();
                }
                if (Input.isPressed(8192)) {
                    applyState((byte) 2);
                    skillSlot = 0;
                    actionKind = 1;
                }
                break;
            case 18:
                if (Input.isPressed(1)) {
                    VisualEffects.itemScrollY = 109;
                    animFrameA--;
                    if (animFrameA < 0) {
                        animFrameA = 0;
                    }
                    if (animFrameB > 0) {
                        animFrameB--;
                    }
                    if (animFrameA > scratchShorts.length - 3) {
                        if (animFrameB == 0) {
                            animFrameD = scratchShorts.length - 3;
                        }
                    } else {
                        if (animFrameB == 0) {
                            animFrameD = animFrameA;
                        }
                    }
                    if (animFrameB < 0) {
                        animFrameB = 0;
                    }
                    if (animFrameD < 0) {
                        animFrameD = 0;
                    }
                }
                if (Input.isPressed(2)) {
                    VisualEffects.itemScrollY = 109;
                    animFrameA++;
                    if (animFrameA > (scratchShorts.length - 1)) {
                        animFrameA = scratchShorts.length - 1;
                    }
                    if (animFrameB < scratchShorts.length - 1) {
                        animFrameB++;
                        if (animFrameB > 2) {
                            animFrameB = 2;
                        }
                    }
                    if (animFrameA < 3) {
                        if (animFrameB == 2) {
                            animFrameD = 0;
                        }
                    } else {
                        if (animFrameB == 2) {
                            animFrameD = animFrameA - 2;
                        }
                    }
                }
                if (Input.isPressed(20480)) {
                    System.out.println("DEBUG >>　use goods "
                            + GameData.itemTexts[scratchShorts[animFrameA]][0]);
                    short itemKind = GameData.items[scratchShorts[animFrameA]][3];
                    short itemScope = GameData.items[scratchShorts[animFrameA]][7];
                    switch (itemKind) {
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
                        switch (itemScope) {
                        case 0:
                            applyState((byte) 50);
                            break;
                        case 1:
                            applyState((byte) 26);
                            break;
                        default:
                            break;
                        }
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
                        actionKind = 3;
                        switch (GameData.items[scratchShorts[animFrameA]][7]) {
                        case 0:
                            applyState((byte) 3);
                            break;
                        case 1:
                            applyState((byte) 26);
                            break;
                        default:
                            break;
                        }
                        break;
                    default:
                        break;
                    }
                }
                if (Input.isPressed(8192)) {
                    applyState((byte) 2);
                }
                break;
            case 23:
                if (Input.isPressed(4096)) {
                    System.out.println("DEBUG >>　script fight 战斗失败！ ");
                    Game.setState((byte) 2);
                }
                if (Input.isPressed(8192)) {
                    Game.screenId = 7;
                    new ResultScreen(240, 320, Display.getDisplay(Game.midlet)
                            .getCurrent(), Game.midlet, Game.canvas, Game.screenId);
                }
                break;
            case 24:
                enemyActionType = enemies[activeHero].chooseAction();
                enemyActionType = 1;
                switch (enemyActionType) {
                case 1:
                    applyState((byte) 8);
                    break;
                case 2:
                    short chosenKind = enemies[activeHero].currentSkill()[1];
                    switch (chosenKind) {
                    case 0:
                        short chosenTarget = enemies[activeHero].currentSkill()[9];
                        switch (chosenTarget) {
                        case 0:
                            applyState((byte) 53);
                            break;
                        case 1:
                            applyState((byte) 27);
                            break;
                        default:
                            break;
                        }
                        break;
                    case 4:
                        short attackTarget = enemies[activeHero].currentSkill()[9];
                        switch (attackTarget) {
                        case 0:
                            applyState((byte) 8);
                            break;
                        case 1:
                            applyState((byte) 27);
                            break;
                        default:
                            break;
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                case 3:
                    applyState((byte) 25);
                    break;
                default:
                    break;
                }
                break;
            case 26:
                useItemOnParty();
                break;
            case 27:
                if (stepWipe()) {
                    switch (enemyActionType) {
                    case 1:
                        applyState((byte) 9);
                        break;
                    case 2:
                        short nextKind = enemies[activeHero].currentSkill()[1];
                        switch (nextKind) {
                        case 0:
                            applyState((byte) 54);
                            break;
                        case 4:
                            applyState((byte) 9);
                            break;
                        default:
                            break;
                        }
                        break;
                    default:
                        break;
                    }
                }
                break;
            case 28:
                try {
                    if (stepWipe()) {
                        applyState((byte) 55);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 29:
                if (stepWipe()) {
                    applyState((byte) 1);
                }
                break;
            case 40:
                if (stepWipe()) {
                    applyState((byte) 1);
                }
                penalty -= 10;
                break;
            case 41:
                victoryTimer++;
                if (Input.isPressed(20480) || victoryTimer > 30) {
                    victoryTimer = 0;
                    infoStrings.removeElementAt(0);
                    infoStrings.removeElementAt(0);
                    infoStrings.removeElementAt(0);
                }
                if (infoStrings.size() == 0) {
                    if (Game.musicOn) {
                        Sound.stop(4);
                        Sound.play(2);
                    }
                    Game.world.mode = 0;
                    Game.world.setDirty(16);
                    Game.world.setDirty(8);
                    Game.setState((byte) 4);
                }
                break;
            case 50:
                moveCursor();
                break;
            case 51:
                switch (actionKind) {
                case 2:
                    if (SkillEffect.current.hitAt(SkillEffect.target, SkillEffect.current.currentFrame()) != 0) {
                        restoreState();
                    }
                    break;
                case 3:
                    if (SkillEffect.current.hitAt(SkillEffect.target, SkillEffect.current.currentFrame()) != 0) {
                        short itemKind = GameData.items[scratchShorts[animFrameA]][3];
                        switch (itemKind) {
                        case 0:
                        case 1:
                        case 16:
                        case 17:
                            short healScope = GameData.items[scratchShorts[animFrameA]][7];
                            switch (healScope) {
                            case 0:
                                short firstEffect = GameData.items[scratchShorts[animFrameA]][3];
                                switch (firstEffect) {
                                case 0:
                                    healHp(actionTarget,
                                            GameData.items[scratchShorts[animFrameA]][4]);
                                    break;
                                case 1:
                                    healMp(actionTarget,
                                            GameData.items[scratchShorts[animFrameA]][4]);
                                    break;
                                case 16:
                                    healHpPercent(
                                            actionTarget,
                                            GameData.items[scratchShorts[animFrameA]][4]);
                                    break;
                                case 17:
                                    healMpPercent(
                                            actionTarget,
                                            GameData.items[scratchShorts[animFrameA]][4]);
                                    break;
                                default:
                                    break;
                                }
                                short secondEffect = GameData.items[scratchShorts[animFrameA]][5];
                                switch (secondEffect) {
                                case 0:
                                    healHp(actionTarget,
                                            GameData.items[scratchShorts[animFrameA]][6]);
                                    break;
                                case 1:
                                    healMp(actionTarget,
                                            GameData.items[scratchShorts[animFrameA]][6]);
                                    break;
                                case 16:
                                    healHpPercent(
                                            actionTarget,
                                            GameData.items[scratchShorts[animFrameA]][4]);
                                    break;
                                case 17:
                                    healMpPercent(
                                            actionTarget,
                                            GameData.items[scratchShorts[animFrameA]][4]);
                                    break;
                                default:
                                    break;
                                }
                                break;
                            case 1:
                                awardBattleRewards();
                                break;
                            default:
                                break;
                            }
                            break;
                        case 2:
                        case 3:
                        case 4:
                            short boostScope = GameData.items[scratchShorts[animFrameA]][7];
                            switch (boostScope) {
                            case 0:
                                short boostKind = GameData.items[scratchShorts[animFrameA]][3];
                                switch (boostKind) {
                                case 2:
                                    boostAttack(
                                            actionTarget,
                                            GameData.items[scratchShorts[animFrameA]][4]);
                                    break;
                                case 3:
                                    boostDefense(
                                            actionTarget,
                                            GameData.items[scratchShorts[animFrameA]][4]);
                                    break;
                                case 4:
                                    boostSpeed(
                                            actionTarget,
                                            GameData.items[scratchShorts[animFrameA]][4]);
                                    break;
                                default:
                                    break;
                                }
                                break;
                            case 1:
                                applyDrops();
                                break;
                            default:
                                break;
                            }
                            break;
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            short cureScope = GameData.items[scratchShorts[animFrameA]][7];
                            switch (cureScope) {
                            case 0:
                                short cureKind = GameData.items[scratchShorts[animFrameA]][3];
                                switch (cureKind) {
                                case 7:
                                    curePoisonByGoods(actionTarget);
                                    break;
                                case 8:
                                    cureBurnByGoods(actionTarget);
                                    break;
                                case 9:
                                    cureSilenceByGoods(actionTarget);
                                    break;
                                case 10:
                                    cureFreezeByGoods(actionTarget);
                                    break;
                                case 11:
                                    cureConfusionByGoods(actionTarget);
                                    break;
                                case 12:
                                    reviveFighter(actionTarget);
                                    break;
                                default:
                                    break;
                                }
                                break;
                            case 1:
                                levelUpUnits();
                                break;
                            default:
                                break;
                            }
                            break;
                        default:
                            break;
                        }
                        GameData.items[scratchShorts[animFrameA]][1]--;
                    }
                    break;
                default:
                    break;
                }
                if (SkillEffect.current.isFinished()) {
                    applyState((byte) 12);
                }
                break;
            case 52:
                applyState((byte) 4);
                break;
            case 53:
                waitTimer++;
                if (waitTimer >= 20) {
                    waitTimer = 0;
                    applyState((byte) 27);
                }
                break;
            case 54:
                if (SkillEffect.current.hitAt(SkillEffect.target, SkillEffect.current.currentFrame()) != 0) {
                    short magicTarget = enemies[activeHero].currentSkill()[9];
                    switch (magicTarget) {
                    case 0:
                        int target = animFrame;
                        int amount = 0;
                        switch (enemies[activeHero].currentSkill()[0]) {
                        case 1:
                            amount = enemies[animFrame].stats[2] * (15 + (enemies[activeHero].currentSkill()[6] - 1)
                                    * 10)
                                    / 100 + 20;
                            break;
                        default:
                            break;
                        }
                        int healed = amount;
                        enemies[target].stats[1] += healed;
                        if (enemies[target].stats[1] > enemies[target].stats[2]) {
                            enemies[target].stats[1] = enemies[target].stats[2];
                        }
                        if (healed != 0) {
                            queueFloatText(new Integer(healed), new Integer(0), new Integer(enemyPositions[target * 2] - 20), new Integer(
                                    enemyPositions[target * 2 + 1] - 50));
                            System.out.println("DEBUG >>　script fight"
                                    + activeHero + "号敌人使用魔法:" + target
                                    + "号敌人回复HP：" + healed);

                        }
                        break;
                    case 1:
                        clampHp();
                        break;
                    default:
                        break;
                    }
                }
                if (SkillEffect.current.isFinished()) {
                    applyState((byte) 28);
                }
                break;
            case 55:
                if (rewardShown) {
                    if (effectSprite.isFinished()) {
                        rewardShown = false;
                        deadEnemyLog.removeAllElements();
                        if (allEnemiesDead()) {
                            if (Game.vibrationOn) {
                                Display.getDisplay(Game.midlet).vibrate(1000);
                                System.out.println("DEBUG >>　设置战斗胜利振动！！！！");
                            }
                            applyState((byte) 13);
                        } else {
                            applyState((byte) 1);
                        }
                    }
                } else {
                    applyState((byte) 1);
                }
                break;
            case 56:
                switch (shopState) {
                case 1:
                    if (Input.isPressed(4096)
                            || Input.isPressed(20480)) {
                        shopState = 2;
                        if (itemCost > Hero.money) {
                            resultText = "金钱不够！";
                        } else {
                            Hero.money -= itemCost;
                            applyItemEffect();
                            resultText = "购买成功！并已使用！";
                        }
                    }
                    if (Input.isPressed(8192)) {
                        battleCursor.release();
                        battleFrameIndex = null;
                        battleFrameMax = null;
                        applyState((byte) 2);
                    }
                    if (Input.isPressed(8)) {
                        readPos++;
                        if (readPos > dataLength - 1) {
                            readPos = dataLength - 1;
                            if (readPos < 0) {
                                readPos = 0;
                            }
                        }
                        if (readPos > 11) {
                            chunkIndex = -(readPos - 12) / 4 - 1;
                        } else {
                            chunkIndex = 0;
                        }
                    }
                    if (Input.isPressed(4)) {
                        readPos--;
                        if (readPos < 0) {
                            readPos = 0;
                        }
                        if (readPos > 11) {
                            chunkIndex = -(readPos - 12) / 4 - 1;
                        } else {
                            chunkIndex = 0;
                        }
                    }
                    if (Input.isPressed(1)) {
                        readPos -= 4;
                        if (readPos < 0) {
                            readPos = 0;
                        }
                        if (readPos > 11) {
                            chunkIndex = -(readPos - 12) / 4 - 1;
                        } else {
                            chunkIndex = 0;
                        }
                    }
                    if (Input.isPressed(2)) {
                        readPos += 4;
                        if (readPos > dataLength - 1) {
                            readPos = dataLength - 1;
                        }
                        if (readPos < 0) {
                            readPos = 0;
                        }
                        if (readPos > 11) {
                            chunkIndex = -(readPos - 12) / 4 - 1;
                        } else {
                            chunkIndex = 0;
                        }
                    }
                    break;
                case 2:
                    shopTimer++;
                    if (Input.anyKeyPressed() || shopTimer > 30) {
                        shopTimer = 0;
                        battleCursor.release();
                        battleFrameIndex = null;
                        battleFrameMax = null;
                        applyState((byte) 2);
                    }
                    break;
                default:
                    break;
                }
                break;
            case 57:
                updateTick();
                break;
            case 58:
                if (Input.isPressed(4096)) {
                    endBattle();
                }
                break;
            case 59:
                if (Input.anyKeyPressed()) {
                    battleState = 17;
                }
                break;
            default:
                break;
            }

            for (int index = 0; index < heroes.length; index++) {
                if (heroes[index] != null) {
                    heroes[index].update();
                }
            }
            for (int index = 0; index < enemies.length; index++) {
                if (enemies[index] != null && enemies[index].visible) {
                    short action = enemies[index].info[7];
                    enemies[index].setAction(action);
                    enemies[index].frameCount = Catalog.animations[enemies[index].info[6]]
                            .getFrameCount(action);
                    enemies[index].frame++;
                    if (enemies[index].frame > (enemies[index].frameCount - 1)) {
                        if (action == 0) {
                            enemies[index].frame = 0;
                        } else {
                            enemies[index].frame = (byte) (enemies[index].frameCount - 1);
                        }
                    }
                    enemies[index].setFrame((int) enemies[index].frame);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
