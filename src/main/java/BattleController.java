import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class BattleController {

    private static Enemy[] enemies = null;

    private static Hero[] heroes = null;

    private static byte battleState = 0;

    private static byte attackMode = 0;

    private static int actionKind = 0;

    private static boolean paused = false;

    private static byte mode = 0;

    private static int activeIndex = 0;

    private static int activeHero = 0;

    private static int animFrameA = 0;

    private static int animFrameB = 0;

    private static int actionTarget = 0;

    private static int animFrameD = 0;

    private static short[] scratchShorts = null;

    private static short[][] skillIds = null;

    private static int skillSlot = 0;

    private static int cursorRow = 0;

    private static int listOffset = 0;

    private static int actionTimer = 0;

    private static int animFrame = 0;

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

    private static Image barImage = null;

    private static Image heroSprite = null;

    private static Image battleBackground = null;

    public static boolean blocked = false;

    public static boolean active = false;

    public static boolean hpCheckEnabled = false;

    public static int turnCount = 0;

    private static int pendingCount = 0;

    public static int battleResult = 0;

    public static int bonusC = 0;

    public static int[] stageIds = {-1, 0, -1};

    private static short[][] baseHeroStats = null;

    private static short[][] baseEnemyStats = null;

    private static Image digitsImage = null;

    private static Sprite heroSprite2 = null;

    private static Sprite enemySprite = null;

    private static Sprite effectSprite = null;

    private static byte[] frameCounts = null;

    private static byte[] enemyData = null;

    private static Image[] hudImages = new Image[3];

    private static int animFrame2 = 0;

    private static int shakeTimer = 0;

    private static int selectedIndex = 0;

    private static int angle = 0;

    private static int animFrame3 = 0;

    private static int lastSelected = -1;

    private static int centerX = 0;

    private static int centerY = 0;

    private static int pendingScene = 0;

    private static int fadeTimer = 0;

    private static int penalty = 0;

    private static int idleTimer = 0;

    private static int actionMode = 0;

    private static byte hitCounter = 0;

    private static int totalHp = 0;

    private static String message = "";

    private static Vector deadEnemyLog = new Vector();

    private static int scoreBuffer = 0;

    private static int scoreCount = 0;

    private static Vector dropItems = new Vector();

    private static Vector infoStrings = new Vector();

    private static boolean counterAttack = false;

    private static byte comboCount = 0;

    private static boolean rewardShown = false;

    private static long timeStamp = 0L;

    private static boolean critical = false;

    private static boolean autoMode = false;

    public static boolean canFight = true;

    private static int infoPage = 0;

    private static Sprite battleCursor = null;

    private static byte[] battleFrameMax = null;

    private static byte[] battleFrameIndex = null;

    private static byte shopState = 0;

    private static int itemCost = 0;

    private static int shopTimer = 0;

    private static String resultText = "";

    private static int readPos = 0;

    private static int dataLength = 0;

    private static int chunkCount = 0;

    private static int chunkIndex = 0;

    private static int tickCounter = 0;

    private static String[] tipTexts = {"使用焚灭可一次性干掉所有敌人，暂时免费使用！以后就会收费了哦。。。"};

    private static int idleCount = 0;

    private static int pendingSlot = 0;

    private static int pendingIndex = 0;

    private static Vector actionQueue = new Vector();



    public BattleController(final int fighter, final int enemy, final int isleader, final int isenemyleader) {

        initBattle(fighter, enemy, isleader);

    }



    // Sets start point, target offsets and duration for the given layout id.
    private static void setLayout(final int layout) {

        lastSelected = layout;

        centerX = centerY = shakeTimer = selectedIndex = animFrame2 = angle = animFrame3 = 0;

        switch (lastSelected) {

            case 0:

                centerX = 120;

                centerY = 0;

                shakeTimer = centerX;

                animFrame2 = 20;

                return;

            case 1:

                centerX = 0;

                centerY = 160;

                selectedIndex = 160;

                animFrame2 = 20;

                return;

            case 2:

                centerX = 0;

                centerY = 0;

                shakeTimer = centerX;

                selectedIndex = centerY;

                animFrame2 = 20;

                return;

            case 3:

                centerX = 240;

                centerY = 0;

                shakeTimer = centerX;

                selectedIndex = centerY;

                animFrame2 = 20;

                return;

            case 4:

                centerX = 120;

                centerY = 160;

                shakeTimer = 0;

                selectedIndex = 0;

                animFrame2 = 15;

                return;

            case 5:

                centerX = 120;

                centerY = 0;

                shakeTimer = centerX;

                selectedIndex = 320;

                animFrame2 = 60;

                return;

            case 6:

                centerX = 120;

                centerY = 160;

                shakeTimer = centerX;

                selectedIndex = centerY;

                animFrame2 = 10;

                return;

            case 7:

                centerX = 120;

                centerY = 160;

                shakeTimer = 0;

                selectedIndex = centerY;

                animFrame2 = 16;

                angle = 0;

                animFrame3 = 30;

                return;

            case 8:

                centerX = 120;

                centerY = 160;

                shakeTimer = 0;

                selectedIndex = centerY;

                animFrame2 = 20;

                return;

            case 9:

                centerX = 120;

                centerY = 160;

                shakeTimer = centerX;

                selectedIndex = centerY;

                animFrame2 = 20;

                return;

            case 10:

                centerX = 120;

                centerY = 160;

                shakeTimer = 0;

                selectedIndex = centerY;

                animFrame2 = 20;

                return;

            case 11:

                centerX = 120;

                centerY = 160;

                shakeTimer = 0;

                selectedIndex = centerY;

                animFrame2 = 25;

                angle = 0;

                animFrame3 = 15;

                return;

            case 12:

                centerX = 0;

                centerY = 0;

                shakeTimer = 20;

                selectedIndex = 0;

                animFrame2 = 4;

                return;

            case 13:

                centerX = 0;

                centerY = 0;

                shakeTimer = 0;

                selectedIndex = 0;

                animFrame2 = 4;

                return;

            case 14:

                centerX = 0;

                centerY = 0;

                shakeTimer = 0;

                selectedIndex = 20;

                animFrame2 = 4;

                return;

            case 15:

                centerX = 0;

                centerY = 0;

                shakeTimer = 0;

                selectedIndex = 0;

                animFrame2 = 4;

                return;

            case 16:

                centerX = 0;

                centerY = 0;

                shakeTimer = 0;

                selectedIndex = 0;

                animFrame2 = 4;

                return;

            case 17:

                centerX = 0;

                centerY = 0;

                shakeTimer = 20;

                selectedIndex = 0;

                animFrame2 = 4;

                return;

            case 18:

                centerX = 0;

                centerY = 0;

                shakeTimer = 0;

                selectedIndex = 0;

                animFrame2 = 4;

                return;

            case 19:

                centerX = 0;

                centerY = 0;

                shakeTimer = 0;

                selectedIndex = 20;

                animFrame2 = 4;

                return;

            case 20:

                centerX = 0;

                centerY = 0;

                shakeTimer = 20;

                selectedIndex = 20;

                animFrame2 = 4;

                return;

            case 21:

                centerX = 0;

                centerY = 0;

                shakeTimer = 40;

                selectedIndex = 0;

                animFrame2 = 4;

                return;

            case 22:

                centerX = 0;

                centerY = 0;

                shakeTimer = 0;

                selectedIndex = 0;

                animFrame2 = 4;

                return;

            case 23:

                centerX = 0;

                centerY = 0;

                shakeTimer = 0;

                selectedIndex = 40;

                animFrame2 = 4;

                return;

            case 24:

                centerX = 0;

                centerY = 0;

                shakeTimer = 0;

                selectedIndex = 0;

                animFrame2 = 4;

                return;

            case 25:

                centerX = 0;

                centerY = 0;

                shakeTimer = -20;

                selectedIndex = -20;

                animFrame2 = 4;

                return;

            case 50:

                centerX = 120;

                centerY = 160;

                shakeTimer = 0;

                selectedIndex = centerY;

                animFrame2 = 20;

                return;

            default:

                return;

        }

    }



    private static void initBattle(final int p1, final int p2, final int p3) {

        try {

            CharacterData.init();

            enemies = new Enemy[3];

            heroes = new Hero[3];

            baseHeroStats = new short[heroes.length][];

            baseEnemyStats = new short[enemies.length][];

            initialHeroStates = new short[heroes.length];

            battleBackground = VisualEffects.loadImage("fight");

            attackMode = 7;

            skillIds = new short[heroes.length][];

            scratchShorts = new short[heroes.length];

            // count the skills each hero has learned
            for (int i = 0; i < heroes.length; i++) {

                if (stageIds[i] != -1) {

                    for (int j = 0; j < GameData.skillTable[stageIds[i]].length; j++) {

                        if (GameData.skillTable[stageIds[i]][j][5] == 1) {

                            scratchShorts[i]++;

                        }

                    }

                    skillIds[i] = new short[scratchShorts[i]];

                }

            }

            int block = 0;

            for (int i = 0; i < heroes.length; i++) {

                if (stageIds[i] != -1) {

                    for (int j = 0; j < GameData.skillTable[stageIds[i]].length; j++) {

                        if (GameData.skillTable[stageIds[i]][j][5] == 1) {

                            skillIds[i][block++] = GameData.skillTable[stageIds[i]][j][0];

                        }

                    }

                    block = 0;

                }

            }



            System.out.println();

            BitUtil.Connection = Catalog.sprites[1];

            heroSprite2 = Catalog.sprites[13];

            enemySprite = Catalog.sprites[14];

            effectSprite = Catalog.sprites[15];

            frameCounts = new byte[38];

            enemyData = new byte[38];

            for (int i = 0; i < frameCounts.length; i++) {

                frameCounts[i] = (byte) heroSprite2.getFrameCount(i);

            }

            digitsImage = VisualEffects.loadImage("shuzi");

            heroSprite = VisualEffects.loadImage("goodsCount");

            for (int i = 0; i < 3; i++) {

                hudImages[i] = VisualEffects.loadImage("heroHead" + i);

            }

            barImage = VisualEffects.loadImage("bloodNum");

            enemies[0] = p1 == -1 ? null : (Enemy) CharacterData.monsters[p1];

            enemies[1] = p2 == -1 ? null : (Enemy) CharacterData.monsters[p2];

            enemies[2] = p3 == -1 ? null : (Enemy) CharacterData.monsters[p3];



            for (int i = 0; i < enemies.length; i++) {

                if (enemies[i] != null) {

                    baseEnemyStats[i] = new short[enemies[i].stats.length];

                    enemies[i].status[7] = 0;

                    enemies[i].setAction((short) 0);

                    enemies[i].posX = enemyPositions[i << 1];

                    enemies[i].posY = enemyPositions[(i << 1) + 1];

                    for (int j = 0; j < baseEnemyStats[i].length; j++) {

                        baseEnemyStats[i][j] = enemies[i].stats[j];

                    }

                }

            }



            for (int i = 0; i < stageIds.length; i++) {

                if (stageIds[i] != -1) {

                    heroes[i] = CharacterData.heroes[stageIds[i]];

                    baseHeroStats[i] = new short[heroes[i].stats.length];

                    initialHeroStates[i] = heroes[i].status[7];

                    heroes[i].status[1] = 0;

                    heroes[i].setAction((short) 0);

                    heroes[i].posX = heroPositions[i << 1];

                    heroes[i].posY = heroPositions[(i << 1) + 1];

                    for (int j = 0; j < baseHeroStats[i].length; j++) {

                        baseHeroStats[i][j] = heroes[i].stats[j];

                    }

                }

            }

            for (int i = 0; i < heroes.length; i++) {

                if (heroes[i] != null) {

                    heroes[i].turnOrder = 50;

                }

            }

            for (int i = 0; i < enemies.length; i++) {

                if (enemies[i] != null) {

                    enemies[i].actionOrder = 50;

                }

            }

            if ((battleFlags & 4) == 0) {

                for (int i = 0; i < heroes.length; i++) {

                    if (heroes[i] != null) {

                        heroes[i].turnOrder = 0;

                    }

                }



                for (int i = 0; i < enemies.length; i++) {

                    if (enemies[i] != null) {

                        enemies[i].actionOrder = 0;

                    }

                }



                arrangeSlots();

            }



            System.out.print(0);

            // test mode: strong first hero and a fixed skill set
            if (Hero.testMode) {

                CharacterData.heroes[0].stats[1] = 3914;

                CharacterData.heroes[0].stats[2] = 3914;

                CharacterData.heroes[0].stats[11] = 341;

                CharacterData.heroes[0].stats[12] = 341;

                CharacterData.heroes[0].stats[4] = 284;

                CharacterData.heroes[0].stats[5] = 224;

                CharacterData.heroes[0].stats[6] = 159;

                CharacterData.heroes[0].stats[7] = 0;

                CharacterData.heroes[0].stats[13] = 100;

                for (int v = 0; v < 2; v++) {

                    skillIds[v] = new short[] {

                            3, 4, 5, 6, 11, 14

                    };

                }

            }

            applyState((byte) 40);

        } catch (final Exception e) {

            e.printStackTrace();

        }

    }



    // Assigns turn order values to enemies and heroes.
    private static void arrangeSlots() {

        int count = 0;

        boolean[] processed = new boolean[4];

        for (int i = 0; i < enemies.length; i++) {

            int seq = 1;

            if (enemies[i] != null && enemies[i].actionOrder == 0) {

                count++;

                processed[i] = true;



                for (int j = i + 1; j < enemies.length; j++) {

                    if (enemies[j] != null && enemies[j].actionOrder == 0) {

                        processed[j] = true;

                        count++;

                        enemies[j].actionOrder += seq++;

                    }

                }

            }

        }



        for (int i = 0; i < enemies.length; i++) {

            if (enemies[i] != null && !processed[i]) {

                int offset = 0;



                for (int j = i + 1; j < enemies.length; j++) {

                    if (enemies[j] != null && !processed[j] && enemies[i].actionOrder == enemies[j].actionOrder) {

                        if (enemies[j].actionOrder > 90) {

                            enemies[j].actionOrder--;

                        } else {

                            offset++;

                        }

                    }

                }



                enemies[i].actionOrder += offset;

            }

        }



        for (int i = 0; i < heroes.length; i++) {

            if (heroes[i] != null) {

                heroes[i].turnOrder = heroes.length - 1 - i + count;

            }

        }



        for (int i = 0; i < enemies.length; i++) {

            if (enemies[i] != null && !processed[i] && enemies[i].actionOrder < 90) {

                enemies[i].actionOrder += heroes[0].turnOrder;

            }

        }

    }



    private static void refreshHeroStates() {

        for (int i = 0; i < heroes.length; i++) {

            if (heroes[i] != null && heroes[i].stats[1] > 0) {

                if (heroes[i].stats[1] < heroes[i].stats[2] / 10) {

                    heroes[i].status[7] = 10;

                    actionCode = 10;

                    heroes[i].setAction(actionCode);

                } else {

                    heroes[i].status[7] = 8;

                    actionCode = 8;

                    heroes[i].setAction(actionCode);

                }

            }

        }

    }



    private static void refreshEnemyStates() {

        for (int i = 0; i < enemies.length; i++) {

            if (enemies[i] != null) {

                if (enemies[i].stats[1] < enemies[i].stats[2] / 10) {

                    enemies[i].status[7] = 2;

                    actionCode = 2;

                    enemies[i].setAction(actionCode);

                } else {

                    enemies[i].status[7] = 0;

                    actionCode = 0;

                    enemies[i].setAction(actionCode);

                }

                enemies[i].actionFrame = 0;

            }

        }

    }

}
