/*
 * Runs one battle between up to three heroes and up to three enemies as a state machine held in
 * battleState. update() handles the current state once per tick, paint() draws by the same state,
 * and applyState() does the entry work of a new state before committing it. Turns come from gauges
 * that fill by speed until one reaches 100. The hero path runs command menu, target choice, wipe,
 * action animation and end of turn, while enemies choose, wipe, act and return to the gauge state.
 * Floating damage numbers pass through a queue of four-slot entries that several states wait on.
 */
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Battle logic: skill lookups, status effects and magic damage dealt to enemies.
 */
// 배틀컨트롤러
public final class BattleController {

    /**
     * Three enemy slots holding the CharacterData.monsters objects themselves, so every stat, flag
     * and pose change made during the battle lands on those shared objects. A slot is null when
     * the constructor got -1 for it, or after settleDeadEnemies or the plain non-animated attack
     * removes a defeated enemy. Most loops here test each slot for null before use.
     */
    private static Enemy[] enemies = null;

    /**
     * Three party slots, index-aligned with partyIds, heroPositions and the per-hero arrays built
     * in initBattle. Each non-null entry is the CharacterData.heroes object itself, so HP, MP,
     * experience and level changes outlast the battle without any copying back.
     */
    private static Hero[] heroes = null;

    /**
     * State id read by update() and paint(). applyState() writes it only after its entry work is
     * done. A few places (the cost popup 59, cancel back to 2, leaving the popup for 17) set it
     * directly so that the entry work of the target state is skipped.
     */
    private static byte battleState = 0;

    /**
     * Set by chooseRandomTarget: 0 when the random attack picks an enemy, 1 when it picks a fellow
     * hero.
     */
    private static byte attackMode = 0;

    /**
     * Hero command of the current turn: the command menu sets 1 for attack, 2 for skill, 3 for
     * item and 5 for escape. Several switches also accept 6 (handled like 1) and 7. It is set back
     * to 0 when state 6 finishes the turn, and state 1 entry sets it to 1 as the default.
     */
    private static int actionKind = 0;

    /**
     * Set when the half-chance escape fails. State 16 shows the failure text while escapeFailTimer
     * counts up once per tick; both are cleared once the timer passes 10, i.e. on the eleventh
     * tick, and the gauge state resumes.
     */
    private static boolean escapeFailed = false;

    private static byte escapeFailTimer = 0;

    /**
     * Slot of the hero whose turn it is. It also chooses the HUD frame animation and the rage
     * gauge drawn by drawHud, so during enemy turns it keeps pointing at the last hero who acted.
     */
    private static int activeIndex = 0;

    /**
     * Slot of the enemy whose gauge filled; every enemy-turn state reads it.
     */
    private static int activeEnemy = 0;

    /**
     * Enemy slot hit by the hero's attack or single-target offensive skill or item.
     * selectNextEnemy moves it forward to a filled slot before it is used, and the targeting
     * cursor changes it.
     */
    private static int targetEnemy = 0;

    /**
     * Hero slot targeted by an enemy's plain attack or single-target damage skill, picked at
     * random among living heroes by pickRandomTarget.
     */
    private static int targetHero = 0;

    /**
     * Hero slot chosen in state 50 for a single-target support skill or item; chooseRandomTarget
     * also writes it when it picks a fellow hero.
     */
    private static int actionTarget = 0;

    /**
     * Enemy slot chosen by pickRandomEnemy to receive an enemy's single-target support skill;
     * state 54 heals it and markEnemyPair keeps it visible.
     */
    private static int healedEnemy = 0;

    /**
     * How many skills each hero has learned, counted from skill table column 5 equal to 1; used
     * only to size the arrays in skillIds.
     */
    private static short[] skillCounts = null;

    /**
     * Learned skill ids per hero slot, in table order. skillSlot indexes this list, so finding the
     * skill's table row needs a search on column 0, as selectedSkillRow and the many copied loops
     * here do; the menu position is not the row.
     */
    private static short[][] skillIds = null;

    /**
     * Menu position of the chosen skill inside skillIds[activeIndex]. It is reset to 0 on entering
     * the gauge state and on opening the skill menu, and many later states read it to find the
     * skill row again.
     */
    private static int skillSlot = 0;

    /**
     * Highlighted row of the three-row skill menu, kept in 0..2. listOffset is the skill shown on
     * the top row, so the highlighted skill is normally listOffset + cursorRow, which update keeps
     * equal to skillSlot.
     */
    private static int cursorRow = 0;

    private static int listOffset = 0;

    /**
     * Same three-row scrolling pair as cursorRow and listOffset, used by the item menu.
     */
    private static int itemCursorRow = 0;

    private static int itemListOffset = 0;

    /**
     * Scratch counter for the first pass of initBattleItems; it is set back to 0 at the end so the
     * next opening of the menu counts afresh.
     */
    private static int itemCount = 0;

    /**
     * Item ids whose owned count was nonzero when the item menu last opened. The list is rebuilt
     * on each opening, so items used up in battle disappear the next time.
     */
    private static short[] itemIds = null;

    /**
     * Menu position of the chosen item inside itemIds; read by every item-effect step.
     */
    private static int itemSlot = 0;

    /**
     * battleState as it was when applyState was last called; currentState is the state being
     * entered and is copied into battleState at the end.
     */
    private static byte previousState = 0;

    private static byte currentState = 0;

    /**
     * Last pose code passed to setAction. It is one shared scratch value, not per-unit state, and
     * every pose change overwrites it.
     */
    private static short actionCode = 0;

    // x/y pairs of the enemy slots on screen
    private static int[] enemyPositions = {97, 129, 69, 151, 38, 175};

    /**
     * x/y pairs of the three hero slots. Slot 1 (175, 204), together with enemy slot 1 (69, 151),
     * also serves as the centre spot where the mark* methods move the acting pair during an
     * action.
     */
    private static int[] heroPositions = {206, 173, 175, 204, 148, 222};

    /**
     * Mode bits: 1 lets the player choose commands and targets, ANIMATED_FIGHT makes effects wait
     * for hit frames, and 4 makes gauges fill by speed instead of jumping straight to the next
     * actor. initBattle sets all three (value 7), and paint draws a frame at the top when bit 4 is
     * on.
     */
    private static int battleFlags = 0;

    /**
     * Each hero's pose (state[7]) at battle start; resetBattleState and releaseResources hand it
     * back to setAction when the battle ends.
     */
    private static short[] initialHeroStates = null;

    /**
     * Strip of ten equal-width digit glyphs used for floating numbers; digit n is cut from x = n
     * times the glyph width.
     */
    private static Image damageDigitsImage = null;

    /**
     * Ten-glyph digit strip used to draw the owned count of the selected item in the item menu.
     */
    private static Image goodsCountImage = null;

    private static Image battleBackground = null;

    /**
     * When true, escape and the key code 8 command are ignored in the command menu, and
     * drawCommandMenu shows menu animation 36 instead of 1. resetBattleState clears it.
     */
    public static boolean blocked = false;

    /**
     * Script limit on turns: with roundLimited set, roundCount grows each time a hero whose
     * state[0] is 0 fills its gauge, and on reaching roundLimit the battle is dropped and the game
     * returns to the map. Only the speed-gauge branch of the gauge state counts rounds.
     */
    public static boolean roundLimited = false;

    /**
     * Script stop condition tested after every hero action: with hpCheckEnabled, an enemy whose
     * state[1] equals hpBreakMonsterId and whose HP falls to hpBreakPercent percent of its maximum
     * ends the battle. With 30 percent and a maximum of 1000, the battle stops at 300 HP or below.
     */
    public static boolean hpCheckEnabled = false;

    public static int roundLimit = 0;

    private static int roundCount = 0;

    public static int hpBreakMonsterId = 0;

    public static int hpBreakPercent = 0;

    /**
     * Character id held in each of the three slots, -1 for an empty slot; the default fills only
     * the middle slot with character 0. These ids index GameData.skillTable, skillExperience and
     * hudImages.
     */
    public static int[] partyIds = {-1, 0, -1};

    /**
     * Copy of each hero's stats taken at battle start. Expiring buffs and checkLevelUp restore
     * attack, defence and speed from it, and leaving test mode restores all of a hero's stats from
     * it.
     */
    private static short[][] baseHeroStats = null;

    /**
     * Copy of each enemy's stats at battle start. settleDeadEnemies installs this very array as a
     * defeated enemy's stats, and restoreState copies it back element by element into the
     * surviving enemies.
     */
    private static short[][] baseEnemyStats = null;

    /**
     * Digit strip with eleven glyphs: the digits 0 to 9 and, at index 10, the separator drawn
     * between current and maximum HP or MP.
     */
    private static Image digitsImage = null;

    /**
     * Sprite 13 of Catalog, holding HUD pieces, markers, menus, combo and miss effects and status
     * icons, chosen by animation number; frameCounts and frameIndices track its animations.
     */
    private static Sprite hudSprite = null;

    /**
     * Sprite 14 of Catalog, drawn in layers to build the skill and item menus.
     */
    private static Sprite menuSprite = null;

    /**
     * Sprite 15 of Catalog, played at each defeated enemy's position while state 55 runs.
     */
    private static Sprite effectSprite = null;

    /**
     * Frame count of each of the first 38 hudSprite animations, read once in initBattle and used
     * to wrap or hold frameIndices.
     */
    private static byte[] frameCounts = null;

    /**
     * Current frame of each hudSprite animation. Paint code steps these itself, so their speed
     * follows the paint rate, and wraps them to 0 or holds them at the last frame.
     */
    private static byte[] frameIndices = null;

    /**
     * One portrait per character id, not per slot, loaded as heroHead0 to heroHead2 and looked up
     * through partyIds.
     */
    private static Image[] hudImages = new Image[3];

    /**
     * Per-tick change that stepWipe applies to wipeX and wipeY for the current layout.
     */
    private static int wipeStep = 0;

    /**
     * Progress of the current wipe; its meaning depends on wipeLayout, for example the width of
     * each side bar in layout 0 or of each blind in layout 12.
     */
    private static int wipeX = 0;

    private static int wipeY = 0;

    /**
     * Rotation in degrees used by layouts 7 and 11; stepWipe adds wipeAngleStep to it each tick.
     */
    private static int angle = 0;

    private static int wipeAngleStep = 0;

    /**
     * Transition layout chosen by setLayout, -1 before the first one. stepWipe never reports
     * completion for an id it does not list.
     */
    private static int wipeLayout = -1;

    /**
     * Fixed reference point of the current layout, such as the centre of the circle or of the
     * rotated shapes.
     */
    private static int centerX = 0;

    private static int centerY = 0;

    /**
     * Blind layout drawn on entering state 26 or 27. nextScene and restartScene close with
     * pendingScene + 5, the partner layout from the second blind group that shares its drawing
     * case.
     */
    private static int pendingScene = 0;

    /**
     * Tick counter for the victory pause in state 13 and for each result line in state 41. Its
     * value 0 also marks the first victory tick, when rewards are computed.
     */
    private static int victoryTimer = 0;

    private static int penalty = 0;

    /**
     * Counts ticks while the target marker shows in states 8 and 53; the enemy turn moves on to
     * its wipe after 20.
     */
    private static int idleTimer = 0;

    /**
     * Enemy's choice returned by chooseAction: 1 plain attack, 2 skill, and 3 leads to state 25.
     */
    private static int enemyActionKind = 0;

    /**
     * Tick counter shared by states 6, 7 and 11 to hold a pose for a few ticks; each user resets
     * it when it lets the state move on.
     */
    private static byte frameWait = 0;

    /**
     * Sum of the party's HP computed by checkBattleState; zero or less means the party is
     * defeated.
     */
    private static int totalHp = 0;

    /**
     * Text of the popup box in state 59, set when a skill's MP or rage cost cannot be paid.
     */
    private static String message = "";

    /**
     * x, y pairs of enemies defeated in the latest settle step; state 55 paints the death effect
     * at each pair and clears the log when it finishes.
     */
    private static Vector deadEnemyLog = new Vector();

    /**
     * Experience and money collected from defeated enemies over the whole battle;
     * awardBattleRewards multiplies and pays them, and releaseResources resets them.
     */
    private static int expGained = 0;

    private static int moneyGained = 0;

    /**
     * Encoded drops from defeated enemies: type bits from bit 12 up, row index in the low twelve
     * bits. collectDrops decodes and hands them out at victory.
     */
    private static Vector dropItems = new Vector();

    /**
     * Result lines stored as consecutive triples (label, middle text, value). State 41 shows the
     * first triple and removes all three at once, so every producer must add exactly three
     * entries.
     */
    private static Vector infoStrings = new Vector();

    /**
     * Outcome of the hit roll made when an attack animation starts; the damage step applies damage
     * only when it is true, and the miss animation shows when it is false.
     */
    private static boolean attackHit = false;

    /**
     * Hits landed in the current attack; the overlay draws hudSprite animation 16 + comboCount, so
     * one hit shows animation 17. It is reset when the attack's follow-up state is entered.
     */
    private static byte comboCount = 0;

    /**
     * True while the death effect of settled enemies plays in state 55.
     */
    private static boolean deathEffectPlaying = false;

    private static long timeStamp = 0L;

    /**
     * Critical roll of the hero's attack made on entering state 5. It only selects the critical
     * pose 16; calcDamage rolls its own critical multiplier when damage is dealt.
     */
    private static boolean critical = false;

    /**
     * Set by endBattle: when the next wipe finishes, advanceWipe enters the kill-all state 57
     * instead of the chosen command's state. State 41 clears it.
     */
    private static boolean autoMode = false;

    /**
     * Whether key code 8 in the command menu may open the kill-all tip; settleDeadEnemies clears
     * it when an enemy whose ids[0] is 12 is on the field.
     */
    public static boolean canFight = true;

    /**
     * Alternates between frames 0 and 1 on each paint of the result box in state 41.
     */
    private static int rewardBoxFrame = 0;

    /**
     * Sprite 2 of Catalog, used by the shop screens and released when the shop closes.
     */
    private static Sprite shopSprite = null;

    /**
     * Frame counts and current frames of the first 190 shop sprite animations; set to null when
     * the shop closes.
     */
    private static byte[] shopFrameCounts = null;

    private static byte[] shopFrameIndices = null;

    /**
     * Shop screen: 1 browsing the item grid, 2 showing the purchase result text.
     */
    private static byte shopState = 0;

    /**
     * Price of the item under the shop cursor. paint refreshes it each frame, so the purchase in
     * update charges the price of the last frame drawn.
     */
    private static int itemCost = 0;

    /**
     * Ticks the purchase result stays up; any key or more than 30 ticks closes the shop.
     */
    private static int shopTimer = 0;

    private static String resultText = "";

    /**
     * Index into GameData.shopItems. The grid has four columns, so the item's column is shopCursor
     * % 4 and its row shopCursor / 4.
     */
    private static int shopCursor = 0;

    /**
     * Number of shop items, the number of grid rows rounded up, and the current scroll as a row
     * offset of 0 or below.
     */
    private static int shopItemCount = 0;

    private static int shopRowCount = 0;

    private static int shopScrollRow = 0;

    /**
     * Ticks spent in the kill-all state 57; on the seventieth, every enemy's remaining HP is taken
     * away.
     */
    private static int tickCounter = 0;

    /**
     * Text shown by state 58 before the kill-all command is confirmed.
     */
    private static String[] tipTexts = {"使用焚灭可一次性干掉所有敌人，暂时免费使用！以后就会收费了哦。。。"};

    /**
     * Counts ticks in the command menu, capped at 3.
     */
    private static int idleCount = 0;

    private static int pendingSlot = 0;

    private static int pendingIndex = 0;

    /**
     * Flat queue of floating numbers, four Integers per entry: value, rise offset, x, y.
     * addFloatText appends, drawDamageNumbers draws, raises and removes entries, and several
     * turn-ending steps wait for the queue to empty before moving on.
     */
    private static Vector floatTextQueue = new Vector();



    /**
     * Builds a battle from three monster catalog ids, -1 leaving a slot empty. All setup happens
     * in initBattle, and because every field is static the instance itself carries no state.
     */
    public BattleController(final int monsterId0, final int monsterId1, final int monsterId2, final int isenemyleader) {

        initBattle(monsterId0, monsterId1, monsterId2);

    }



    // Sets start point, target offsets and duration for the given layout id.
    private static void setLayout(final int layout) {

        wipeLayout = layout;

        // Every field is zeroed first so that values such as angle from an earlier layout do not
        // carry into a layout that does not set them.
        centerX = centerY = wipeX = wipeY = wipeStep = angle = wipeAngleStep = 0;

        // Each case picks a start value and step that stepWipe drives towards an end value. Layout
        // 0 starts its side bars 120 wide and shrinks them 20 per tick, finishing on the seventh
        // tick when wipeX reaches -20. Layout 12 starts 20-pixel blinds at width 20 and shrinks
        // them 4 per tick, finishing on the sixth tick at -4.
        switch (wipeLayout) {

            case 0:

                centerX = 120;

                centerY = 0;

                wipeX = centerX;

                wipeStep = 20;

                return;

            case 1:

                centerX = 0;

                centerY = 160;

                wipeY = 160;

                wipeStep = 20;

                return;

            case 2:

                centerX = 0;

                centerY = 0;

                wipeX = centerX;

                wipeY = centerY;

                wipeStep = 20;

                return;

            case 3:

                centerX = 240;

                centerY = 0;

                wipeX = centerX;

                wipeY = centerY;

                wipeStep = 20;

                return;

            case 4:

                centerX = 120;

                centerY = 160;

                wipeX = 0;

                wipeY = 0;

                wipeStep = 15;

                return;

            case 5:

                centerX = 120;

                centerY = 0;

                wipeX = centerX;

                wipeY = 320;

                wipeStep = 60;

                return;

            case 6:

                centerX = 120;

                centerY = 160;

                wipeX = centerX;

                wipeY = centerY;

                wipeStep = 10;

                return;

            case 7:

                centerX = 120;

                centerY = 160;

                wipeX = 0;

                wipeY = centerY;

                wipeStep = 16;

                angle = 0;

                wipeAngleStep = 30;

                return;

            case 8:

                centerX = 120;

                centerY = 160;

                wipeX = 0;

                wipeY = centerY;

                wipeStep = 20;

                return;

            case 9:

                centerX = 120;

                centerY = 160;

                wipeX = centerX;

                wipeY = centerY;

                wipeStep = 20;

                return;

            case 10:

                centerX = 120;

                centerY = 160;

                wipeX = 0;

                wipeY = centerY;

                wipeStep = 20;

                return;

            case 11:

                centerX = 120;

                centerY = 160;

                wipeX = 0;

                wipeY = centerY;

                wipeStep = 25;

                angle = 0;

                wipeAngleStep = 15;

                return;

            case 12:

                centerX = 0;

                centerY = 0;

                wipeX = 20;

                wipeY = 0;

                wipeStep = 4;

                return;

            case 13:

                centerX = 0;

                centerY = 0;

                wipeX = 0;

                wipeY = 0;

                wipeStep = 4;

                return;

            case 14:

                centerX = 0;

                centerY = 0;

                wipeX = 0;

                wipeY = 20;

                wipeStep = 4;

                return;

            case 15:

                centerX = 0;

                centerY = 0;

                wipeX = 0;

                wipeY = 0;

                wipeStep = 4;

                return;

            case 16:

                centerX = 0;

                centerY = 0;

                wipeX = 0;

                wipeY = 0;

                wipeStep = 4;

                return;

            case 17:

                centerX = 0;

                centerY = 0;

                wipeX = 20;

                wipeY = 0;

                wipeStep = 4;

                return;

            case 18:

                centerX = 0;

                centerY = 0;

                wipeX = 0;

                wipeY = 0;

                wipeStep = 4;

                return;

            case 19:

                centerX = 0;

                centerY = 0;

                wipeX = 0;

                wipeY = 20;

                wipeStep = 4;

                return;

            case 20:

                centerX = 0;

                centerY = 0;

                wipeX = 20;

                wipeY = 20;

                wipeStep = 4;

                return;

            case 21:

                centerX = 0;

                centerY = 0;

                wipeX = 40;

                wipeY = 0;

                wipeStep = 4;

                return;

            case 22:

                centerX = 0;

                centerY = 0;

                wipeX = 0;

                wipeY = 0;

                wipeStep = 4;

                return;

            case 23:

                centerX = 0;

                centerY = 0;

                wipeX = 0;

                wipeY = 40;

                wipeStep = 4;

                return;

            case 24:

                centerX = 0;

                centerY = 0;

                wipeX = 0;

                wipeY = 0;

                wipeStep = 4;

                return;

            case 25:

                centerX = 0;

                centerY = 0;

                wipeX = -20;

                wipeY = -20;

                wipeStep = 4;

                return;

            // stepWipe drives layout 50 like layout 8, counting wipeY down from 160 by 20, while
            // paintTransition draws nothing for it.
            case 50:

                centerX = 120;

                centerY = 160;

                wipeX = 0;

                wipeY = centerY;

                wipeStep = 20;

                return;

            // An unknown id leaves every field at zero with wipeLayout set to that id, and
            // stepWipe then never reports completion.
            default:

                return;

        }

    }



    /**
     * Sets up a battle: loads images, builds each hero's learned-skill list, binds enemy and hero
     * slots to catalog objects, records their starting stats and poses, primes the turn gauges and
     * enters the intro wipe (state 40). Any exception is printed, and setup simply stops at the
     * step that failed, leaving later fields as they were.
     */
    private static void initBattle(final int monsterId0, final int monsterId1, final int monsterId2) {

        try {

            CharacterData.init();

            enemies = new Enemy[3];

            heroes = new Hero[3];

            // The stat copies are sized here and filled before any battle change, so buffs, test
            // mode and defeated enemies can be restored from them later.
            baseHeroStats = new short[heroes.length][];

            baseEnemyStats = new short[enemies.length][];

            initialHeroStates = new short[heroes.length];

            battleBackground = VisualEffects.loadImage("fight");

            battleFlags = 7;

            roundCount = 0;

            skillIds = new short[heroes.length][];

            skillCounts = new short[heroes.length];

            // count the skills each hero has learned
            for (int i = 0; i < heroes.length; i++) {

                // Two passes over each hero's skill table: the first counts learned skills to size
                // the array, the second fills it. Both use the same test on column 5, which keeps
                // the array exactly full.
                if (partyIds[i] != -1) {

                    for (int j = 0; j < GameData.skillTable[partyIds[i]].length; j++) {

                        if (GameData.skillTable[partyIds[i]][j][5] == 1) {

                            skillCounts[i]++;

                        }

                    }

                    skillIds[i] = new short[skillCounts[i]];

                }

            }

            int next = 0;

            for (int i = 0; i < heroes.length; i++) {

                if (partyIds[i] != -1) {

                    for (int j = 0; j < GameData.skillTable[partyIds[i]].length; j++) {

                        if (GameData.skillTable[partyIds[i]][j][5] == 1) {

                            // next runs across the hero's whole table and is reset only after each
                            // hero; the stored value is the skill id from column 0, not the row
                            // index.
                            skillIds[i][next++] = GameData.skillTable[partyIds[i]][j][0];

                        }

                    }

                    next = 0;

                }

            }



            System.out.println();

            // The shared skill-effect sprite; applyState and the effect methods set its animation,
            // frame and position for each action.
            BitUtil.skillEffect = Catalog.sprites[1];

            hudSprite = Catalog.sprites[13];

            menuSprite = Catalog.sprites[14];

            effectSprite = Catalog.sprites[15];

            frameCounts = new byte[38];

            frameIndices = new byte[38];

            for (int i = 0; i < frameCounts.length; i++) {

                frameCounts[i] = (byte) hudSprite.getFrameCount(i);

            }

            digitsImage = VisualEffects.loadImage("shuzi");

            goodsCountImage = VisualEffects.loadImage("goodsCount");

            for (int i = 0; i < 3; i++) {

                hudImages[i] = VisualEffects.loadImage("heroHead" + i);

            }

            damageDigitsImage = VisualEffects.loadImage("bloodNum");

            // The casts keep the catalog objects themselves, so an enemy's stats, flags and pose
            // belong to CharacterData.monsters; restoreState and settleDeadEnemies put the
            // starting stats back afterwards.
            enemies[0] = monsterId0 == -1 ? null : (Enemy) CharacterData.monsters[monsterId0];

            enemies[1] = monsterId1 == -1 ? null : (Enemy) CharacterData.monsters[monsterId1];

            enemies[2] = monsterId2 == -1 ? null : (Enemy) CharacterData.monsters[monsterId2];



            for (int i = 0; i < enemies.length; i++) {

                if (enemies[i] != null) {

                    baseEnemyStats[i] = new short[enemies[i].stats.length];

                    // Each enemy starts in pose 0, the looping idle pose, placed at its slot's
                    // home position from enemyPositions (x at 2i, y at 2i + 1).
                    enemies[i].state[7] = 0;

                    enemies[i].setAction((short) 0);

                    enemies[i].posX = enemyPositions[i << 1];

                    enemies[i].posY = enemyPositions[(i << 1) + 1];

                    for (int j = 0; j < baseEnemyStats[i].length; j++) {

                        baseEnemyStats[i][j] = enemies[i].stats[j];

                    }

                }

            }



            for (int i = 0; i < partyIds.length; i++) {

                if (partyIds[i] != -1) {

                    heroes[i] = CharacterData.heroes[partyIds[i]];

                    baseHeroStats[i] = new short[heroes[i].stats.length];

                    // The pose is saved before state[1] and the action are changed, so it can be
                    // given back when the battle ends.
                    initialHeroStates[i] = heroes[i].state[7];

                    heroes[i].state[1] = 0;

                    heroes[i].setAction((short) 0);

                    heroes[i].posX = heroPositions[i << 1];

                    heroes[i].posY = heroPositions[(i << 1) + 1];

                    for (int j = 0; j < baseHeroStats[i].length; j++) {

                        baseHeroStats[i][j] = heroes[i].stats[j];

                    }

                }

            }

            // Every gauge starts at 50, so in gauge mode speed alone decides who reaches 100
            // first: speed 10 needs five ticks, speed 25 needs two.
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

            // With battleFlags just set to 7, the speed-gauge bit is on and this branch is
            // skipped. It applies only to the jump mode, where gauges start at 0 and arrangeSlots
            // gives units distinct starting values.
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

                // Test mode replaces the learned-skill lists of slots 0 and 1 with a fixed set of
                // six ids; skillCounts keeps the counts from the table.
                for (int v = 0; v < 2; v++) {

                    skillIds[v] = new short[] {

                            3, 4, 5, 6, 11, 14

                    };

                }

            }

            // The battle opens with the intro wipe; its update moves on to the gauge state once
            // stepWipe reports completion.
            applyState((byte) 40);

        } catch (final Exception e) {

            e.printStackTrace();

        }

    }



    // Assigns turn order values to enemies and heroes.
    private static void arrangeSlots() {

        int count = 0;

        // Enemies still at 0 form one group: the first keeps 0 and each later one gets 1, 2 and so
        // on, while count is the group size. With all three at 0 the gauges become 0, 1 and 2 and
        // count is 3.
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



        // Remaining enemies with equal gauges are separated: a later duplicate above 90 is lowered
        // by one, while each duplicate at or below 90 raises the earlier enemy by one.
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



        // Heroes get count + 2 - slot, so with count 3 slots 0, 1 and 2 get 5, 4 and 3. They start
        // above the grouped enemies, and since the jump mode lets the highest gauge act, slot 0
        // takes the first turn.
        for (int i = 0; i < heroes.length; i++) {

            if (heroes[i] != null) {

                heroes[i].turnOrder = heroes.length - 1 - i + count;

            }

        }



        // Ungrouped enemies below 90 are shifted by heroes[0].turnOrder, which needs slot 0 to
        // hold a hero whenever such an enemy exists.
        for (int i = 0; i < enemies.length; i++) {

            if (enemies[i] != null && !processed[i] && enemies[i].actionOrder < 90) {

                enemies[i].actionOrder += heroes[0].turnOrder;

            }

        }

    }



    /**
     * Puts every living hero back in a standing pose: 10 when HP is under a tenth of the maximum,
     * 8 otherwise. With a maximum of 700 the limit is 70, so 69 HP gives pose 10. Dead heroes and
     * empty slots are left as they are.
     */
    private static void refreshHeroStates() {

        for (int i = 0; i < heroes.length; i++) {

            if (heroes[i] != null && heroes[i].stats[1] > 0) {

                if (heroes[i].stats[1] < heroes[i].stats[2] / 10) {

                    heroes[i].state[7] = 10;

                    actionCode = 10;

                    heroes[i].setAction(actionCode);

                } else {

                    heroes[i].state[7] = 8;

                    actionCode = 8;

                    heroes[i].setAction(actionCode);

                }

            }

        }

    }



    /**
     * Same reset for enemies, using pose 2 below a tenth of maximum HP and the idle pose 0
     * otherwise, and restarting each animation at frame 0. HP is not checked, so every enemy still
     * in its slot is reset.
     */
    private static void refreshEnemyStates() {

        for (int i = 0; i < enemies.length; i++) {

            if (enemies[i] != null) {

                if (enemies[i].stats[1] < enemies[i].stats[2] / 10) {

                    enemies[i].state[7] = 2;

                    actionCode = 2;

                    enemies[i].setAction(actionCode);

                } else {

                    enemies[i].state[7] = 0;

                    actionCode = 0;

                    enemies[i].setAction(actionCode);

                }

                enemies[i].actionFrame = 0;

            }

        }

    }


   // Switches the battle into the given state and sets up the units' animations for it.
   private static void applyState(byte state) {
      // previousState keeps the state being left; battleState itself only changes at the very end
      // of this method.
      previousState = battleState;
      currentState = state;
      stateSwitch:
      switch(state) {
      // Gauge state entry: clears the chosen skill and item, makes sure targetEnemy points at a
      // filled slot, defaults the command to attack and stands every unit in its normal or low-HP
      // pose. selectNextEnemy needs at least one filled enemy slot to stop.
      case 1:
         skillSlot = 0;
         itemSlot = 0;
         selectNextEnemy();
         actionKind = 1;

         for(int i = 0; i < heroes.length; i++) {
            if(heroes[i] != null && heroes[i].stats[1] > 0) {
               if(heroes[i].stats[1] < heroes[i].stats[2] / 10) {
                  heroes[i].state[7] = 10;
                  actionCode = 10;
                  heroes[i].setAction(actionCode);
               } else {
                  heroes[i].state[7] = 8;
                  actionCode = 8;
                  heroes[i].setAction(actionCode);
               }
            }
         }

         for(int i = 0; i < enemies.length; i++) {
            if(enemies[i] != null) {
               if(enemies[i].stats[1] < enemies[i].stats[2] / 10) {
                  enemies[i].state[7] = 2;
                  actionCode = 2;
                  enemies[i].setAction(actionCode);
               } else {
                  enemies[i].state[7] = 0;
                  actionCode = 0;
                  enemies[i].setAction(actionCode);
               }

               enemies[i].actionFrame = 0;
            }
         }
         break;
      // Enemy targeting entry: only when the player does not choose (bit 1 clear) is the target
      // reset to the first filled slot; with player control the previous target is kept as the
      // cursor's start.
      case 3:
         if((battleFlags & 1) == 0) {
            targetEnemy = 0;
            selectNextEnemy();
         }
         break;
      // Stages the action: attacks and single-target offensive skills or items show only the
      // acting hero and the target enemy, moved to the centre spots; area ones show the acting
      // hero with every enemy. Column 9 of the skill row and column 7 of the item row hold that
      // scope.
      case 4:
         switch(actionKind) {
         case 1:
         case 6:
            markAttackers();
            break;
         case 2: {
            // Menu position and table row differ, so the row is found by matching column 0 against
            // the chosen skill id; row 0 is used when nothing matches.
            int skillRow = 0;

            for(int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
               if(GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                  skillRow = i;
                  break;
               }
            }

            switch(GameData.skillTable[partyIds[activeIndex]][skillRow][9]) {
            case 0:
               markAttackers();
               break;
            case 1:
               markMonsterActive();
               break;
            default:
               break;
            }
            break;
         }
         case 3:
            switch(GameData.itemTable[itemIds[itemSlot]][7]) {
            case 0:
               markAttackers();
               break;
            case 1:
               markMonsterActive();
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }

         if((battleFlags & ANIMATED_FIGHT) != 0) {
            switch(actionKind) {
            case 1:
            case 6: {
               // The draw's result is discarded; the call only moves the random sequence on by
               // one.
               VisualEffects.randomInt(100);
               heroes[activeIndex].state[7] = 14;
               actionCode = 14;
               heroes[activeIndex].setAction(actionCode);
               break;
            }
            default:
               break;
            }
         } else {
            // Without animation the pose value is recorded but setAction is not called, so the
            // hero's sprite keeps its current animation.
            heroes[activeIndex].state[7] = 12;
            actionCode = 12;
         }
         break;
      case 5:
         switch(actionKind) {
         case 1:
            if((battleFlags & ANIMATED_FIGHT) != 0) {
               // Hit roll: calcHitRate gives a percent, for example enemy stat 7 of 30 against
               // hero stat 6 of 10 gives 80, so a draw below 80 hits.
               int hitRate = calcHitRate(0, activeIndex, targetEnemy);
               attackHit = VisualEffects.randomInt(100) < hitRate;
               // stats[8] is the hero's critical percent; a critical starts pose 16 and leaves the
               // case before the normal attack pose 13 is set.
               if(VisualEffects.randomInt(100) < heroes[activeIndex].stats[8]) {
                  critical = true;
               } else {
                  critical = false;
               }

               if(critical) {
                  System.out.println(new StringBuffer().append("DEBUG >>\u3000script fight:").append(activeIndex).append("号主角产生暴击：").toString());
                  heroes[activeIndex].state[7] = 16;
                  actionCode = 16;
                  heroes[activeIndex].setAction(actionCode);
                  break;
               }

               heroes[activeIndex].state[7] = 13;
               actionCode = 13;
               heroes[activeIndex].setAction(actionCode);
            } else {
               // Non-animated attack: the hero only returns to a standing pose (12 below a tenth
               // of maximum HP, 8 otherwise); updateBattleTurn applies the damage in the same
               // state.
               if(heroes[activeIndex] != null && heroes[activeIndex].stats[1] > 0) {
                  if(heroes[activeIndex].stats[1] < heroes[activeIndex].stats[2] / 10) {
                     heroes[activeIndex].state[7] = 12;
                     actionCode = 12;
                     heroes[activeIndex].setAction(actionCode);
                  } else {
                     heroes[activeIndex].state[7] = 8;
                     actionCode = 8;
                     heroes[activeIndex].setAction(actionCode);
                  }
               }
            }
            break;
         // Skill: beginHeroTurn sets the casting pose and selects the effect animation. Item: the
         // hero stands in pose 8 while the effect animation from item column 9 starts at frame 0
         // at (36, 160).
         case 2:
            beginHeroTurn();
            break;
         case 3:
            heroes[activeIndex].state[7] = 8;
            actionCode = 8;
            heroes[activeIndex].setAction(actionCode);
            BitUtil.effectAnimId = GameData.itemTable[itemIds[itemSlot]][9];
            BitUtil.skillEffect.setAnimation(BitUtil.effectAnimId);
            BitUtil.skillEffect.setFrame(0);
            BitUtil.skillEffect.setPosition(36, 160);
            break;
         default:
            break;
         }
         break;
      // End of the hero's action: attack kinds reset the combo and set a closing pose. For a skill
      // the MP price is paid here rather than in useMagic, which only checked that it could be
      // paid.
      case 6:
         switch(actionKind) {
         case 1:
         case 6:
            comboCount = 0;
            if((battleFlags & ANIMATED_FIGHT) != 0) {
               heroes[activeIndex].state[7] = 15;
               actionCode = 15;
            } else {
               heroes[activeIndex].state[7] = 12;
               actionCode = 12;
            }

            heroes[activeIndex].setAction(actionCode);
            break;
         case 2: {
            if(heroes[activeIndex] != null && heroes[activeIndex].stats[1] > 0) {
               if(heroes[activeIndex].stats[1] < heroes[activeIndex].stats[2] / 10) {
                  heroes[activeIndex].state[7] = 12;
                  actionCode = 12;
                  heroes[activeIndex].setAction(actionCode);
               } else {
                  heroes[activeIndex].state[7] = 8;
                  actionCode = 8;
                  heroes[activeIndex].setAction(actionCode);
               }
            }

            System.out.println("耗魔");
            // Price lookup: the skillCosts row of the skill id, at column skill level + 1, the
            // level coming from column 6 of the skill's table row; a level 2 skill reads column 3.
            short skillId = skillIds[activeIndex][skillSlot];
            heroes[activeIndex].stats[11] -= GameData.skillCosts[skillId][GameData.skillTable[partyIds[activeIndex]][selectedSkillRow()][6] + 1];
            break;
         }
         default:
            break;
         }
         break;
      // Enemy turn start: heroes stand back in their normal or low-HP pose before the enemy
      // chooses.
      case 7:
         refreshHeroStates();
         break;
      // Enemy plain attack or single damage skill: a random living hero becomes targetHero, and
      // state 8 then shows the marker over it for 20 ticks.
      case 8:
         pickRandomTarget();
         break;
      // Enemy wind-up: staging mirrors the hero side. With animation the attack pose 4 or the
      // skill's pose from column 13 is only recorded in state[7]; the per-tick enemy animation
      // loop at the end of update applies it.
      case 9:
         switch(enemyActionKind) {
         case 1:
            markTargets();
            break;
         case 2:
            switch(enemies[activeEnemy].currentSkill()[9]) {
            case 0:
               markTargets();
               break;
            case 1:
               markHeroActive();
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }

         if((battleFlags & ANIMATED_FIGHT) != 0) {
            switch(enemyActionKind) {
            case 1:
               enemies[activeEnemy].state[7] = 4;
               actionCode = 4;
               break;
            case 2:
               actionCode = enemies[activeEnemy].state[7] = enemies[activeEnemy].currentSkill()[13];
               break;
            default:
               break;
            }
         } else {
            enemies[activeEnemy].state[7] = 0;
            actionCode = 0;
            enemies[activeEnemy].setAction(actionCode);
         }

         enemies[activeEnemy].actionFrame = 0;
         break;
      // Enemy strike entry: plain attacks roll their hit with calcHitRate(1, ...) and take pose 1;
      // skills set the enemy's pose and start the effect animation from column 13 at (36, 160).
      case 10:
         if((battleFlags & ANIMATED_FIGHT) != 0) {
            switch(enemyActionKind) {
            case 1: {
               int hitRate = calcHitRate(1, activeEnemy, targetHero);
               attackHit = VisualEffects.randomInt(100) < hitRate;
               enemies[activeEnemy].state[7] = 1;
               actionCode = 1;
               break;
            }
            case 2:
               actionCode = enemies[activeEnemy].state[7] = enemies[activeEnemy].currentSkill()[13];
               enemies[activeEnemy].setAction(actionCode);
               // Column 13 supplies both the enemy's pose and the effect animation id, so the two
               // share a value.
               BitUtil.effectAnimId = enemies[activeEnemy].state[7] = enemies[activeEnemy].currentSkill()[13];
               BitUtil.skillEffect.setAnimation(BitUtil.effectAnimId);
               BitUtil.skillEffect.setFrame(0);
               BitUtil.skillEffect.setPosition(36, 160);
               enemies[activeEnemy].actionFrame = 0;
               break;
            default:
               break;
            }
         } else {
            enemies[activeEnemy].state[7] = 0;
            actionCode = 0;
            enemies[activeEnemy].setAction(actionCode);
         }

         enemies[activeEnemy].actionFrame = 0;
         break;
      // Enemy recovery entry: the combo is reset, the attacker takes pose 5 after a plain attack
      // or idle after a skill, and a hit hero returns to a standing pose. State 11 then holds for
      // more than 15 ticks.
      case 11:
         comboCount = 0;
         if((battleFlags & ANIMATED_FIGHT) != 0) {
            switch(enemyActionKind) {
            case 1:
               enemies[activeEnemy].state[7] = 5;
               actionCode = 5;
               enemies[activeEnemy].actionFrame = 0;
               if(heroes[targetHero] != null && heroes[targetHero].stats[1] > 0) {
                  if(heroes[targetHero].stats[1] < heroes[targetHero].stats[2] / 10) {
                     heroes[targetHero].state[7] = 10;
                     actionCode = 10;
                     heroes[targetHero].setAction(actionCode);
                  } else {
                     heroes[targetHero].state[7] = 8;
                     actionCode = 8;
                     heroes[targetHero].setAction(actionCode);
                  }
               }
               break;
            case 2:
               enemies[activeEnemy].state[7] = 0;
               actionCode = 0;
               enemies[activeEnemy].setAction(actionCode);
               enemies[activeEnemy].actionFrame = 0;
               break;
            default:
               break;
            }
         } else {
            enemies[activeEnemy].state[7] = 0;
            actionCode = 0;
            enemies[activeEnemy].setAction(actionCode);
            enemies[activeEnemy].actionFrame = 0;
         }
         break;
      case 12:
         refreshEnemyStates();
         break;
      case 13:
         resetHeroTurns();
         break;
      // Opening the skill menu resets the scrolling and the description marquee position (-33) and
      // marks the command as a skill.
      case 17:
         VisualEffects.textScrollY = -33;
         skillSlot = 0;
         cursorRow = 0;
         listOffset = 0;
         actionKind = 2;
         break;
      case 18:
         initBattleItems();
         break;
      // Blind wipe before an action. The drawn layout is kept in pendingScene so the closing wipe
      // can use its partner, pendingScene + 5.
      case 26:
         setLayout(pendingScene = VisualEffects.randomInt(5) + 16);
         break;
      case 27:
         setLayout(pendingScene = VisualEffects.randomInt(5) + 16);
         break;
      case 28:
         nextScene();
         break;
      case 29:
         restartScene();
         break;
      // Intro: an opening layout drawn with randomInt(16), with every unit put in its standing
      // pose.
      case 40:
         setLayout(VisualEffects.randomInt(16));

         for(int i = 0; i < heroes.length; i++) {
            if(heroes[i] != null && heroes[i].stats[1] > 0) {
               if(heroes[i].stats[1] < heroes[i].stats[2] / 10) {
                  heroes[i].state[7] = 10;
                  actionCode = 10;
                  heroes[i].setAction(actionCode);
               } else {
                  heroes[i].state[7] = 8;
                  actionCode = 8;
                  heroes[i].setAction(actionCode);
               }
            }
         }

         for(int i = 0; i < enemies.length; i++) {
            if(enemies[i] != null) {
               if(enemies[i].stats[1] < enemies[i].stats[2] / 10) {
                  enemies[i].state[7] = 2;
                  actionCode = 2;
                  enemies[i].setAction(actionCode);
               } else {
                  enemies[i].state[7] = 0;
                  actionCode = 0;
                  enemies[i].setAction(actionCode);
               }

               enemies[i].actionFrame = 0;
            }
         }
         break;
      case 50:
         // Scans for a living hero; once one is found the target falls back to the active hero.
         while(true) {
            // The labelled break leaves the whole switch rather than just the loops, so the new
            // state is still committed at the end of the method.
            actionTarget = 0;
            while(true) {
               if(heroes[actionTarget] != null) {
                  if(heroes[actionTarget].stats[1] <= 0) {
                     if(++actionTarget > heroes.length - 1) {
                        break;
                     }
                     continue;
                  }

                  actionTarget = activeIndex;
                  break stateSwitch;
               }

               actionTarget++;
            }
         }
      case 51:
         selectBattleAction();
         break;
      // Random target for a hero who cannot choose, followed by state 52, which goes straight on
      // to staging.
      case 52:
         chooseRandomTarget();
         break;
      case 53:
         pickRandomEnemy();
         break;
      // Enemy support skill: a single target shows only the caster and the healed enemy, while
      // party scope hides the heroes. The effect animation starts at (36, 160) and the caster
      // takes the skill's pose from column 13.
      case 54:
         switch(enemies[activeEnemy].currentSkill()[9]) {
         case 0:
            markEnemyPair();
            break;
         case 1:
            hideHeroes();
            break;
         default:
            break;
         }

         actionCode = enemies[activeEnemy].state[7] = enemies[activeEnemy].currentSkill()[13];
         BitUtil.effectAnimId = enemies[activeEnemy].state[7] = enemies[activeEnemy].currentSkill()[13];
         BitUtil.skillEffect.setAnimation(BitUtil.effectAnimId);
         BitUtil.skillEffect.setFrame(0);
         BitUtil.skillEffect.setPosition(36, 160);
         enemies[activeEnemy].setAction(actionCode);
         enemies[activeEnemy].actionFrame = 0;
         break;
      // Settling removes defeated enemies, starts their death effects and collects their rewards.
      case 55:
         settleDeadEnemies();
         break;
      case 56:
         initShop();
         break;
      // Kill-all effect: skill-effect animation 37 placed at (90, 160), played by state 57.
      case 57:
         BitUtil.skillEffect.setPosition(90, 160);
         BitUtil.skillEffect.setAnimation(37);
         BitUtil.skillEffect.setFrame(0);
         break;
      default:
         break;
      }

      // Committed last, after the entry work, so code running during the entry work still sees the
      // old battleState.
      battleState = currentState;
   }

   /**
    * Closing wipe after a hero's action: stands every unit in its normal or low-HP pose, returns
    * units to their home positions and visibility, and starts the partner blind layout
    * pendingScene + 5, for example 18 when opening and 23 when closing.
    */
   private static void nextScene() {
      for(int i = 0; i < heroes.length; i++) {
         if(heroes[i] != null && heroes[i].stats[1] > 0) {
            if(heroes[i].stats[1] < heroes[i].stats[2] / 10) {
               heroes[i].state[7] = 10;
               actionCode = 10;
               heroes[i].setAction(actionCode);
            } else {
               heroes[i].state[7] = 8;
               actionCode = 8;
               heroes[i].setAction(actionCode);
            }
         }
      }

      for(int i = 0; i < enemies.length; i++) {
         if(enemies[i] != null) {
            if(enemies[i].stats[1] < enemies[i].stats[2] / 10) {
               enemies[i].state[7] = 2;
               actionCode = 2;
               enemies[i].setAction(actionCode);
            } else {
               enemies[i].state[7] = 0;
               actionCode = 0;
               enemies[i].setAction(actionCode);
            }

            enemies[i].actionFrame = 0;
         }
      }

      resetUnitPositions();
      setLayout(pendingScene + 5);
   }

   /**
    * Same closing step at the end of an enemy turn (state 29); it differs from nextScene only in
    * the state that follows the wipe.
    */
   private static void restartScene() {
      for(int i = 0; i < heroes.length; i++) {
         if(heroes[i] != null && heroes[i].stats[1] > 0) {
            if(heroes[i].stats[1] < heroes[i].stats[2] / 10) {
               heroes[i].state[7] = 10;
               actionCode = 10;
               heroes[i].setAction(actionCode);
            } else {
               heroes[i].state[7] = 8;
               actionCode = 8;
               heroes[i].setAction(actionCode);
            }
         }
      }

      for(int i = 0; i < enemies.length; i++) {
         if(enemies[i] != null) {
            if(enemies[i].stats[1] < enemies[i].stats[2] / 10) {
               enemies[i].state[7] = 2;
               actionCode = 2;
               enemies[i].setAction(actionCode);
            } else {
               enemies[i].state[7] = 0;
               actionCode = 0;
               enemies[i].setAction(actionCode);
            }

            enemies[i].actionFrame = 0;
         }
      }

      resetUnitPositions();
      setLayout(pendingScene + 5);
   }

   /**
    * Staging for an enemy's party-wide skill: all heroes visible, and only the acting enemy shown,
    * moved to the enemy centre spot (69, 151). Positions stay changed until resetUnitPositions
    * runs.
    */
   private static void markHeroActive() {
      for(int i = 0; i < heroes.length; i++) {
         if(heroes[i] != null) {
            heroes[i].visible = true;
         }
      }

      for(int i = 0; i < enemies.length; i++) {
         if(enemies[i] != null) {
            if(i == activeEnemy) {
               enemies[i].visible = true;
               enemies[i].posX = 69;
               enemies[i].posY = 151;
            } else {
               enemies[i].visible = false;
            }
         }
      }

   }

   /**
    * Staging for a hero's area attack: only the acting hero is shown, moved to the hero centre
    * spot (175, 204), facing every enemy.
    */
   private static void markMonsterActive() {
      for(int i = 0; i < heroes.length; i++) {
         if(heroes[i] != null) {
            if(i == activeIndex) {
               heroes[i].visible = true;
               heroes[i].posX = 175;
               heroes[i].posY = 204;
            } else {
               heroes[i].visible = false;
            }
         }
      }

      for(int i = 0; i < enemies.length; i++) {
         if(enemies[i] != null) {
            enemies[i].visible = true;
         }
      }

   }

   /**
    * Staging for an enemy's single attack: the target hero and the acting enemy alone, each moved
    * to its centre spot.
    */
   private static void markTargets() {
      for(int i = 0; i < heroes.length; i++) {
         if(heroes[i] != null) {
            if(i == targetHero) {
               heroes[i].visible = true;
               heroes[i].posX = 175;
               heroes[i].posY = 204;
            } else {
               heroes[i].visible = false;
            }
         }
      }

      for(int i = 0; i < enemies.length; i++) {
         if(enemies[i] != null) {
            if(i == activeEnemy) {
               enemies[i].visible = true;
               enemies[i].posX = 69;
               enemies[i].posY = 151;
            } else {
               enemies[i].visible = false;
            }
         }
      }

   }

   /**
    * Staging for a hero's single attack: the acting hero and targetEnemy alone, each moved to its
    * centre spot.
    */
   private static void markAttackers() {
      for(int i = 0; i < heroes.length; i++) {
         if(heroes[i] != null) {
            if(i == activeIndex) {
               heroes[i].visible = true;
               heroes[i].posX = 175;
               heroes[i].posY = 204;
            } else {
               heroes[i].visible = false;
            }
         }
      }

      for(int i = 0; i < enemies.length; i++) {
         if(enemies[i] != null) {
            if(i == targetEnemy) {
               enemies[i].visible = true;
               enemies[i].posX = 69;
               enemies[i].posY = 151;
            } else {
               enemies[i].visible = false;
            }
         }
      }

   }

   /**
    * Staging for a single-target support action: the acting hero and actionTarget stay visible
    * where they stand and every other unit is hidden. When both are the same slot, only that hero
    * shows.
    */
   private static void markSelectedPair() {
      for(int i = 0; i < heroes.length; i++) {
         if(heroes[i] != null) {
            if(i != activeIndex && i != actionTarget) {
               heroes[i].visible = false;
            } else {
               heroes[i].visible = true;
            }
         }
      }

      for(int i = 0; i < enemies.length; i++) {
         if(enemies[i] != null) {
            enemies[i].visible = false;
         }
      }

   }

   /**
    * Staging for a party-wide support action: every hero shown, every enemy hidden.
    */
   private static void markAllHeroes() {
      for(int i = 0; i < heroes.length; i++) {
         if(heroes[i] != null) {
            heroes[i].visible = true;
         }
      }

      for(int i = 0; i < enemies.length; i++) {
         if(enemies[i] != null) {
            enemies[i].visible = false;
         }
      }

   }

   /**
    * Staging for an enemy's single support skill: heroes hidden, only the caster and healedEnemy
    * shown.
    */
   private static void markEnemyPair() {
      for(int i = 0; i < heroes.length; i++) {
         if(heroes[i] != null) {
            heroes[i].visible = false;
         }
      }

      for(int i = 0; i < enemies.length; i++) {
         if(enemies[i] != null) {
            if(i != activeEnemy && i != healedEnemy) {
               enemies[i].visible = false;
            } else {
               enemies[i].visible = true;
            }
         }
      }

   }

   /**
    * Hides every hero and leaves enemy visibility as it was.
    */
   private static void hideHeroes() {
      for(int i = 0; i < heroes.length; i++) {
         if(heroes[i] != null) {
            heroes[i].visible = false;
         }
      }

   }


    /**
     * Advances the battle by one tick: handles the current state, often calling applyState to move
     * on, then steps every hero and every visible enemy's animation. A state change made here
     * shows in the next paint, which reads battleState. Any exception is printed and the rest of
     * the tick is skipped.
     */
    public static void update() {
        try {
            switch (battleState) {
            case 1:
                // gauge mode: every unit fills its gauge by its speed each tick
                if ((battleFlags & 4) != 0) {
                    int acted = 0;
                    for (int index = 0; index < heroes.length; index++) {
                        if (heroes[index] != null && heroes[index].stats[1] > 0) {
                            // Each living hero adds its speed (stats[3]) to its gauge, and the
                            // first to reach 100 acts while the rest wait. A gauge of 80 with
                            // speed 30 becomes 110, so that hero acts and keeps 10.
                            heroes[index].turnOrder += heroes[index].stats[3];
                            if (heroes[index].turnOrder >= 100) {
                                // The round limit counts only heroes whose state[0] is 0. On
                                // reaching it the battle is abandoned for the map, acted is set,
                                // and no enemy moves this tick.
                                if (heroes[index].state[0] == 0 && roundLimited) {
                                    roundCount++;
                                    System.out.println("DEBUG >>　script fight：第"
                                            + roundCount + "回合！");
                                    if (roundCount >= roundLimit) {
                                        System.out
                                                .println("DEBUG >>　script fight：回合到，战斗中断！");
                                        resetBattleState();
                                        releaseResources();
                                        Game.world.battleActive = false;
                                        Game.nextState = Game.STATE_MAP;
                                        acted = 1;
                                        break;
                                    }
                                }
                                // 100 is subtracted rather than the gauge cleared, so the excess
                                // carries into the next turn.
                                heroes[index].turnOrder -= 100;
                                activeIndex = index;
                                // Buff timers and ailment damage run at the start of the hero's
                                // turn; a hero asleep (0x80) or frozen loses the turn, and the
                                // gauge state simply continues.
                                expireHeroBuffs(index);
                                applyHeroStatusEffects(index);
                                if ((heroes[index].statusFlags & 0x80) == 0
                                        && (heroes[index].statusFlags & STATUS_FROZEN) == 0) {
                                    applyState((byte) 2);
                                }
                                acted = 1;
                                break;
                            }
                        }
                    }
                    // Enemies fill their gauges only on ticks where no hero acted, so heroes win
                    // ties.
                    if (acted == 0) {
                        for (int index = 0; index < enemies.length; index++) {
                            if (enemies[index] != null) {
                                enemies[index].actionOrder += enemies[index].stats[3];
                                if (enemies[index].actionOrder >= 100) {
                                    enemies[index].actionOrder -= 100;
                                    activeEnemy = index;
                                    applyEnemyStatusEffects(index);
                                    if ((enemies[index].statusFlags & 0x80) == 0
                                            && (enemies[index].statusFlags & STATUS_FROZEN) == 0) {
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
                            highest = VisualEffects.max(highest, heroes[index].turnOrder);
                        }
                    }
                    for (int index = 0; index < enemies.length; index++) {
                        if (enemies[index] != null) {
                            highest = VisualEffects.max(highest, enemies[index].actionOrder);
                        }
                    }
                    // Gauges of 60, 75 and 40 give highest 75, so 25 is added and the 75 becomes
                    // 100. The first unit at 100 acts, and its gauge is reset to 0 instead of
                    // keeping any excess.
                    for (int index = 0; index < heroes.length; index++) {
                        if (heroes[index] != null && heroes[index].stats[1] > 0) {
                            heroes[index].turnOrder += 100 - highest;
                        }
                    }
                    for (int index = 0; index < enemies.length; index++) {
                        if (enemies[index] != null) {
                            enemies[index].actionOrder += 100 - highest;
                        }
                    }

                    int acted = 0;
                    for (int index = 0; index < heroes.length; index++) {
                        if (heroes[index] != null && heroes[index].stats[1] > 0) {
                            if (heroes[index].turnOrder >= 100) {
                                heroes[index].turnOrder = 0;
                                activeIndex = index;
                                expireHeroBuffs(index);
                                applyHeroStatusEffects(index);
                                if ((heroes[index].statusFlags & 0x80) == 0
                                        && (heroes[index].statusFlags & STATUS_FROZEN) == 0) {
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
                                if (enemies[index].actionOrder >= 100) {
                                    enemies[index].actionOrder = 0;
                                    activeEnemy = index;
                                    applyEnemyStatusEffects(index);
                                    if ((enemies[index].statusFlags & 0x80) == 0
                                            && (enemies[index].statusFlags & STATUS_FROZEN) == 0) {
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
                // Command menu. Each key is tested on its own, so when several are pressed in the
                // same tick the last applyState wins.
                idleCount++;
                if (idleCount > 3) {
                    idleCount = 3;
                }

                if ((battleFlags & 1) != 0) {
                    // Skills open unless the hero is silenced (status bit 8).
                    if (Input.isPressed(Input.LEFT) && (heroes[activeIndex].statusFlags & 8) == 0) {
                        actionKind = 2;
                        applyState((byte) 17);
                    }
                    // Escape is refused in test mode and while blocked.
                    if (Input.isPressed(Input.DOWN) && !Hero.testMode && !blocked) {
                        actionKind = 5;
                        applyState((byte) 15);
                    }
                    if (Input.isPressed(Input.UP)) {
                        actionKind = 3;
                        applyState((byte) 18);
                    }
                    // Key code 8 opens the kill-all tip while canFight holds; otherwise it opens
                    // ResultScreen with screen id 6.
                    if (Input.isPressed(8) && !Hero.testMode && !blocked) {
                        if (canFight) {
                            applyState((byte) 58);
                        } else {
                            Game.screenId = 6;
                            new ResultScreen(240, 320, Display.getDisplay(Game.midlet)
                                    .getCurrent(), Game.midlet, Game.canvas, Game.screenId);
                        }
                    }
                    if (Input.isPressed(Input.OK)) {
                        actionKind = 1;
                        applyState((byte) 3);
                    }
                    if (Input.isPressed(Input.POUND)) {
                        applyState((byte) 56);
                    }
                } else {
                    // Without player control the hero always attacks.
                    actionKind = 1;
                    applyState((byte) 3);
                }
                break;
            case 3:
                moveEnemyCursor();
                break;
            case 4:
                // Attacks wait for the hero's approach animation before the strike state; skills
                // and items move on at once.
                switch (actionKind) {
                case 1:
                case 6:
                    if ((battleFlags & ANIMATED_FIGHT) != 0) {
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
                // After the action: with animation the hero's animation must finish first, then
                // frameWait holds for more than 5 ticks when state[0] is 1 and more than 1
                // otherwise, before the closing wipe.
                if ((battleFlags & ANIMATED_FIGHT) != 0) {
                    if (!heroes[activeIndex].isActionDone()) {
                        break;
                    }
                    frameWait++;
                    if (heroes[activeIndex].state[0] == 1) {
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
                // The target marker stays for 20 ticks before the enemy wipe starts.
                idleTimer++;
                if (idleTimer >= 20) {
                    idleTimer = 0;
                    applyState((byte) 27);
                }
                break;
            case 9:
                switch (enemyActionKind) {
                case 1:
                    // The wind-up plays to its last frame; non-idle enemy poses stop on their last
                    // frame, so once reached the test stays true.
                    if (enemies[activeEnemy].actionFrame >= (enemies[activeEnemy].frameCount - 1)) {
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
                switch (enemyActionKind) {
                case 1:
                    if ((battleFlags & ANIMATED_FIGHT) != 0) {
                        // Damage lands only on the attack's hit frame. Attack 150 against defence
                        // 50, equal levels and random factor 1.0 gives 100 * 1.5 = 150.
                        if (enemies[activeEnemy].isHitFrame()) {
                            int damage = 0;
                            if (attackHit) {
                                comboCount++;
                                damage = calcDamage(1, activeEnemy, targetHero);
                                heroes[targetHero].stats[1] -= damage;
                                // Being hit wakes a sleeping hero (bit 0x80).
                                if ((heroes[targetHero].statusFlags & 0x80) != 0) {
                                    heroes[targetHero].statusFlags &= ~0x80;
                                    System.out
                                            .println("DEBUG >>　script fight:"
                                                    + targetHero + "号主角解除昏迷：");
                                }
                                System.out.println("DEBUG >>　script fight:"
                                        + activeEnemy + "号敌人进攻"
                                        + targetHero + "号主角，掉血" + damage
                                        + ">>>>>>>>>>>>>>>>>>>>>>>>");
                                // Taking a hit adds 2 rage (stats[13]), capped at 100.
                                heroes[targetHero].stats[13] += 2;
                                if (heroes[targetHero].stats[13] >= 100) {
                                    heroes[targetHero].stats[13] = 100;
                                }

                                // The number is drawn near hero slot 1, the centre spot where the
                                // target was moved by staging.
                                addFloatText(new Integer(damage), new Integer(0), new Integer(heroPositions[2] - 35),
                                        new Integer(heroPositions[3] - 50));
                                checkUnitDeath(targetHero);
                            } else {
                                System.out.println("DEBUG >>　script fight:"
                                        + activeEnemy + "号敌人攻击落空！");
                            }
                        }
                        // If the acting enemy's slot is empty, the hero-side closing state 28 is
                        // used instead.
                        if (enemies[activeEnemy] == null) {
                            applyState((byte) 28);
                            break;
                        }
                        // The turn ends once the attack animation has played out and every
                        // floating number has finished rising.
                        if (enemies[activeEnemy].actionFrame >= (enemies[activeEnemy].frameCount - 1)
                                && floatTextQueue.size() == 0) {
                            applyState((byte) 7);
                        }
                    } else {
                        // Without animation the enemy's attack stat is taken off in full, with no
                        // defence, hit roll or floor, and the turn moves on once the enemy's
                        // animation has reached its last frame.
                        short attack = enemies[activeEnemy].stats[4];
                        heroes[targetHero].stats[1] -= attack;
                        if ((heroes[targetHero].statusFlags & 0x80) != 0) {
                            heroes[targetHero].statusFlags &= ~0x80;
                            System.out.println("DEBUG >>　script fight:"
                                    + targetHero + "号主角解除昏迷：");
                        }
                        addFloatText(new Integer(attack), new Integer(0), new Integer(heroPositions[2 * targetHero]), new Integer(
                                heroPositions[2 * targetHero + 1] - 50));
                        System.out.println("DEBUG >>　script fight:"
                                + targetHero + "号主角掉血："
                                + enemies[activeEnemy].stats[4]);
                        if (heroes[targetHero].stats[1] <= 0) {
                            heroes[targetHero].stats[1] = 0;
                            heroes[targetHero].state[7] = 11;
                            actionCode = 11;
                            heroes[targetHero].setAction(actionCode);
                        }
                        if (enemies[activeEnemy] == null) {
                            applyState((byte) 28);
                            break;
                        }
                        if (enemies[activeEnemy].actionFrame >= (enemies[activeEnemy].frameCount - 1)) {
                            applyState((byte) 7);
                        }
                    }
                    break;
                case 2:
                    // Enemy skill: column 9 is the scope (0 single, 1 all) and column 1 the kind,
                    // where kind 4 deals damage; other kinds only run the status part below.
                    short skillTarget = enemies[activeEnemy].currentSkill()[9];
                    switch (skillTarget) {
                    case 0:
                        short skillKind = enemies[activeEnemy].currentSkill()[1];
                        switch (skillKind) {
                        case 4:
                            int hero = targetHero;
                            // Column 14 divides damage and status chances when effects are
                            // animated; without animation the base value is used whole.
                            short divisor = enemies[activeEnemy].currentSkill()[14];
                            int baseDamage = checkEnemyAttack(activeEnemy, targetHero);
                            if ((battleFlags & ANIMATED_FIGHT) != 0) {
                                if (BitUtil.skillEffect.hitAt(BitUtil.effectAnimId, BitUtil.skillEffect.currentFrame()) != 0) {
                                    System.out.println("DEBUG >>　script fight:"
                                            + activeEnemy + "号敌人进攻" + hero
                                            + "号主角>>>>>>>>>>>>>>>>>>>>>>>>");
                                    int damage = 0;
                                    if (heroes[hero] != null) {
                                        damage = baseDamage / divisor;
                                        heroes[hero].state[7] = 12;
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
                                        addFloatText(new Integer(damage), new Integer(
                                                0), new Integer(heroPositions[hero * 2]), new Integer(
                                                heroPositions[hero * 2 + 1] - 30));
                                        System.out.println("DEBUG >>　script fight:"
                                                + hero + "号主角减血" + damage);
                                    }
                                    checkUnitDeath(hero);
                                }
                                // The turn ends when the effect animation finishes, so every hit
                                // frame before that applies damage again.
                                if (BitUtil.skillEffect.isFinished()) {
                                    applyState((byte) 7);
                                }
                            } else {
                                System.out.println("DEBUG >>　script fight:"
                                        + activeEnemy + "号敌人进攻" + hero
                                        + "号主角>>>>>>>>>>>>>>>>>>>>>>>>");
                                int damage = 0;
                                if (heroes[hero] != null) {
                                    damage = baseDamage;
                                    heroes[hero].state[7] = 12;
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
                                    addFloatText(new Integer(damage), new Integer(0), new Integer(heroPositions[hero * 2]), new Integer(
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
                        // Column 3 names a status and column 4 its chance. applyStatusEffect acts
                        // on 14, 15, 19, 20 and 21, so 5, 6 and 7 pass through with no effect.
                        short statusKind = enemies[activeEnemy].currentSkill()[3];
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
                                    enemies[activeEnemy].currentSkill()[4]);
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
                // Recovery waits for the end of the enemy animation and more than 15 ticks, then
                // the closing wipe runs.
                frameWait++;
                if (enemies[activeEnemy].actionFrame >= (enemies[activeEnemy].frameCount - 1)
                        && frameWait > 15) {
                    frameWait = 0;
                    applyState((byte) 29);
                }
                break;
            case 12:
                applyState((byte) 6);
                break;
            case 13:
                // Victory: on the first tick only, rewards, skill level-ups, drops and hero
                // level-ups are computed in that order, which is also the order of the result
                // lines. checkLevelUp reads the experience that awardBattleRewards has just added.
                if (victoryTimer == 0) {
                    awardBattleRewards();
                    upgradeSkills();
                    collectDrops();
                    checkLevelUp();
                }
                victoryTimer += 1;
                // Moves on to the result lines after 30 ticks or on OK.
                if (victoryTimer > 30 || Input.isPressed(Input.OK)) {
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
                    // A successful escape releases battle resources, sets party flags 8 and 16 and
                    // returns to the map without rewards.
                    releaseResources();
                    Game.world.mode = GameWorld.MODE_WALK;
                    Game.world.setPartyFlag(8);
                    Game.world.setPartyFlag(16);
                    Game.setState(Game.STATE_MAP);
                } else {
                    escapeFailed = true;
                    applyState((byte) 16);
                }
                break;
            case 16:
                // The failure message stays for eleven ticks, then the gauge state resumes.
                if (escapeFailed) {
                    escapeFailTimer++;
                    if (escapeFailTimer > 10) {
                        escapeFailTimer = 0;
                        escapeFailed = false;
                        applyState((byte) 1);
                    }
                }
                break;
            case 17:
                // Skill list scrolling. With five skills, going down from slot 2 to 3 keeps
                // cursorRow at 2 and sets listOffset to 1, so rows show skills 1 to 3 with 3
                // highlighted. Going back up to slot 2 moves the cursor to row 1 and keeps the
                // offset.
                if (Input.isPressed(Input.DOWN)) {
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
                if (Input.isPressed(Input.UP)) {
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
                // OK or the left soft key casts when the hero knows any skill; useMagic checks the
                // cost and moves to targeting or the wipe.
                if ((Input.isPressed(Input.OK) || Input.isPressed(Input.SOFT_LEFT))
                        && skillIds[activeIndex].length != 0) {
                    useMagic();
                }
                // Cancel returns to the command menu with attack as the default command.
                if (Input.isPressed(Input.SOFT_RIGHT)) {
                    applyState((byte) 2);
                    skillSlot = 0;
                    actionKind = 1;
                }
                break;
            case 18:
                // Same three-row scrolling as the skill list, applied to items.
                if (Input.isPressed(Input.UP)) {
                    VisualEffects.titleScroll = 109;
                    itemSlot--;
                    if (itemSlot < 0) {
                        itemSlot = 0;
                    }
                    if (itemCursorRow > 0) {
                        itemCursorRow--;
                    }
                    if (itemSlot > itemIds.length - 3) {
                        if (itemCursorRow == 0) {
                            itemListOffset = itemIds.length - 3;
                        }
                    } else {
                        if (itemCursorRow == 0) {
                            itemListOffset = itemSlot;
                        }
                    }
                    if (itemCursorRow < 0) {
                        itemCursorRow = 0;
                    }
                    if (itemListOffset < 0) {
                        itemListOffset = 0;
                    }
                }
                if (Input.isPressed(Input.DOWN)) {
                    VisualEffects.titleScroll = 109;
                    itemSlot++;
                    if (itemSlot > (itemIds.length - 1)) {
                        itemSlot = itemIds.length - 1;
                    }
                    if (itemCursorRow < itemIds.length - 1) {
                        itemCursorRow++;
                        if (itemCursorRow > 2) {
                            itemCursorRow = 2;
                        }
                    }
                    if (itemSlot < 3) {
                        if (itemCursorRow == 2) {
                            itemListOffset = 0;
                        }
                    } else {
                        if (itemCursorRow == 2) {
                            itemListOffset = itemSlot - 2;
                        }
                    }
                }
                // Item kinds split in two: column 3 values for healing, buffs and cures go to hero
                // targeting (50) or the party wipe (26), offensive kinds go to enemy targeting (3)
                // or the wipe. Column 7 is the scope, 0 single and 1 all.
                if (Input.isPressed(Input.OK)) {
                    System.out.println("DEBUG >>　use goods "
                            + GameData.itemTexts[itemIds[itemSlot]][0]);
                    short itemKind = GameData.itemTable[itemIds[itemSlot]][3];
                    short itemScope = GameData.itemTable[itemIds[itemSlot]][7];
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
                        switch (GameData.itemTable[itemIds[itemSlot]][7]) {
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
                if (Input.isPressed(Input.SOFT_RIGHT)) {
                    applyState((byte) 2);
                }
                break;
            // Defeat screen: key code 4096 releases resources and goes to game state 2, while key
            // code 8192 opens ResultScreen with screen id 7; paint labels these at the bottom left
            // and bottom right.
            case 23:
                if (Input.isPressed(4096)) {
                    System.out.println("DEBUG >>　script fight 战斗失败！ ");
                    releaseResources();
                    Game.setState((byte) 2);
                }
                if (Input.isPressed(8192)) {
                    Game.screenId = 7;
                    new ResultScreen(240, 320, Display.getDisplay(Game.midlet)
                            .getCurrent(), Game.midlet, Game.canvas, Game.screenId);
                }
                break;
            case 24:
                // Enemy decision: a plain attack goes to random hero targeting. A skill of kind 0
                // targets one enemy (53) or all enemies (straight to the wipe); kind 4 targets one
                // hero (8) or all heroes. Choice 3 goes to state 25.
                enemyActionKind = enemies[activeEnemy].chooseAction();
                switch (enemyActionKind) {
                case 1:
                    applyState((byte) 8);
                    break;
                case 2:
                    short chosenKind = enemies[activeEnemy].currentSkill()[1];
                    switch (chosenKind) {
                    case 0:
                        short chosenTarget = enemies[activeEnemy].currentSkill()[9];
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
                        short attackTarget = enemies[activeEnemy].currentSkill()[9];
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
                // Wipe before a hero action; advanceWipe picks the next state when it ends.
                advanceWipe();
                break;
            case 27:
                // After the enemy wipe, plain attacks and damage skills wind up in state 9 and
                // enemy healing runs in state 54.
                if (stepWipe()) {
                    switch (enemyActionKind) {
                    case 1:
                        applyState((byte) 9);
                        break;
                    case 2:
                        short nextKind = enemies[activeEnemy].currentSkill()[1];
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
                // Result lines: each OK, or 30 ticks, removes the shown triple. infoStrings holds
                // whole triples, since every producer adds three entries.
                victoryTimer++;
                if (Input.isPressed(Input.OK) || victoryTimer > 30) {
                    victoryTimer = 0;
                    infoStrings.removeElementAt(0);
                    infoStrings.removeElementAt(0);
                    infoStrings.removeElementAt(0);
                }
                // When every line is gone the battle music is switched (stop 4, play 2, only with
                // music on) and the party returns to walking on the map.
                if (infoStrings.size() == 0) {
                    if (Game.musicOn) {
                        Sound.stop(4);
                        Sound.play(2);
                    }
                    autoMode = false;
                    releaseResources();
                    Game.world.mode = GameWorld.MODE_WALK;
                    Game.world.setPartyFlag(16);
                    Game.world.setPartyFlag(8);
                    Game.setState(Game.STATE_MAP);
                }
                break;
            case 50:
                moveHeroCursor();
                break;
            case 51:
                switch (actionKind) {
                case 2:
                    // Support effects apply on every hit frame of the effect animation; the state
                    // ends through state 12 once the animation finishes.
                    if (BitUtil.skillEffect.hitAt(BitUtil.effectAnimId, BitUtil.skillEffect.currentFrame()) != 0) {
                        applyRecoveryMagic();
                    }
                    break;
                case 3:
                    if (BitUtil.skillEffect.hitAt(BitUtil.effectAnimId, BitUtil.skillEffect.currentFrame()) != 0) {
                        // Items pair two effects: column 3 with its amount in column 4, and column
                        // 5 with its amount in column 6. Healing kinds are 0 HP, 1 MP, 16 HP
                        // percent and 17 MP percent; column 7 chooses actionTarget alone or the
                        // whole party.
                        short itemKind = GameData.itemTable[itemIds[itemSlot]][3];
                        switch (itemKind) {
                        case 0:
                        case 1:
                        case 16:
                        case 17:
                            short healScope = GameData.itemTable[itemIds[itemSlot]][7];
                            switch (healScope) {
                            case 0:
                                short firstEffect = GameData.itemTable[itemIds[itemSlot]][3];
                                switch (firstEffect) {
                                case 0:
                                    healHp(actionTarget,
                                            GameData.itemTable[itemIds[itemSlot]][4]);
                                    break;
                                case 1:
                                    healMp(actionTarget,
                                            GameData.itemTable[itemIds[itemSlot]][4]);
                                    break;
                                case 16:
                                    healHpPercent(
                                            actionTarget,
                                            GameData.itemTable[itemIds[itemSlot]][4]);
                                    break;
                                case 17:
                                    healMpPercent(
                                            actionTarget,
                                            GameData.itemTable[itemIds[itemSlot]][4]);
                                    break;
                                default:
                                    break;
                                }
                                short secondEffect = GameData.itemTable[itemIds[itemSlot]][5];
                                switch (secondEffect) {
                                case 0:
                                    healHp(actionTarget,
                                            GameData.itemTable[itemIds[itemSlot]][6]);
                                    break;
                                case 1:
                                    healMp(actionTarget,
                                            GameData.itemTable[itemIds[itemSlot]][6]);
                                    break;
                                case 16:
                                    healHpPercent(
                                            actionTarget,
                                            GameData.itemTable[itemIds[itemSlot]][6]);
                                    break;
                                case 17:
                                    healMpPercent(
                                            actionTarget,
                                            GameData.itemTable[itemIds[itemSlot]][6]);
                                    break;
                                default:
                                    break;
                                }
                                break;
                            case 1:
                                applyActionEffects();
                                break;
                            default:
                                break;
                            }
                            break;
                        case 2:
                        case 3:
                        case 4:
                            short boostScope = GameData.itemTable[itemIds[itemSlot]][7];
                            switch (boostScope) {
                            case 0:
                                short boostKind = GameData.itemTable[itemIds[itemSlot]][3];
                                switch (boostKind) {
                                case 2:
                                    boostAttack(
                                            actionTarget,
                                            GameData.itemTable[itemIds[itemSlot]][4]);
                                    break;
                                case 3:
                                    boostDefense(
                                            actionTarget,
                                            GameData.itemTable[itemIds[itemSlot]][4]);
                                    break;
                                case 4:
                                    boostSpeed(
                                            actionTarget,
                                            GameData.itemTable[itemIds[itemSlot]][4]);
                                    break;
                                default:
                                    break;
                                }
                                break;
                            case 1:
                                applyBuffEffects();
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
                            short cureScope = GameData.itemTable[itemIds[itemSlot]][7];
                            switch (cureScope) {
                            case 0:
                                short cureKind = GameData.itemTable[itemIds[itemSlot]][3];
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
                                    cureSleepByGoods(actionTarget);
                                    break;
                                case 12:
                                    reviveFighter(actionTarget);
                                    break;
                                default:
                                    break;
                                }
                                break;
                            case 1:
                                applyCureEffects();
                                break;
                            default:
                                break;
                            }
                            break;
                        default:
                            break;
                        }
                        // One unit of the item is taken from its owned count in column 1 on each
                        // hit frame.
                        GameData.itemTable[itemIds[itemSlot]][1]--;
                    }
                    break;
                default:
                    break;
                }
                if (BitUtil.skillEffect.isFinished()) {
                    applyState((byte) 12);
                }
                break;
            case 52:
                applyState((byte) 4);
                break;
            case 53:
                idleTimer++;
                if (idleTimer >= 20) {
                    idleTimer = 0;
                    applyState((byte) 27);
                }
                break;
            case 54:
                if (BitUtil.skillEffect.hitAt(BitUtil.effectAnimId, BitUtil.skillEffect.currentFrame()) != 0) {
                    // Enemy healing on each hit frame: skill id 1 restores maxHp * (15 + (level -
                    // 1) * 10) / 100 + 20. A maximum of 500 at level 2 gives 500 * 25 / 100 + 20 =
                    // 145, then clamped to the maximum. Other skill ids restore nothing.
                    short magicTarget = enemies[activeEnemy].currentSkill()[9];
                    switch (magicTarget) {
                    case 0:
                        int target = healedEnemy;
                        int amount = 0;
                        switch (enemies[activeEnemy].currentSkill()[0]) {
                        case 1:
                            amount = enemies[healedEnemy].stats[2] * (15 + (enemies[activeEnemy].currentSkill()[6] - 1)
                                    * 10)
                                    / 100 + 20;
                            break;
                        default:
                            break;
                        }
                        enemies[target].stats[1] += amount;
                        if (enemies[target].stats[1] > enemies[target].stats[2]) {
                            enemies[target].stats[1] = enemies[target].stats[2];
                        }
                        if (amount != 0) {
                            addFloatText(new Integer(amount), new Integer(0), new Integer(enemyPositions[target * 2] - 20), new Integer(
                                    enemyPositions[target * 2 + 1] - 50));
                            System.out.println("DEBUG >>　script fight"
                                    + activeEnemy + "号敌人使用魔法:" + target
                                    + "号敌人回复HP：" + amount);

                        }
                        break;
                    case 1:
                        healAllEnemies();
                        break;
                    default:
                        break;
                    }
                }
                if (BitUtil.skillEffect.isFinished()) {
                    applyState((byte) 28);
                }
                break;
            case 55:
                // Once the death effects finish, the log is cleared; no enemy left means victory,
                // with a one-second vibration when enabled, otherwise the gauge state resumes.
                // With nobody settled the gauge state resumes at once.
                if (deathEffectPlaying) {
                    if (effectSprite.isFinished()) {
                        deathEffectPlaying = false;
                        deadEnemyLog.removeAllElements();
                        if (allEnemiesDefeated()) {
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
                    if (Input.isPressed(Input.SOFT_LEFT)
                            || Input.isPressed(Input.OK)) {
                        shopState = 2;
                        // The price must not exceed the money held; the purchase is applied to the
                        // active hero or the party at once.
                        if (itemCost > Hero.money) {
                            resultText = "金钱不够！";
                        } else {
                            Hero.money -= itemCost;
                            applyShopItem();
                            resultText = "购买成功！并已使用！";
                        }
                    }
                    // Closing the shop releases its sprite and frame arrays and goes back to the
                    // command menu.
                    if (Input.isPressed(Input.SOFT_RIGHT)) {
                        shopSprite.release();
                        shopFrameIndices = null;
                        shopFrameCounts = null;
                        applyState((byte) 2);
                    }
                    // Grid navigation: LEFT and RIGHT move one cell, UP and DOWN four, clamped to
                    // the item range. Past the first three rows (cursor above 11) the grid
                    // scrolls: cursors 12 to 15 give scroll row -1 and 16 to 19 give -2, since
                    // -(cursor - 12) / 4 truncates towards zero.
                    if (Input.isPressed(Input.RIGHT)) {
                        shopCursor++;
                        if (shopCursor > shopItemCount - 1) {
                            shopCursor = shopItemCount - 1;
                            if (shopCursor < 0) {
                                shopCursor = 0;
                            }
                        }
                        if (shopCursor > 11) {
                            shopScrollRow = -(shopCursor - 12) / 4 - 1;
                        } else {
                            shopScrollRow = 0;
                        }
                    }
                    if (Input.isPressed(Input.LEFT)) {
                        shopCursor--;
                        if (shopCursor < 0) {
                            shopCursor = 0;
                        }
                        if (shopCursor > 11) {
                            shopScrollRow = -(shopCursor - 12) / 4 - 1;
                        } else {
                            shopScrollRow = 0;
                        }
                    }
                    if (Input.isPressed(Input.UP)) {
                        shopCursor -= 4;
                        if (shopCursor < 0) {
                            shopCursor = 0;
                        }
                        if (shopCursor > 11) {
                            shopScrollRow = -(shopCursor - 12) / 4 - 1;
                        } else {
                            shopScrollRow = 0;
                        }
                    }
                    if (Input.isPressed(Input.DOWN)) {
                        shopCursor += 4;
                        if (shopCursor > shopItemCount - 1) {
                            shopCursor = shopItemCount - 1;
                        }
                        if (shopCursor < 0) {
                            shopCursor = 0;
                        }
                        if (shopCursor > 11) {
                            shopScrollRow = -(shopCursor - 12) / 4 - 1;
                        } else {
                            shopScrollRow = 0;
                        }
                    }
                    break;
                case 2:
                    // The result text stays until any key or more than 30 ticks have passed.
                    shopTimer++;
                    if (Input.anyKeyPressed() || shopTimer > 30) {
                        shopTimer = 0;
                        shopSprite.release();
                        shopFrameIndices = null;
                        shopFrameCounts = null;
                        applyState((byte) 2);
                    }
                    break;
                default:
                    break;
                }
                break;
            case 57:
                updateKillAll();
                break;
            case 58:
                // Confirming the tip starts kill-all through endBattle.
                if (Input.isPressed(4096)) {
                    endBattle();
                }
                break;
            case 59:
                // Any key closes the cost popup and returns to the skill menu by setting
                // battleState directly, so the menu keeps its cursor instead of being reset by
                // state 17's entry work.
                if (Input.anyKeyPressed()) {
                    battleState = 17;
                }
                break;
            default:
                break;
            }

            // Units animate on every tick whatever the state; heroes run their own update.
            for (int index = 0; index < heroes.length; index++) {
                if (heroes[index] != null) {
                    heroes[index].update();
                }
            }
            for (int index = 0; index < enemies.length; index++) {
                if (enemies[index] != null && enemies[index].visible) {
                    // Enemy animation is driven here: the pose in state[7] is applied again, its
                    // frame count read from the enemy's sprite (state[6]) and the frame advanced.
                    // Idle (0) loops; every other pose stops on its last frame, which the wait
                    // states test.
                    short action = enemies[index].state[7];
                    enemies[index].setAction(action);
                    enemies[index].frameCount = Catalog.sprites[enemies[index].state[6]]
                            .getFrameCount(action);
                    enemies[index].actionFrame++;
                    if (enemies[index].actionFrame > (enemies[index].frameCount - 1)) {
                        if (action == 0) {
                            enemies[index].actionFrame = 0;
                        } else {
                            enemies[index].actionFrame = (byte) (enemies[index].frameCount - 1);
                        }
                    }
                    enemies[index].setFrame(enemies[index].actionFrame);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Advances the current layout by one tick and returns true once its end value is passed; each
     * layout prints its own message when it finishes. Ids it does not list return false on every
     * call, so a state waiting on them never moves on.
     */
    private static boolean stepWipe() {
        switch (wipeLayout) {
            case 0:
                wipeX -= wipeStep;
                if (wipeX < 0) {
                    System.out.println("\u4ece\u4e2d\u95f4\u5411\u5de6\u53f3\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 1:
                wipeY -= wipeStep;
                if (wipeY < 0) {
                    System.out.println("\u4ece\u4e2d\u95f4\u5411\u4e0a\u4e0b\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 2:
                wipeX += wipeStep;
                wipeY += wipeStep;
                if (wipeY > 160) {
                    System.out.println("\u5de6\u8fb9\u659c\u89d2\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 3:
                wipeX -= wipeStep;
                wipeY += wipeStep;
                if (wipeY > 160) {
                    System.out.println("\u53f3\u8fb9\u659c\u89d2\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 4:
                wipeX += wipeStep;
                wipeY += wipeStep;
                if (wipeY > 160) {
                    System.out.println("\u534a\u5f84\u9010\u6e10\u589e\u5927\u5706\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 5:
                // Layout 5 runs in two phases: wipeX falls from 120 by 60 to 0, then wipeY falls
                // from 320 by 60 and passes 0 on the eighth tick overall.
                if (wipeX > 0) {
                    wipeX -= wipeStep;
                } else {
                    wipeY -= wipeStep;
                    if (wipeY < 0) {
                        System.out.println("\u4e0a\u4e2d\u95f4\u5411\u4e24\u8fb9\u62c9\u5e55\u7ed3\u675f");
                        return true;
                    }
                }
                break;

            case 6:
                // Layout 6 moves x by three steps and y by four per tick: from 160 with step 10, y
                // first drops below -160 on the ninth tick.
                wipeX -= wipeStep * 3;
                wipeY -= wipeStep << 2;
                if (wipeY < -160) {
                    System.out.println("\u83f1\u5f62\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 7:
                wipeY -= wipeStep;
                // The rotating layouts also turn by wipeAngleStep each tick. Layout 7 ends when
                // wipeY passes 0 on the eleventh tick at step 16, by which point it has turned 330
                // degrees.
                angle += wipeAngleStep;
                if (wipeY < 0) {
                    System.out.println("\u65cb\u8f6c\u77e9\u5f62\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 8:
                wipeY -= wipeStep;
                if (wipeY < 0) {
                    System.out.println("\u8fb9\u957f\u9010\u6e10\u589e\u5927\u4e09\u89d2\u5f62\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 9:
                wipeX -= wipeStep;
                wipeY -= wipeStep;
                if (wipeY < 0) {
                    System.out.println("\u8fb9\u957f\u9010\u6e10\u589e\u5927\u77e9\u5f62\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 10:
                wipeY -= wipeStep;
                if (wipeY < -60) {
                    System.out.println("\u6b63\u516d\u8fb9\u5f62\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 11:
                wipeY -= wipeStep;
                angle += wipeAngleStep;
                if (wipeY < -120) {
                    System.out.println("\u65cb\u8f6c\u4e09\u89d2\u5f62\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 12:
                wipeX -= wipeStep;
                if (wipeX < 0) {
                    System.out.println("\u5de6\u8fb9\u767e\u53f6\u7a97\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 13:
                wipeX += wipeStep;
                if (wipeX > 20) {
                    System.out.println("\u53f3\u8fb9\u767e\u53f6\u7a97\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 14:
                wipeY -= wipeStep;
                if (wipeY < 0) {
                    System.out.println("\u4e0a\u8fb9\u767e\u53f6\u7a97\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            case 15:
                wipeY += wipeStep;
                if (wipeY > 20) {
                    System.out.println("\u4e0b\u8fb9\u767e\u53f6\u7a97\u62c9\u5e55\u7ed3\u675f");
                    return true;
                }
                break;

            // The blind layouts 16 to 25 pair as n and n + 5, opener and closer, and each pair
            // shares a drawing case in paintTransition.
            case 16:
                wipeX += wipeStep;
                if (wipeX > 40) {
                    System.out.println("");
                    return true;
                }
                break;

            case 17:
                wipeX -= wipeStep;
                if (wipeX < -20) {
                    System.out.println("");
                    return true;
                }
                break;

            case 18:
                wipeY += wipeStep;
                if (wipeY > 40) {
                    System.out.println("");
                    return true;
                }
                break;

            case 19:
                wipeY -= wipeStep;
                if (wipeY < -20) {
                    System.out.println("");
                    return true;
                }
                break;

            case 20:
                wipeY -= wipeStep;
                wipeX -= wipeStep;
                if (wipeY < -20) {
                    System.out.println("");
                    return true;
                }
                break;

            case 21:
                wipeX -= wipeStep;
                if (wipeX < 0) {
                    System.out.println("");
                    return true;
                }
                break;

            case 22:
                wipeX += wipeStep;
                if (wipeX > 40) {
                    System.out.println("");
                    return true;
                }
                break;

            case 23:
                wipeY -= wipeStep;
                if (wipeY < 0) {
                    System.out.println("");
                    return true;
                }
                break;

            case 24:
                wipeY += wipeStep;
                if (wipeY > 40) {
                    System.out.println("");
                    return true;
                }
                break;

            case 25:
                wipeY += wipeStep;
                wipeX += wipeStep;
                if (wipeY > 20) {
                    System.out.println("");
                    return true;
                }
                break;

            case 50:
                wipeY -= wipeStep;
                if (wipeY < 0) {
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
            // Kill-all requested by endBattle overrides the chosen command.
            if (autoMode) {
                applyState((byte) 57);
                return;
            }
            // Attacks go to the approach state 4. Skills of the support kinds (0 to 3, 9, 11, 13,
            // 22 to 24, 51) go to the support effect state 51 and offensive kinds to state 4; item
            // kinds are grouped the same way.
            switch (actionKind) {
                case 1:
                case 6:
                    applyState((byte) 4);
                    return;

                case 2: {
                    int row = 0;
                    for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
                        if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                            row = i;
                            break;
                        }
                    }
                    switch (GameData.skillTable[partyIds[activeIndex]][row][1]) {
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
                    switch (GameData.itemTable[itemIds[itemSlot]][3]) {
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

    // 所选技能在行动主角技能表里的行（菜单位置不一定是行）
    private static int selectedSkillRow() {
        for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
            if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                return i;
            }
        }
        // No match falls back to row 0.
        return 0;
    }

    /**
     * Picks a random slot and walks forward, wrapping, to the first filled enemy slot; a draw of 2
     * with slot 2 empty and slot 0 filled gives 0. Needs at least one filled slot to stop.
     */
    private static void pickRandomEnemy() {
        healedEnemy = VisualEffects.randomInt(enemies.length);
        while (enemies[healedEnemy] == null) {
            healedEnemy++;
            if (healedEnemy > enemies.length - 1) {
                healedEnemy = 0;
            }
        }
    }

    /**
     * Party-wide enemy healing: each filled enemy slot gains maxHp * (15 + (level - 1) * 10) / 100
     * + 20, with the level from the caster's current skill, clamped to its maximum. The loop bound
     * heroes.length equals enemies.length, three.
     */
    private static void healAllEnemies() {
        for (int i = 0; i < heroes.length; i++) {
            if (enemies[i] == null)
                continue;
            enemies[i].stats[1] = (short) (enemies[i].stats[1] + enemies[i].stats[2] * (15 + (enemies[activeEnemy].currentSkill()[6] - 1) * 10) / 100 + 20);
            if (enemies[i].stats[1] > enemies[i].stats[2]) {
                enemies[i].stats[1] = enemies[i].stats[2];
            }
        }
    }

    /**
     * End of an enemy's strike: while any hero lives, frameWait holds for six calls before the
     * recovery state 11; when total party HP is zero or below, the defeat screen 23 follows.
     */
    private static void checkBattleState() {
        try {
            frameWait++;
            totalHp = 0;
            for (int i = 0; i < heroes.length; i++) {
                if (heroes[i] == null)
                    continue;
                totalHp += heroes[i].stats[1];

                if (heroes[i].stats[1] > 0) {
                    if (frameWait > 5) {
                        frameWait = 0;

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

    /**
     * Applies an enemy skill's ailment to one hero. With animation the roll is made on hit frames
     * only, at chance / column 14 percent (60 and 3 give 20); without it, at the full chance. A
     * successful roll clears every other ailment first, so this path leaves the hero with one.
     * Kinds other than 14, 15, 19, 20 and 21 do nothing.
     */
    private static void applyStatusEffect(int targetIdx, int effectType, int chance) {
        int divisor = enemies[activeEnemy].currentSkill()[14];

        if ((battleFlags & ANIMATED_FIGHT) != 0) {
            if (BitUtil.skillEffect.hitAt(BitUtil.effectAnimId, BitUtil.skillEffect.currentFrame()) != 0) {
                if (VisualEffects.randomInt(100) < chance / divisor) {
                    switch (effectType) {
                        case 14:
                            heroes[targetIdx].statusFlags = 0;
                            heroes[targetIdx].statusFlags |= STATUS_POISONED;
                            System.out.println("DEBUG >>　script fight:" + targetIdx + "号主角中毒");
                            break;

                        case 15:
                            heroes[targetIdx].statusFlags = 0;
                            heroes[targetIdx].statusFlags |= 8;
                            heroes[targetIdx].silenceTimer = 0;
                            System.out.println("DEBUG >>　script fight:" + targetIdx + "号主角被沉默");
                            break;

                        case 19:
                            heroes[targetIdx].statusFlags = 0;
                            heroes[targetIdx].statusFlags |= STATUS_BURNING;
                            heroes[targetIdx].burnTimer = 0;
                            System.out.println("DEBUG >>　script fight:" + targetIdx + "号主角被灼烧");
                            break;

                        case 20:
                            heroes[targetIdx].statusFlags = 0;
                            heroes[targetIdx].statusFlags |= STATUS_FROZEN;
                            heroes[targetIdx].freezeTimer = 0;
                            System.out.println("DEBUG >>　script fight:" + targetIdx + "号主角被冰冻");
                            break;

                        case 21:
                            heroes[targetIdx].statusFlags = 0;
                            heroes[targetIdx].statusFlags |= 0x80;
                            System.out.println("DEBUG >>　script fight:" + targetIdx + "号主角被昏睡");
                            break;
                    }
                    return;
                }
            }
        } else if (VisualEffects.randomInt(100) < chance) {
            switch (effectType) {
                case 14:
                    heroes[targetIdx].statusFlags = 0;
                    heroes[targetIdx].statusFlags |= STATUS_POISONED;
                    System.out.println("DEBUG >>　script fight:" + targetIdx + "号主角中毒");
                    break;

                case 15:
                    heroes[targetIdx].statusFlags = 0;
                    heroes[targetIdx].statusFlags |= 8;
                    heroes[targetIdx].silenceTimer = 0;
                    System.out.println("DEBUG >>　script fight:" + targetIdx + "号主角被沉默");
                    break;

                case 19:
                    heroes[targetIdx].statusFlags = 0;
                    heroes[targetIdx].statusFlags |= STATUS_BURNING;
                    heroes[targetIdx].burnTimer = 0;
                    System.out.println("DEBUG >>　script fight:" + targetIdx + "号主角被灼烧");
                    break;

                case 20:
                    heroes[targetIdx].statusFlags = 0;
                    heroes[targetIdx].statusFlags |= STATUS_FROZEN;
                    heroes[targetIdx].freezeTimer = 0;
                    System.out.println("DEBUG >>　script fight:" + targetIdx + "号主角被冰冻");
                    break;

                case 21:
                    heroes[targetIdx].statusFlags = 0;
                    heroes[targetIdx].statusFlags |= 0x80;
                    System.out.println("DEBUG >>　script fight:" + targetIdx + "号主角被昏睡");
                    break;
            }
        }
    }

    /**
     * Enemy party-wide skill. For damage kind 4 every hero takes damage on each hit frame, and the
     * state moves to 7 when the effect finishes, or at once without animation. The skill's status
     * roll then runs for every living hero.
     */
    private static void performAttacks() {
        switch (enemies[activeEnemy].currentSkill()[1]) {
            case 4:
                int divisor = enemies[activeEnemy].currentSkill()[14];
                if ((battleFlags & ANIMATED_FIGHT) != 0) {
                    if (BitUtil.skillEffect.hitAt(BitUtil.effectAnimId, BitUtil.skillEffect.currentFrame()) != 0) {
                        for (int i = 0; i < heroes.length; i++) {
                            if (heroes[i] == null)
                                continue;
                            // Spell damage against every hero, shared among the living enemies
                            int spellDmg = 0;
                            int aliveEnemies = 0;
                            short spellLevel = enemies[activeEnemy].currentSkill()[6];
                            int baseDamage;
                            // Attack not above the hero's defence gives base damage 1.
                            if (enemies[activeEnemy].stats[4] - heroes[i].stats[5] < 1) {
                                baseDamage = 1;
                            } else {
                                float levelMult;
                                if (enemies[activeEnemy].stats[0] > heroes[i].stats[0]) {
                                    levelMult = 1.2F;
                                } else if (enemies[activeEnemy].stats[0] == heroes[i].stats[0]) {
                                    levelMult = 1.0F;
                                } else {
                                    levelMult = 0.7F;
                                }
                                float randomFactor = (VisualEffects.randomInt(6) + 8) / 10.0F;
                                int critMult;
                                if (VisualEffects.randomInt(100) < heroes[activeIndex].stats[8]) {
                                    critMult = 2;
                                } else {
                                    critMult = 1;
                                }
                                for (int j = 0; j < heroes.length; j++) {
                                    if (enemies[j] != null && enemies[j].stats[1] > 0) {
                                        aliveEnemies++;
                                    }
                                }
                                switch (enemies[activeEnemy].currentSkill()[0]) {
                                    case 2:
                                        // Skill 2: (350 + (level - 1) * 150) scaled by level
                                        // factor, random factor and critical, split across living
                                        // enemies and capped at 300. Level 1, factor 1.2, random
                                        // 1.0 and two living enemies give 350 * 1.2 / 2 = 210. It
                                        // also freezes with 15% chance.
                                        spellDmg = (int) ((350 + (spellLevel - 1) * 150) * levelMult * randomFactor * critMult / aliveEnemies);
                                        if (spellDmg > 300) {
                                            spellDmg = 300;
                                        }
                                        if ((heroes[i].statusFlags & STATUS_FROZEN) == 0 && VisualEffects.randomInt(100) < 15) {
                                            heroes[i].statusFlags = 0;
                                            heroes[i].statusFlags |= STATUS_FROZEN;
                                            heroes[i].freezeTimer = 0;
                                            System.out.println("DEBUG >>　script fight:" + i + "号主角受到冰冻效果");
                                        }
                                        break;

                                    case 5:
                                        // Skill 5 uses 2800 + (level - 1) * 550, caps at 1400 and
                                        // freezes with 25% chance.
                                        spellDmg = (int) ((2800 + (spellLevel - 1) * 550) * levelMult * randomFactor * critMult / aliveEnemies);
                                        if (spellDmg > 1400) {
                                            spellDmg = 1400;
                                        }
                                        if ((heroes[i].statusFlags & STATUS_FROZEN) == 0 && VisualEffects.randomInt(100) < 25) {
                                            heroes[i].statusFlags = 0;
                                            heroes[i].statusFlags |= STATUS_FROZEN;
                                            heroes[i].freezeTimer = 0;
                                            System.out.println("DEBUG >>　script fight:" + i + "号主角受到冰冻效果");
                                        }
                                        break;
                                }
                                baseDamage = spellDmg;
                            }
                            System.out.println("DEBUG >>　script fight:" + activeEnemy + "号敌人进攻" + i + "号主角>>>>>>>>>>>>>>>>>>>>>>>>");
                            int damage = 0;
                            if (heroes[i] != null) {
                                // The result is divided by column 14, so each hit frame deals its
                                // share.
                                damage = baseDamage / divisor;
                                heroes[i].state[7] = 12;
                                actionCode = 12;
                                heroes[i].setAction(actionCode);
                                heroes[i].stats[1] -= damage;
                            }
                            if ((heroes[i].statusFlags & 0x80) != 0) {
                                heroes[i].statusFlags &= ~0x80;
                                System.out.println("DEBUG >>　script fight:" + targetHero + "号主角解除昏迷：");
                            }
                            if (heroes[i] != null) {
                                addFloatText(new Integer(damage), new Integer(0), new Integer(heroPositions[i * 2]), new Integer(heroPositions[i * 2 + 1] - 30));
                                System.out.println("DEBUG >>　script fight:" + i + "号主角减血" + damage);
                            }
                            checkUnitDeath(i);
                        }
                    }
                    // In the animated mode the state only moves on once the effect animation has
                    // finished; until then the break skips the state change.
                    if (!BitUtil.skillEffect.isFinished()) {
                        break;
                    }
                } else {
                    for (int i = 0; i < heroes.length; i++) {
                        if (heroes[i] == null)
                            continue;
                        int baseDamage = checkEnemyAttack(activeEnemy, i);
                        System.out.println("DEBUG >>　script fight:" + activeEnemy + "号敌人进攻" + i + "号主角>>>>>>>>>>>>>>>>>>>>>>>>");
                        int damage = 0;
                        if (heroes[i] != null) {
                            damage = baseDamage;
                            heroes[i].state[7] = 12;
                            actionCode = 12;
                            heroes[i].setAction(actionCode);
                            heroes[i].stats[1] -= damage;
                        }
                        if ((heroes[i].statusFlags & 0x80) != 0) {
                            heroes[i].statusFlags &= ~0x80;
                            System.out.println("DEBUG >>　script fight:" + targetHero + "号主角解除昏迷：");
                        }
                        if (heroes[i] != null) {
                            addFloatText(new Integer(damage), new Integer(0), new Integer(heroPositions[i * 2]), new Integer(heroPositions[i * 2 + 1] - 30));
                            System.out.println("DEBUG >>　script fight:" + i + "号主角减血" + damage);
                        }
                        checkUnitDeath(i);
                    }
                }
                applyState((byte) 7);
                break;

            default:
                break;
        }

        // The status part runs on every call; applyStatusEffect itself waits for hit frames in the
        // animated mode.
        short effect = enemies[activeEnemy].currentSkill()[3];
        switch (effect) {
            case 14:
            case 15:
            case 19:
            case 20:
            case 21:
                for (int i = 0; i < heroes.length; i++) {
                    if (heroes[i] != null && heroes[i].stats[1] > 0) {
                        applyStatusEffect(i, effect, enemies[activeEnemy].currentSkill()[4]);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Settles a hero after damage: at 0 HP or below the hero is marked dead, HP is clamped to 0
     * and the fallen pose 11 set. Otherwise the hurt pose 12 is set, then replaced by the low-HP
     * pose 10 below a tenth of maximum.
     */
    private static void checkUnitDeath(int idx) {
        if (heroes[idx].stats[1] <= 0) {
            heroes[idx].alive = 0;
            heroes[idx].stats[1] = 0;

            heroes[idx].state[7] = 11;
            actionCode = 11;
            heroes[idx].setAction(actionCode);
            System.out.println("DEBUG >>　script fight:" + idx + "号主角死亡>>>>>>>>>>>>>>>>>>>>>>>>");
        } else {

            heroes[idx].state[7] = 12;
            actionCode = 12;
            heroes[idx].setAction(actionCode);
            if (heroes[idx].stats[1] < heroes[idx].stats[2] / 10) {

                heroes[idx].state[7] = 10;
                actionCode = 10;
                heroes[idx].setAction(actionCode);
            }
        }
    }

    /**
     * Physical damage for side 0 (hero on enemy) or 1 (enemy on hero): (attack - defence) times
     * 0.5 for heroes or 1.5 for enemies, times 1.2, 1.0 or 0.7 as the attacker's level is above,
     * equal to or below the target's, times (8 + randomInt(6)) / 10, doubled on a critical
     * (stats[8] percent). Hero example: 120 - 40 = 80, higher level, factor 1.0 gives 48, or 96 on
     * a critical. Results below 1 become 1.
     */
    private static int calcDamage(int side, int actorIdx, int targetIdx) {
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
            randomFactor = (8 + VisualEffects.randomInt(6)) / 10.0F;
            if (VisualEffects.randomInt(100) < heroes[actorIdx].stats[8]) {
                critMult = 2;
            } else {
                critMult = 1;
            }
            baseDamage = (int) ((atk - def) * 0.5F * levelMult * randomFactor * critMult);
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
            randomFactor = (8 + VisualEffects.randomInt(6)) / 10.0F;
            if (VisualEffects.randomInt(100) < enemies[actorIdx].stats[8]) {
                critMult = 2;
            } else {
                critMult = 1;
            }
            baseDamage = (int) ((atk - def) * 1.5F * levelMult * randomFactor * critMult);
        }
        if (baseDamage < 1) {
            baseDamage = 1;
        }
        return baseDamage;
    }

    /**
     * Hit percent: 100 minus (target stat 7 - attacker stat 6), at least 10 and with no upper cap,
     * so an attacker with the higher stat gets more than 100 and never misses. 30 against 10 gives
     * 80.
     */
    private static int calcHitRate(int side, int actorIdx, int targetIdx) {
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


	// 값, 종류, x, y 순서로 떠오르는 숫자를 큐에 넣는다
	private static void addFloatText(Integer value, Integer kind, Integer posX, Integer posY)
	{
		// drawDamageNumbers reads the second slot as the current rise, so the callers pass 0 to
		// start at the given y.
		floatTextQueue.addElement(value);
		floatTextQueue.addElement(kind);
		floatTextQueue.addElement(posX);
		floatTextQueue.addElement(posY);
	}

	// 살아있는 주인공을 무작위로 고른다
	private static void pickRandomTarget()
	{
		// Starts at a random slot and walks forward with wrap-around, skipping empty slots and
		// fallen heroes, so it needs one living hero to stop.
		targetHero = VisualEffects.randomInt(heroes.length);
		System.out.println(targetHero);
		while (true)
		{
			if (heroes[targetHero] != null)
			{
				if (heroes[targetHero].stats[1] <= 0)
				{
					if (++targetHero > heroes.length - 1)
					{
						targetHero = 0;
					}
					continue;
				}
				return;
			}
			if (++targetHero > heroes.length - 1)
			{
				targetHero = 0;
			}
		}
	}

	// HP와 MP를 최대치로 되돌린다
	public static void restoreFighters()
	{
		// Refills HP and MP of every party member, fallen ones included, and restarts the gauge
		// state.
		for (int i = 0; i < heroes.length; i++)
		{
			if (heroes[i] != null)
			{
				heroes[i].stats[1] = heroes[i].stats[2];
				heroes[i].stats[11] = heroes[i].stats[12];
			}
		}
		applyState((byte) 1);
	}

//******************************************************** 마법 아이템 *****************************************************
	private static void useMagic()  //마법사용
	{
		// Row of the chosen skill in the hero's table; the menu position is not the row.
		int skillRow = 0;
		for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++)
		{  // 스킬을 찾는다
			if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot])
			{
				skillRow = i;
				break;
			}
		}
		int canUseMagic;
		// Cost type in column 7: 0 pays column 8 in HP and needs more HP than that, 1 only checks
		// MP (paid on entering state 6), 2 pays column 8 from stats[9], and 3 needs full rage
		// (100), spends it and then falls into the default case.
		switch (GameData.skillTable[partyIds[activeIndex]][skillRow][7])
		{
			case 0:  // hp비용
				if (heroes[activeIndex].stats[1] <= GameData.skillTable[partyIds[activeIndex]][skillRow][8])
				{
					System.out.println("DEBUG >>　script fight use magic,HP值不够施放魔法！");
					canUseMagic = 0;
					break;
				}
				heroes[activeIndex].stats[1] -= GameData.skillTable[partyIds[activeIndex]][skillRow][8];
				canUseMagic = 1;
				break;
			case 1:  // mp비용
			{
				short skillId = skillIds[activeIndex][skillSlot];
				if (heroes[activeIndex].stats[11] < GameData.skillCosts[skillId][GameData.skillTable[partyIds[activeIndex]][skillRow][6] + 1])
				{
					System.out.println("DEBUG >>　script fight use magic,MP值不够施放魔法！");
					message = "魔法不足";
					canUseMagic = 0;
					break;
				}
				canUseMagic = 1;
				break;
			}
			case 2:  // 금전비용
				if (heroes[activeIndex].stats[9] < GameData.skillTable[partyIds[activeIndex]][skillRow][8])
				{
					System.out.println("DEBUG >>　script fight use magic,金钱不够施放魔法！");
					canUseMagic = 0;
					break;
				}
				heroes[activeIndex].stats[9] -= GameData.skillTable[partyIds[activeIndex]][skillRow][8];
				canUseMagic = 1;
				break;
			case 3:  // 분노
				if (heroes[activeIndex].stats[13] < 100)
				{
					message = "怒气不足";
					canUseMagic = 0;
					break;
				}
				heroes[activeIndex].stats[13] -= 100;
			default:
				canUseMagic = 1;
				break;
		}
		// An unpaid cost shows popup state 59 without entry work; message is only set for the MP
		// and rage cases, so other failures show the last message set.
		if (canUseMagic == 0)
		{
			battleState = 59;
			return;
		}
		int skillLevelIndex = 0;
		for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++)
		{  // 스킬을 찾는다
			if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot])
			{
				skillLevelIndex = i;
				break;
			}
		}
		short skillType = GameData.skillTable[partyIds[activeIndex]][skillLevelIndex][1];
		short targetMode = GameData.skillTable[partyIds[activeIndex]][skillLevelIndex][9];
		// Each cast that passes the cost check adds one use to skillExperience, which
		// upgradeSkills compares with the level thresholds after a victory.
		GameData.skillExperience[partyIds[activeIndex]][skillLevelIndex]++;
		// Support kinds go to hero targeting for a single target or straight to the wipe for the
		// party; offensive kinds go to enemy targeting or the wipe.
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
						applyState((byte) 50);
						return;
					case 1:
						applyState((byte) 26);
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
						applyState((byte) 3);
						return;
					case 1:
						applyState((byte) 26);
						return;
					default:
						return;
				}
			default:
				break;
		}
	}

	/**
	 * Party heal: each living hero gains maxHp * (30 + (level - 1) * 10) / 100, clamped; a maximum
	 * of 800 at level 2 gains 320. Fallen heroes are skipped.
	 */
	private static void healAllHeroes()
	{
		int row = selectedSkillRow();
		for (int i = 0; i < heroes.length; i++)
		{
			if (heroes[i] != null && heroes[i].stats[1] > 0)
			{
				heroes[i].stats[1] = (short) (heroes[i].stats[1] + heroes[i].stats[2] * (30 + (GameData.skillTable[partyIds[activeIndex]][row][6] - 1) * 10) / 100);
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
		// Party-wide healing item: the effect in column 3 uses amount column 4, then the one in
		// column 5 uses column 6, each for every living hero, and each heal adds its own floating
		// number.
		switch (GameData.itemTable[itemIds[itemSlot]][3])
		{
			case 0:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i] != null && heroes[i].stats[1] > 0)
				{
				    healHp(i, GameData.itemTable[itemIds[itemSlot]][4]);
				}
			}
			break;
			case 1:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i] != null && heroes[i].stats[1] > 0)
				{
				    healMp(i, GameData.itemTable[itemIds[itemSlot]][4]);
				}
			}
			break;
			case 16:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i] != null && heroes[i].stats[1] > 0)
				{
				    healHpPercent(i, GameData.itemTable[itemIds[itemSlot]][4]);
				}
			}
			break;
			case 17:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i] != null && heroes[i].stats[1] > 0)
				{
				    healMpPercent(i, GameData.itemTable[itemIds[itemSlot]][4]);
				}
			}
			break;
			default:
			break;
		}
		switch (GameData.itemTable[itemIds[itemSlot]][5])
		{
			case 0:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i] != null && heroes[i].stats[1] > 0)
				{
				    healHp(i, GameData.itemTable[itemIds[itemSlot]][6]);
				}
			}
			return;
			case 1:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i] != null && heroes[i].stats[1] > 0)
				{
				    healMp(i, GameData.itemTable[itemIds[itemSlot]][6]);
				}
			}
			return;
			case 16:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i] != null && heroes[i].stats[1] > 0)
				{
				    healHpPercent(i, GameData.itemTable[itemIds[itemSlot]][6]);
				}
			}
			return;
			case 17:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i] != null && heroes[i].stats[1] > 0)
				{
				    healMpPercent(i, GameData.itemTable[itemIds[itemSlot]][6]);
				}
			}
			break;
			default:
			break;
		}
	}

	/**
	 * Party-wide buff item: column 3 selects attack (2), defence (3) or speed (4), and column 4
	 * gives the amount added to each living hero.
	 */
	private static void applyBuffEffects()
	{
		switch (GameData.itemTable[itemIds[itemSlot]][3])
		{
		case 2:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i] != null && heroes[i].stats[1] > 0)
				{
					boostAttack(i, GameData.itemTable[itemIds[itemSlot]][4]);
				}
			}
			return;
		case 3:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i] != null && heroes[i].stats[1] > 0)
				{
					boostDefense(i, GameData.itemTable[itemIds[itemSlot]][4]);
				}
			}
			return;
		case 4:
			for (int i = 0; i < heroes.length; i++)
			{
				if (heroes[i] != null && heroes[i].stats[1] > 0)
				{
					boostSpeed(i, GameData.itemTable[itemIds[itemSlot]][4]);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Item speed buff: applied only when no speed buff is active. buffFlags is cleared before the
	 * speed bit is set, so this becomes the only buff bit, and the timer restarts so
	 * expireHeroBuffs restores base speed on the fourth turn. A second use is only logged.
	 */
	private static void boostSpeed(int heroPos, int speedBuff)
	{
		if (heroes[heroPos].stats[1] > 0)
		{
			if ((heroes[heroPos].buffFlags & 256) == 0) {
				heroes[heroPos].buffFlags = 0;
				heroes[heroPos].buffFlags = heroes[heroPos].buffFlags | 256;
				heroes[heroPos].speedBuffTimer = 0;
				heroes[heroPos].stats[3] += speedBuff;
				System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角速度提升：" + speedBuff);
				return;
			}
			System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角速度已经得到了提升!");
		}
	}

	/**
	 * Item defence buff on stats[5] with bit 128; the same one-bit rule and timer as the speed
	 * buff.
	 */
	private static void boostDefense(int heroPos, int defenseBuff)
	{
		if (heroes[heroPos].stats[1] > 0)
		{
			if ((heroes[heroPos].buffFlags & 128) == 0) {
				heroes[heroPos].buffFlags = 0;
				heroes[heroPos].buffFlags = heroes[heroPos].buffFlags | 128;
				heroes[heroPos].defenseBuffTimer = 0;
				heroes[heroPos].stats[5] += defenseBuff;
				System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角物理防御力提升：" + defenseBuff);
				return;
			}
			System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角物理防御力已经得到了提升");
		}
	}

	/**
	 * Item attack buff on stats[4] with bit 64; the same one-bit rule and timer as the speed buff.
	 */
	private static void boostAttack(int heroPos, int attackBuff)
	{
		if (heroes[heroPos].stats[1] > 0)
		{
			if ((heroes[heroPos].buffFlags & 64) == 0) {
				heroes[heroPos].buffFlags = 0;
				heroes[heroPos].buffFlags = heroes[heroPos].buffFlags | 64;
				heroes[heroPos].attackBuffTimer = 0;
				heroes[heroPos].stats[4] += attackBuff;
				System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角物理攻击力提升：" + attackBuff);
				return;
			}
			System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角物理攻击力已经得到了提升");
		}
	}

	/**
	 * Revival item: only a hero at 0 HP or below is revived, gaining the column 4 amount; a column
	 * 5 of 16 or 17 adds a percentage heal of HP or MP from column 6. A living target is only
	 * logged, and the floating number shows the column 4 amount.
	 */
	private static void reviveFighter(int heroPos)
	{
		short reviveHp = GameData.itemTable[itemIds[itemSlot]][4];
		if (heroes[heroPos].stats[1] <= 0)
		{  // 戦闘不能
			heroes[heroPos].stats[1] += GameData.itemTable[itemIds[itemSlot]][4];
			// 含mp回血
			switch (GameData.itemTable[itemIds[itemSlot]][5])
			{
			case 16:
				healHpPercent(heroPos, GameData.itemTable[itemIds[itemSlot]][6]);
				break;
			case 17:
				healMpPercent(heroPos, GameData.itemTable[itemIds[itemSlot]][6]);
				break;
			default:
				break;
			}
			addFloatText(new Integer(reviveHp), new Integer(0), new Integer(heroPositions[heroPos * 2] - 20), new Integer(heroPositions[heroPos * 2 + 1] - 50));
			System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角复活！！！！！");
			return;
		}
		System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角还活着，使用无效！！！！！");
	}

	// 화상
	private static void cureBurnByMagic(int heroPos) {
		if (heroes[heroPos] != null && heroes[heroPos].stats[1] > 0)
		{
			heroes[heroPos].statusFlags = BitUtil.clearFlag(heroes[heroPos].statusFlags, STATUS_BURNING);
			System.out.println("DEBUG >>　script fight use magic:" + heroPos + "号主角解除灼烧！！！！！");
		}
	}
	private static void cureBurnByGoods(int heroPos) {
		if (heroes[heroPos].stats[1] > 0)
		{
			heroes[heroPos].statusFlags = BitUtil.clearFlag(heroes[heroPos].statusFlags, STATUS_BURNING);
			System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角解除灼烧！！！！！");
		}
	}

	// 얼음
	private static void cureFreezeByMagic(int heroPos) {
		if (heroes[heroPos] != null && heroes[heroPos].stats[1] > 0)
		{
			heroes[heroPos].statusFlags = BitUtil.clearFlag(heroes[heroPos].statusFlags, STATUS_FROZEN);
			System.out.println("DEBUG >>　script fight use magic:" + heroPos + "号主角解除冰冻！！！！！");
		}
	}
	private static void cureFreezeByGoods(int heroPos) {
		if (heroes[heroPos].stats[1] > 0)
		{
			heroes[heroPos].statusFlags = BitUtil.clearFlag(heroes[heroPos].statusFlags, STATUS_FROZEN);
			System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角解除冰冻！！！！！");
		}
	}

	// 혼란
	private static void cureSleepByMagic(int heroPos) {
		if (heroes[heroPos] != null && heroes[heroPos].stats[1] > 0)
		{
			heroes[heroPos].statusFlags = BitUtil.clearFlag(heroes[heroPos].statusFlags, 128);
			System.out.println("DEBUG >>　script fight use magic:" + heroPos + "号主角解除昏迷！！！！！");
		}
	}
	private static void cureSleepByGoods(int heroPos) {
		if (heroes[heroPos].stats[1] > 0)
		{
			heroes[heroPos].statusFlags = BitUtil.clearFlag(heroes[heroPos].statusFlags, 128);
			System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角解除昏迷！！！！！");
		}
	}

	// 침묵
	private static void cureSilenceByGoods(int heroPos) {
		if (heroes[heroPos].stats[1] > 0)
		{
			heroes[heroPos].statusFlags = BitUtil.clearFlag(heroes[heroPos].statusFlags, 8);
			System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角解除沉默！！！！！");
		}
	}
	private static void cureSilenceByMagic(int heroPos) {
		if (heroes[heroPos] != null && heroes[heroPos].stats[1] > 0)
		{
			heroes[heroPos].statusFlags = BitUtil.clearFlag(heroes[heroPos].statusFlags, 8);
			System.out.println("DEBUG >>　script fight use magic:" + heroPos + "号主角解除沉默！！！！！");
		}
	}

	//中毒
	private static void curePoisonByGoods(int heroPos) {
		if (heroes[heroPos].stats[1] > 0)
		{
			heroes[heroPos].statusFlags = BitUtil.clearFlag(heroes[heroPos].statusFlags, STATUS_POISONED);
			System.out.println("DEBUG >>　script fight use goods:" + heroPos + "号主角解除中毒！！！！！");
		}
	}
	private static void curePoisonByMagic(int heroPos) {
		if (heroes[heroPos] != null && heroes[heroPos].stats[1] > 0)
		{
			heroes[heroPos].statusFlags = BitUtil.clearFlag(heroes[heroPos].statusFlags, STATUS_POISONED);
			System.out.println("DEBUG >>　script fight use magic:" + heroPos + "号主角解除中毒！！！！！");
		}
	}

	/**
	 * Flat HP heal for a living hero, clamped to maximum HP; a zero amount adds no floating
	 * number.
	 */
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
	/**
	 * Percentage HP heal: maxHp * percent / 100, so a maximum of 600 at 25 gives 150. It has no
	 * living check, so it also raises a hero at 0 HP.
	 */
	private static void healHpPercent(int targetFighter, int healAmount)
	{
		int amount;
		amount = (heroes[targetFighter].stats[2] * healAmount) / 100;
		heroes[targetFighter].stats[1] += amount;
		if (heroes[targetFighter].stats[1] > heroes[targetFighter].stats[2])
		{
			heroes[targetFighter].stats[1] = heroes[targetFighter].stats[2];
		}
		if (amount != 0)
		{
			addFloatText(new Integer(amount), new Integer(0), new Integer(heroPositions[targetFighter * 2] - 20), new Integer(heroPositions[targetFighter * 2 + 1] - 50));
			System.out.println("DEBUG >>　script fight use goods:" + targetFighter + "号主角回复HP：" + amount);
		}
	}
	/**
	 * Flat MP heal for a living hero, clamped to maximum MP (stats[12]).
	 */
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
	/**
	 * Percentage MP heal of maximum MP for a living hero; a maximum of 200 at 30 gives 60.
	 */
	private static void healMpPercent(int targetFighter, int healAmount)
	{
		if (heroes[targetFighter].stats[1] > 0)
		{
			int amount = (heroes[targetFighter].stats[12] * healAmount) / 100;
			heroes[targetFighter].stats[11] += amount;
			if (heroes[targetFighter].stats[11] > heroes[targetFighter].stats[12])
			{
				heroes[targetFighter].stats[11] = heroes[targetFighter].stats[12];
			}
			if (amount != 0)
			{
				addFloatText(new Integer(amount), new Integer(0), new Integer(heroPositions[targetFighter * 2] - 20), new Integer(heroPositions[targetFighter * 2 + 1] - 50));
				System.out.println("DEBUG >>　script fight use goods:" + targetFighter + "号主角回复MP：" + amount);
			}
		}
	}

	/**
	 * Defence skill: skill id 10 gives 60 + (level - 1) * 30, so level 3 gives 120, and other ids
	 * give 0. A hero already buffed only gets its timer restarted, extending the buff; otherwise
	 * the bonus is added and the defence bit becomes the only buff bit.
	 */
	private static void boostDefenseByMagic(int target)
	{
		int upValue = 0, row = 0;
		switch (skillIds[activeIndex][skillSlot]) {
		case 10: //不动之阵
			System.out.println("DEBUG >>　script fight 使用魔法:  不动之阵！");
			for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
				if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
					row = i;
					break;
				}
			}
			upValue = 60 + (GameData.skillTable[partyIds[activeIndex]][row][6] - 1) * 30;
			break;
		default:
			break;
		}
		if (heroes[target] != null && heroes[target].stats[1] > 0)
		{
			if ((heroes[target].buffFlags & 128) == 0) {
				heroes[target].stats[5] += upValue;
				heroes[target].buffFlags = 0;
				heroes[target].buffFlags = heroes[target].buffFlags | 128;
				System.out.println("DEBUG >>　script fight use magic:" + target + "号主角物理防御力提升：" + upValue);
			}
			else
			{
				heroes[target].defenseBuffTimer = 0;
				System.out.println("DEBUG >>　script fight use magic:" + target + "号主角物理防御力已经得到提升，当前提升无效！");
			}
		}
	}

	/**
	 * Speed skill: skill id 11 gives 1 + (level - 1) * 2, so level 3 gives 5; the same
	 * refresh-or-apply rule as the defence skill.
	 */
	private static void boostSpeedByMagic(int target)
	{
		int upValue = 0, row = 0;
		switch (skillIds[activeIndex][skillSlot]) {
			case 11: //逍遥游
				System.out.println("DEBUG >>　script fight 使用魔法:  逍遥游！");
				for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
					if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
						row = i;
						break;
					}
				}
				upValue = 1 + ((GameData.skillTable[partyIds[activeIndex]][row][6] - 1) << 1);
				break;
			default:
			break;
		}
		if (heroes[target] != null && heroes[target].stats[1] > 0)
		{
			if ((heroes[target].buffFlags & 256) == 0) {
				heroes[target].stats[3] += upValue;
				heroes[target].buffFlags = 0;
				heroes[target].buffFlags = heroes[target].buffFlags | 256;
				System.out.println("DEBUG >>　script fight use magic:" + target + "号主角物理速度提升：" + upValue);
			}
			else
			{
				heroes[target].speedBuffTimer = 0;
				System.out.println("DEBUG >>　script fight use magic:" + target + "号主角物理速度已经得到提升，当前提升无效！");
			}
		}
	}

 


    /**
     * Party version of the buff skills: kind 2 applies the defence skill and kind 3 the speed
     * skill to every slot, the single-target helpers skipping empty and fallen ones.
     */
    private static void boostPartyByMagic() {
        int row = 0;
        for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
            if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                row = i;
                break;
            }
        }
        switch (GameData.skillTable[partyIds[activeIndex]][row][1]) {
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

    /**
     * Buff skills: scope 0 applies kind 1 (attack, skill id 4 giving 80 + (level - 1) * 45), kind
     * 2 or kind 3 to actionTarget; scope 1 hands the party version to boostPartyByMagic.
     */
    private static void applyMagicEffect() {
        int row = 0;
        for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
            if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                row = i;
                break;
            }
        }
        switch (GameData.skillTable[partyIds[activeIndex]][row][9]) {
            case 0: {
                int k1 = 0;
                for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
                    if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                        k1 = i;
                        break;
                    }
                }
                switch (GameData.skillTable[partyIds[activeIndex]][k1][1]) {
                    case 1: {
                        int target = actionTarget;
                        int bonus = 0;
                        switch (skillIds[activeIndex][skillSlot]) {
                            case 4: {
                                System.out.println("DEBUG >>　script fight 使用魔法:  浩天正气！");
                                int k2 = 0;
                                for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
                                    if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                                        k2 = i;
                                        break;
                                    }
                                }
                                bonus = 80 + ((GameData.skillTable[partyIds[activeIndex]][k2][6] - 1) * 45);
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
                                heroes[target].attackBuffTimer = 0;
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
                boostPartyByMagic();
                break;
        }
    }

    /**
     * Entry point for support skills on each hit frame: kind 0 heals, kinds 1 to 3 buff, and the
     * cure kinds go to castCureMagic.
     */
    private static void applyRecoveryMagic() {
        int skillRow = 0;
        for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
            if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                skillRow = i;
                break;
            }
        }
        switch (GameData.skillTable[partyIds[activeIndex]][skillRow][1]) {
            case 0: {
                int k1 = 0;
                for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
                    if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                        k1 = i;
                        break;
                    }
                }
                switch (GameData.skillTable[partyIds[activeIndex]][k1][9]) {
                    case 0: {
                        int target = actionTarget;
                        int heal = 0;
                        switch (skillIds[activeIndex][skillSlot]) {
                            // Skill 1 heals maxHp * (15 + (level - 1) * 10) / 100 + 20 and skill 7
                            // heals maxHp * (30 + (level - 1) * 10) / 100; a maximum of 600 at
                            // level 1 gives 110 and 180. Other ids heal 0, and fallen targets are
                            // skipped.
                            case 1: {
                                System.out.println("DEBUG >>　script fight 使用魔法:  回春绝！");
                                short maxHp = heroes[actionTarget].stats[2];
                                int k2 = 0;
                                for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
                                    if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                                        k2 = i;
                                        break;
                                    }
                                }
                                heal = (((maxHp * (15 + ((GameData.skillTable[partyIds[activeIndex]][k2][6] - 1) * 10))) / 100) + 20);
                                break;
                            }
                            case 7: {
                                System.out.println("DEBUG >>　script fight 使用魔法:  上善若水！");
                                short maxHp = heroes[actionTarget].stats[2];
                                int k2 = 0;
                                for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
                                    if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                                        k2 = i;
                                        break;
                                    }
                                }
                                heal = ((maxHp * (30 + ((GameData.skillTable[partyIds[activeIndex]][k2][6] - 1) * 10))) / 100);
                                break;
                            }
                        }
                        if (heroes[target] != null && heroes[target].stats[1] > 0) {
                            heroes[target].stats[1] += heal;
                            if (heroes[target].stats[1] > heroes[target].stats[2]) {
                                heroes[target].stats[1] = heroes[target].stats[2];
                            }
                            if (heal != 0) {
                                addFloatText(new Integer(heal), new Integer(0), new Integer(heroPositions[target * 2]), new Integer(heroPositions[(target * 2) + 1] - 60));
                                System.out.println(new StringBuffer().append("DEBUG >>　script fight use magic:").append(target).append("号主角回复HP：").append(heal).toString());
                            }
                        }
                        break;
                    }
                    case 1:
                        healAllHeroes();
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
                castCureMagic();
                break;
        }
    }

    /**
     * Party cure skills: each kind clears one ailment from every living hero, except kind 13,
     * which fills every party member's HP, fallen ones included, and adds 170 attack to those
     * without an attack buff.
     */
    private static void applyCureMagic() {
        int skillRow = 0;
        for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
            if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                skillRow = i;
                break;
            }
        }
        switch (GameData.skillTable[partyIds[activeIndex]][skillRow][1]) {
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
                    cureSleepByMagic(i);
                }
                break;
        }
    }

    /**
     * Party cure item: both effect columns 3 and 5 are applied, each clearing an ailment from the
     * living heroes or, for kind 12, running the revival on every member, which reviveFighter
     * ignores for the living.
     */
    private static void applyCureEffects() {
        switch (GameData.itemTable[itemIds[itemSlot]][3]) {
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
                        cureSleepByGoods(i);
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
        switch (GameData.itemTable[itemIds[itemSlot]][5]) {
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
                        cureSleepByGoods(i);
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

    /**
     * Single-target cure skills on actionTarget. Kind 13 heals maxHp times (5 + (level - 1) * 5)
     * percent for skill 8 or (80 + (level - 1) * 10) percent for skill 9 with no living check, so
     * it also raises a fallen hero; a maximum of 1000 with skill 9 at level 1 gives 800.
     */
    private static void castCureMagic() {
        int skillRow = 0;
        for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
            if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                skillRow = i;
                break;
            }
        }
        switch (GameData.skillTable[partyIds[activeIndex]][skillRow][9]) {
            case 0: {
                int k1 = 0;
                for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
                    if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                        k1 = i;
                        break;
                    }
                }
                switch (GameData.skillTable[partyIds[activeIndex]][k1][1]) {
                    case 9:
                        curePoisonByMagic(actionTarget);
                        break;
                    case 11:
                        cureSilenceByMagic(actionTarget);
                        break;
                    case 13: {
                        int target = actionTarget;
                        int heal = 0;
                        int k4 = 0;
                        for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
                            if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                                k4 = i;
                                break;
                            }
                        }
                        switch (skillIds[activeIndex][skillSlot]) {
                            case 8:
                                heal = (heroes[target].stats[2] * (5 + ((GameData.skillTable[partyIds[activeIndex]][k4][6] - 1) * 5))) / 100;
                                break;
                            case 9:
                                heal = (heroes[target].stats[2] * (80 + ((GameData.skillTable[partyIds[activeIndex]][k4][6] - 1) * 10))) / 100;
                                break;
                        }
                        heroes[target].stats[1] += heal;
                        if (heroes[target].stats[1] > heroes[target].stats[2]) {
                            heroes[target].stats[1] = heroes[target].stats[2];
                        }
                        addFloatText(new Integer(heal), new Integer(0), new Integer(heroPositions[target * 2] - 20), new Integer(heroPositions[(target * 2) + 1] - 50));
                        System.out.println(new StringBuffer().append("DEBUG >>　script fight use magic:").append(target).append("号主角复活！！！！！回复HP:").append(heal).toString());
                        break;
                    }
                    case 22:
                        cureBurnByMagic(actionTarget);
                        break;
                    case 23:
                        cureFreezeByMagic(actionTarget);
                        break;
                    case 24:
                        cureSleepByMagic(actionTarget);
                        break;
                    case 51: {
                        int target = actionTarget;
                        if (heroes[target].stats[1] > 0) {
                            int status = heroes[target].statusFlags;
                            // cleared unless the skill level picks which effects to keep
                            int newStatus = 0;
                            int p = 0;
                            for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
                                if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                                    p = i;
                                    break;
                                }
                            }
                            // Skill 16 clears ailments by level: level 1 the burn bit, level 2
                            // burn and poison, level 3 everything. Any other skill id or level
                            // leaves newStatus at 0, which clears every ailment.
                            switch (skillIds[activeIndex][skillSlot]) {
                                case 16:
                                    System.out.println("DEBUG >>　script fight 使用魔法:  如沐春风！");
                                    switch (GameData.skillTable[partyIds[activeIndex]][p][6]) {
                                        case 1:
                                            newStatus = status & ~STATUS_BURNING;
                                            System.out.println(new StringBuffer().append("DEBUG >>　script fight use magic:").append(actionTarget).append("号主角解除昏迷,灼烧状态！！！！！").toString());
                                            break;
                                        case 2:
                                            newStatus = status & ~STATUS_BURNING & ~STATUS_POISONED;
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

    /**
     * Removes defeated enemies: marks them dead, records where to play the death effect, puts
     * their starting stats back and adds experience and at most one drop. Rewards are read after
     * the stats are restored, so they come from the values at battle start.
     */
    private static void settleDeadEnemies() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                // An enemy whose ids[0] is 12 turns off the kill-all command for the rest of the
                // battle.
                if (enemies[i].ids[0] == 12) {
                    canFight = false;
                }
                if (enemies[i].stats[1] <= 0) {
                    enemies[i].alive = 0;
                    deathEffectPlaying = true;
                    deadEnemyLog.addElement(new Integer(enemies[i].posX));
                    deadEnemyLog.addElement(new Integer(enemies[i].posY));
                    effectSprite.setAnimation(0);
                    effectSprite.setFrame(0);
                    enemies[i].stats = baseEnemyStats[i];
                    enemies[i].buffFlags = 0;
                    enemies[i].statusFlags = 0;
                    expGained += enemies[i].stats[10];
                    Vector drops = new Vector();
                    short drop1 = enemies[i].stats[11];
                    short drop2 = enemies[i].stats[12];
                    short drop3 = enemies[i].stats[13];
                    // A drop of -1 marks an empty column. Any reward comes with (number of drops +
                    // 1) * stats[14] percent chance; with two drops and 20 that is 60%, after
                    // which money and each drop are equally likely.
                    if (drop1 != -1) {
                        drops.addElement(new Integer(drop1));
                    }
                    if (drop2 != -1) {
                        drops.addElement(new Integer(drop2));
                    }
                    if (drop3 != -1) {
                        drops.addElement(new Integer(drop3));
                    }
                    // roll 0 gives money, any other roll one of the listed item drops
                    if (VisualEffects.randomInt(100) < (drops.size() + 1) * enemies[i].stats[14]) {
                        int pick;
                        if ((pick = VisualEffects.randomInt(drops.size() + 1)) == 0) {
                            moneyGained += enemies[i].stats[9];
                        } else {
                            dropItems.addElement(drops.elementAt(pick - 1));
                        }
                    }
                    // The defeat is recorded in Catalog before the slot is emptied.
                    Catalog.markDefeated(enemies[i].ids[0]);
                    enemies[i] = null;
                }
            }
        }
    }

    /**
     * Hero targeting for support actions: the cursor wraps and skips empty slots but not fallen
     * heroes, OK starts the wipe, and the right soft key returns to the command menu without entry
     * work.
     */
    private static void moveHeroCursor() {
        if (Input.isPressed(Input.UP) || Input.isPressed(Input.RIGHT)) {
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
        if (Input.isPressed(Input.DOWN) || Input.isPressed(Input.LEFT)) {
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
        if (Input.isPressed(Input.OK)) {
            applyState((byte) 26);
        }
        if (Input.isPressed(Input.SOFT_RIGHT)) {
            battleState = 2;
        }
    }

    /**
     * Enemy targeting: with player control, a hero with status bit 16 skips the choice and keeps
     * the current target; UP/RIGHT and DOWN/LEFT step between filled slots with wrap-around.
     * Without player control the wipe starts at once.
     */
    private static void moveEnemyCursor() {
        if ((battleFlags & 1) != 0) {
            if ((heroes[activeIndex].statusFlags & 16) != 0) {
                applyState((byte) 26);
                return;
            }
            if (Input.isPressed(Input.UP) || Input.isPressed(Input.RIGHT)) {
                targetEnemy--;
                if (targetEnemy < 0) {
                    targetEnemy = enemies.length - 1;
                }
                while (enemies[targetEnemy] == null) {
                    targetEnemy--;
                    if (targetEnemy < 0) {
                        targetEnemy = enemies.length - 1;
                    }
                }
            }
            if (Input.isPressed(Input.DOWN) || Input.isPressed(Input.LEFT)) {
                targetEnemy++;
                if (targetEnemy > enemies.length - 1) {
                    targetEnemy = 0;
                }
                selectNextEnemy();
            }
            if (Input.isPressed(Input.OK)) {
                applyState((byte) 26);
            }
            if (Input.isPressed(Input.SOFT_RIGHT)) {
                battleState = 2;
            }
        } else {
            applyState((byte) 26);
        }
    }

    /**
     * Pays the battle's rewards: money and experience are multiplied by character 0's stats[21]
     * and stats[20], money is capped at 999999, experience goes only to living heroes, and each
     * adds a result triple, the money one only when some was won.
     */
    private static void awardBattleRewards() {
        moneyGained *= CharacterData.heroes[0].stats[21];
        expGained *= CharacterData.heroes[0].stats[20];
        Hero.money += moneyGained;
        if (Hero.money > 999999) {
            Hero.money = 999999;
        }
        if (moneyGained > 0) {
            infoStrings.addElement(new String("获得金钱："));
            infoStrings.addElement(new String(""));
            infoStrings.addElement(String.valueOf(moneyGained));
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


    /**
     * Drop encoding: bits from 12 up hold the type (item 1, equipment 2, medicine 4) and the low
     * twelve bits the row, so 4101 (0x1005) is item row 5.
     */
    private static final int ITEM_INDEX_MASK = 0xfff;

    private static final int DROP_ITEM = 1;

    private static final int DROP_EQUIPMENT = 2;

    private static final int DROP_MEDICINE = 4;

    // battleFlags 的动画战斗位：特效播到打击帧时才生效
    private static final int ANIMATED_FIGHT = 2;

    // 异常状态标志（statusFlags 的位，主角和敌人相同；攻降只用于敌人）
    private static final int STATUS_POISONED = 2;
    private static final int STATUS_BURNING = 0x20;
    private static final int STATUS_FROZEN = 0x40;
    private static final int STATUS_ATTACK_DOWN = 0x100;

    // 发放战斗掉落
    private static void collectDrops() {
        int drop;
        int dropIndex;
        for (dropIndex = 0; dropIndex < dropItems.size(); dropIndex++) {
            drop = ((Integer) dropItems.elementAt(dropIndex)).intValue();
            int dropType = drop >> 12;
            int itemIndex = drop & ITEM_INDEX_MASK;
            // Types are tested in the order item, equipment, medicine, so a value with several
            // type bits counts as the first; each stock is capped at 99 and a result triple is
            // added.
            if ((dropType & DROP_ITEM) != 0) { // 物品
                GameData.itemTable[itemIndex][1]++;
                if (GameData.itemTable[itemIndex][1] > 99) GameData.itemTable[itemIndex][1] = 99;
                System
                        .out
                        .println("DEBUG >>　script fight:得到" + GameData.itemTexts[itemIndex][0]);
                infoStrings.addElement(new String("得到："));
                infoStrings.addElement(new String(GameData.itemTexts[itemIndex][0]));
                infoStrings.addElement(new String("× 1"));
            } else if ((dropType & DROP_EQUIPMENT) != 0) { // 装备
                GameData.equipmentStock[itemIndex][1]++;
                if (GameData.equipmentStock[itemIndex][1] > 99) GameData.equipmentStock[itemIndex][1] = 99;
                System
                        .out
                        .println("DEBUG >>　script fight:得到" + GameData.equipmentNames[itemIndex][0]);
                infoStrings.addElement(new String("得到："));
                infoStrings.addElement(new String(GameData.equipmentNames[itemIndex][0]));
                infoStrings.addElement(new String("× 1"));
            } else if ((dropType & DROP_MEDICINE) != 0) { // 药品
                MedicineData.medicineStock[itemIndex][8]++;
                if (MedicineData.medicineStock[itemIndex][8] > 99) MedicineData.medicineStock[itemIndex][8] = 99;
                System.out.println("DEBUG >>　script fight:得到" + MedicineData.medicineNames[itemIndex][0]);
                infoStrings.addElement(new String("得到："));
                infoStrings.addElement(new String(MedicineData.medicineNames[itemIndex][0]));
                infoStrings.addElement(new String("× 1"));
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
                charID = partyIds[heroIndex];
                for (slot = 0; slot < GameData.skillTable[charID].length; slot++) {
                    short skillId = GameData.skillTable[charID][slot][0];
                    short skillLevel = GameData.skillTable[charID][slot][6];
                    String heroName = CharacterData.heroes[charID].name;
                    String skillName = GameData.skillTexts[skillId][0];
                    // Levels above 2 are final. Otherwise a skill whose use count reaches
                    // skillLevelExperience[skillId][level - 1] gains a level and its count starts
                    // again at 0, so a skill gains at most one level per victory.
                    if (skillLevel > 2) {
                        System.out
                                .println("DEBUG >>　script fight:" + charID + "号主角技能" + skillName + "已经升到最高级！！！！！！");
                    } else if (GameData.skillExperience[charID][slot]
                            >= GameData.skillLevelExperience[skillId][skillLevel - 1]) {
                        GameData.skillTable[charID][slot][6]++;
                        infoStrings.addElement(new String(heroName + "："));
                        infoStrings.addElement(new String(skillName + "技能升到"));
                        infoStrings
                                .addElement(GameData.skillTable[charID][slot][6]
                                        + "级！");
                        GameData.skillExperience[charID][slot] = 0;
                        System.out.println("DEBUG >>　script fight:" + charID
                                + "号主角技能" + skillName + "升到"
                                + GameData.skillTable[charID][slot][6] + "级！！！！！！");
                    }
                }
            }
        }
    }

    // 检查是否升级
    private static void checkLevelUp() {
        int heroIndex;
        short level;
        int requiredExp;
        for (heroIndex = 0; heroIndex < heroes.length; heroIndex++) {
            if (heroes[heroIndex] != null) {
                // Attack, defence and speed are first put back to their starting values, which
                // drops any buff still active.
                heroes[heroIndex].stats[4] = baseHeroStats[heroIndex][4];
                heroes[heroIndex].stats[5] = baseHeroStats[heroIndex][5];
                heroes[heroIndex].stats[3] = baseHeroStats[heroIndex][3];
                level = heroes[heroIndex].stats[0];
                // Experience needed for the next level: level * 800 + 80 * level * (level + 1) *
                // (2 * level + 1) / 6, so level 1 needs 880 and level 2 needs 2000. Experience is
                // a running total that is not reduced, and at most one level is gained per battle.
                requiredExp = level * 8 * 100 + level * 80 * (level + 1)
                        * (level * 2 + 1) / 6;
                if (heroes[heroIndex].experience >= requiredExp) {
                    if (level < 99) {
                        String heroName = heroes[heroIndex].name;
                        infoStrings.addElement("" + new String(heroName));
                        infoStrings.addElement("" + new String("升到"));
                        infoStrings.addElement((level + 1) + "级！");

                        heroes[heroIndex].stats[0]++;
                        // 按角色重新计算属性
                        int charID = partyIds[heroIndex];
                        // heroes[heroIndex] is the same object as CharacterData.heroes[charID], so
                        // this reads the level just increased.
                        short newLevel = CharacterData.heroes[charID].stats[0];
                        switch (charID) {
                            case 0 :
                                // Character 0 at new level 2 gets 680 + 1 * (46 + 4 / 5) = 726
                                // maximum HP, the integer division dropping the fraction; each
                                // character has its own growth constants.
                                CharacterData.heroes[charID].stats[2]
                                        = (short) (680 + (newLevel - 1)
                                        * (46 + (newLevel << 1)
                                        / 5)); // 气血max
                                CharacterData.heroes[charID].stats[12]
                                        = (short) (96 + (newLevel - 1)
                                        * (4 + newLevel / 50)); // 魔法基数成长
                                CharacterData.heroes[charID].stats[4]
                                        = (short) (39 + (newLevel - 1)
                                        * (4 + newLevel / 50)); // 物攻
                                CharacterData.heroes[charID].stats[5]
                                        = (short) (28 + (newLevel - 1)
                                        * (3 + newLevel / 50)); // 物防
                                CharacterData.heroes[charID].stats[6]
                                        = (short) (12 + (newLevel - 1) * 3); // 武术
                                CharacterData.heroes[charID].stats[7]
                                        = (short) (11 + ((newLevel - 1) << 1)); // 技能

                                // refreshBonus is called with the values held in stats 14 to 18
                                // after the base stats have been recomputed.
                                CharacterData.heroes[charID].refreshBonus(CharacterData.heroes[charID].stats[15]);
                                CharacterData.heroes[charID].refreshBonus(CharacterData.heroes[charID].stats[16]);
                                CharacterData.heroes[charID].refreshBonus(CharacterData.heroes[charID].stats[18]);
                                CharacterData.heroes[charID].refreshBonus(CharacterData.heroes[charID].stats[17]);
                                CharacterData.heroes[charID].refreshBonus(CharacterData.heroes[charID].stats[14]);

                                // 当前气血和魔法回满
                                CharacterData.heroes[charID].stats[1]
                                        = CharacterData.heroes[charID].stats[2];
                                CharacterData.heroes[charID].stats[11]
                                        = CharacterData.heroes[charID].stats[12];
                                break;
                            case 1 :
                                CharacterData.heroes[charID].stats[2]
                                        = (short) (731 + (newLevel - 1)
                                        * (29 + (newLevel << 1)
                                        / 5)); // 气血max
                                CharacterData.heroes[charID].stats[12]
                                        = (short) (112 + (newLevel - 1)
                                        * (5 + newLevel / 50)); // 魔法基数成长
                                // Character 1's attack uses a float step of 4.5, truncated by the
                                // short cast; at new level 3 it gives 61 + 2 * 4.5 = 70.
                                CharacterData.heroes[charID].stats[4]
                                        = (short) (61 + (newLevel - 1)
                                        * (4.5f + newLevel / 50)); // 物攻
                                CharacterData.heroes[charID].stats[5]
                                        = (short) (19 + (newLevel - 1)
                                        * (2 + newLevel / 50)); // 物防
                                CharacterData.heroes[charID].stats[6]
                                        = (short) (7 + (newLevel - 1) * 3); // 武术
                                CharacterData.heroes[charID].stats[7]
                                        = (short) (5 + ((newLevel - 1) << 1)); // 技能

                                CharacterData.heroes[charID].refreshBonus(CharacterData.heroes[charID].stats[15]);
                                CharacterData.heroes[charID].refreshBonus(CharacterData.heroes[charID].stats[16]);
                                CharacterData.heroes[charID].refreshBonus(CharacterData.heroes[charID].stats[18]);
                                CharacterData.heroes[charID].refreshBonus(CharacterData.heroes[charID].stats[17]);
                                CharacterData.heroes[charID].refreshBonus(CharacterData.heroes[charID].stats[14]);

                                // 当前气血和魔法回满
                                CharacterData.heroes[charID].stats[1]
                                        = CharacterData.heroes[charID].stats[2];
                                CharacterData.heroes[charID].stats[11]
                                        = CharacterData.heroes[charID].stats[12];
                                break;
                            case 2 :
                                CharacterData.heroes[charID].stats[2]
                                        = (short) (568 + (newLevel - 1)
                                        * (36 + (newLevel << 1) / 5)); // 气血max
                                CharacterData.heroes[charID].stats[12]
                                        = (short) (157 + (newLevel - 1)
                                        * (6 + newLevel / 50)); // 魔法基数成长
                                CharacterData.heroes[charID].stats[4]
                                        = (short) (27 + (newLevel - 1)
                                        * (3 + newLevel / 50)); // 物攻
                                CharacterData.heroes[charID].stats[5]
                                        = (short) (13 + (newLevel - 1)
                                        * (2 + newLevel / 50)); // 物防
                                CharacterData.heroes[charID].stats[6]
                                        = (short) (3 + (newLevel - 1) * 3); // 武术
                                CharacterData.heroes[charID].stats[7]
                                        = (short) (1 + ((newLevel - 1) << 1)); // 技能

                                CharacterData.heroes[charID].refreshBonus(CharacterData.heroes[charID].stats[15]);
                                CharacterData.heroes[charID].refreshBonus(CharacterData.heroes[charID].stats[16]);
                                CharacterData.heroes[charID].refreshBonus(CharacterData.heroes[charID].stats[18]);
                                CharacterData.heroes[charID].refreshBonus(CharacterData.heroes[charID].stats[17]);
                                CharacterData.heroes[charID].refreshBonus(CharacterData.heroes[charID].stats[14]);

                                // 当前魔法和气血回满
                                CharacterData.heroes[charID].stats[11]
                                        = CharacterData.heroes[charID].stats[12];
                                CharacterData.heroes[charID].stats[1]
                                        = CharacterData.heroes[charID].stats[2];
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
        int skillRow = 0, aliveCount = 0;
        // 搜索当前技能级位置
        for (int slot = 0; slot < GameData.skillTable[partyIds[heroIndex]].length; slot++)
            if (GameData.skillTable[partyIds[heroIndex]][slot][0]
                    == skillIds[heroIndex][skillSlot]) {
                skillRow = slot;
                break;
            }

        int attack, defense;
        // 搜索当前技能等级
        int skillLevel = GameData.skillTable[partyIds[heroIndex]][skillRow][6];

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
        randomFactor = (float) (VisualEffects.randomInt(6) + 8)
                / 10;

        // 判断是否一命伤害
        int multiplier = 1;
        if (VisualEffects.randomInt(100) < heroes[heroIndex].stats[8])
            multiplier = 2;

        // aliveCount counts filled enemy slots and divides the damage, so an area spell hits each
        // enemy harder as fewer remain.
        for (int index = 0; index < enemies.length; index++)
            if (enemies[index] != null)
                aliveCount++;

        // 根据技能来定伤害
        switch (skillIds[heroIndex][skillSlot]) {

            case 2 :

                System.out
                        .println("DEBUG >>　script fight 使用魔法:  寒冰决！");

                // Skill 2 at level 1 with all factors at 1.0 against three enemies deals 350 / 3 =
                // 116, below the 300 cap.
                damage
                        = (int) (((350
                        + (skillLevel - 1) * 150)
                        * levelFactor
                        * randomFactor * multiplier)
                        / aliveCount);
                if (damage > 300)
                    damage = 300;

                if ((enemies[enemyIndex].statusFlags
                        & STATUS_FROZEN)
                        == 0 && VisualEffects.randomInt(100) < 15) {
                    enemies[enemyIndex].statusFlags = 0;
                    enemies[enemyIndex].statusFlags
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

                if ((enemies[enemyIndex].statusFlags
                        & STATUS_FROZEN)
                        == 0 && VisualEffects.randomInt(100) < 25) {
                    enemies[enemyIndex].statusFlags = 0;
                    enemies[enemyIndex].statusFlags
                            |= STATUS_FROZEN;

                    enemies[enemyIndex].freezeTimer = 0;

                    System.out.println("DEBUG >>　script fight:" + enemyIndex
                            + "号敌人受到冰冻效果");
                }

                break;

            case 14 :

                System.out
                        .println("DEBUG >>　script fight 使用魔法:  炼狱火海！");

                // Skill 14 deals 2900 + (level - 1) * 600 split across enemies, capped at 1500,
                // and burns with 30% chance.
                damage
                        = (int) ((((2900)
                        + (skillLevel - 1) * 600)
                        * levelFactor * randomFactor * multiplier)
                        / (aliveCount));
                if (damage > 1500) damage = 1500;

                if ((enemies[enemyIndex].statusFlags
                        & STATUS_BURNING)
                        == 0 && VisualEffects.randomInt(100) < 30) {
                    enemies[enemyIndex].statusFlags = 0;
                    enemies[enemyIndex].statusFlags
                            |= STATUS_BURNING;

                    enemies[enemyIndex].burnTimer = 0;

                    System.out.println("DEBUG >>　script fight:" + enemyIndex
                            + "号敌人受到冰冻灼烧");
                }

                break;

            case 18 :
                System.out
                        .println("DEBUG >>　script fight 使用绝技:  九天玄冰！");

                // Skill 18 scales with attack minus defence: 100 * 8 against two enemies gives
                // 400, capped at 3300.
                damage
                        = (int) (((attack - defense) * 8
                        * levelFactor * randomFactor * multiplier)
                        / (aliveCount));
                if (damage > (3300)) damage = 3300;

                if ((enemies[enemyIndex].statusFlags
                        & STATUS_FROZEN)
                        == 0
                        && VisualEffects.randomInt(100) < 50) {
                    enemies[enemyIndex].statusFlags = 0;
                    enemies[enemyIndex].statusFlags
                            |= STATUS_FROZEN;

                    enemies[enemyIndex].freezeTimer = 0;

                    System.out.println("DEBUG >>　script fight:" + enemyIndex
                            + "号敌人受到冰冻效果");
                }

                break;

            default :
                break;
        }

        // Skill ids without a case return 0.
        return damage;
    }

    // 敌人对主角的攻击无效时返回1，否则返回0
    private static int checkEnemyAttack(int enemyIndex, int heroIndex) {
        if (enemies[enemyIndex].stats[4] - heroes[heroIndex].stats[5] < 1) {
            return 1;
        }

        // 仍然消耗两次随机数
        VisualEffects.randomInt(6);
        VisualEffects.randomInt(100);

        return 0;
    }

    // 计算减少物攻的程度
    private static void applyAttackDown(int enemyIndex, int amount) {
        int skillRow = 0;
        for (int slot = 0; slot < GameData.skillTable[partyIds[activeIndex]].length; slot++)
            if (GameData.skillTable[partyIds[activeIndex]][slot][0]
                    == skillIds[activeIndex][skillSlot]) {
                skillRow = slot;
                break;
            }
        short divisor = GameData.skillTable[partyIds[activeIndex]][skillRow][14];
        if ((battleFlags & ANIMATED_FIGHT)
                != 0) { // 动画战斗：等打击帧
            if (BitUtil.skillEffect.hitAt(BitUtil.effectAnimId, BitUtil.skillEffect
                    .currentFrame()) != 0) {
                // The attack-down bit prevents stacking; the reduction is amount / column 14 and
                // no timer is kept for it here.
                if ((enemies[enemyIndex].statusFlags
                        & STATUS_ATTACK_DOWN)
                        == 0) {
                    enemies[enemyIndex].stats[4]
                            -= amount / divisor; // 攻击降低
                    enemies[enemyIndex].statusFlags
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
            if (!BitUtil.skillEffect.isFinished())
                return; // 尚未处理到最后一个目标
        } else {
            if ((enemies[enemyIndex].statusFlags
                    & STATUS_ATTACK_DOWN)
                    == 0) {
                enemies[enemyIndex].stats[4] -= amount / divisor; // 攻击降低
                enemies[enemyIndex].statusFlags
                        |= STATUS_ATTACK_DOWN;
                System.out.println("DEBUG >>　script fight use magic:" + enemyIndex
                        + "号敌兵减攻：" + (amount));
            } else System.out.println("DEBUG >>　script fight use magic:" + enemyIndex
                    + "号敌兵已经受到了减攻的效果");
        }
        // Each call ends in state 12; in the animated mode only once the effect has finished, so
        // the per-enemy calls repeated every tick change state at the end.
        applyState((byte) 12);
    }

    // 计算中毒
    private static void applyPoison(int enemyIndex, int chance) {
        int skillRow = 0;
        for (int slot = 0; slot < GameData.skillTable[partyIds[activeIndex]].length; slot++)
            if (GameData.skillTable[partyIds[activeIndex]][slot][0]
                    == skillIds[activeIndex][skillSlot]) {
                skillRow = slot;
                break;
            }
        short divisor = GameData.skillTable[partyIds[activeIndex]][skillRow][14];

        if ((battleFlags & ANIMATED_FIGHT)
                != 0) { // 动画战斗：等打击帧
            if (BitUtil.skillEffect.hitAt(BitUtil.effectAnimId, BitUtil.skillEffect
                    .currentFrame()) != 0
                    && VisualEffects.randomInt(100) < chance
                            / divisor) { // 判定成功
                // Poison replaces any other ailment; an enemy already poisoned is only logged.
                if ((enemies[enemyIndex].statusFlags
                        & STATUS_POISONED) == 0) {
                    enemies[enemyIndex].statusFlags = 0;
                    enemies[enemyIndex].statusFlags
                            |= STATUS_POISONED;

                    System.out.println("DEBUG >>　script fight:" + enemyIndex
                            + "号敌人中毒");
                } else System.out.println("DEBUG >>　script fight:" + enemyIndex
                        + "号敌人已经中毒");
            }
            if (!BitUtil.skillEffect.isFinished())
                return; // 尚未处理到最后一个目标
        } else {
            if (VisualEffects.randomInt(100) < chance) { // 判定成功
                if ((enemies[enemyIndex].statusFlags
                        & STATUS_POISONED)
                        == 0) {
                    enemies[enemyIndex].statusFlags = 0;
                    enemies[enemyIndex].statusFlags
                            |= STATUS_POISONED;

                    System.out.println("DEBUG >>　script fight:" + enemyIndex
                            + "号敌人中毒");
                } else System.out.println("DEBUG >>　script fight:" + enemyIndex
                        + "号敌人已经中毒");
            }
        }
        applyState((byte) 12);
    }

    // 计算灼烧
    private static void applyBurn(int enemyIndex, int chance) {
        int skillRow = 0;
        for (int slot = 0; slot < GameData.skillTable[partyIds[activeIndex]].length; slot++)
            if (GameData.skillTable[partyIds[activeIndex]][slot][0]
                    == skillIds[activeIndex][skillSlot]) {
                skillRow = slot;
                break;
            }
        // 全体攻击时概率要除以该技能数据中的除数
        short divisor = GameData.skillTable[partyIds[activeIndex]][skillRow][14];
        if ((battleFlags & ANIMATED_FIGHT)
                != 0) { // 动画战斗：等打击帧
            if (BitUtil.skillEffect.hitAt(BitUtil.effectAnimId, BitUtil.skillEffect
                    .currentFrame()) != 0
                    && VisualEffects.randomInt(100) < chance
                            / divisor) { // 判定成功
                if ((enemies[enemyIndex].statusFlags
                        & STATUS_BURNING) == 0) {
                    enemies[enemyIndex].statusFlags = 0;
                    enemies[enemyIndex].statusFlags |= STATUS_BURNING;

                    // Burn restarts its timer, so applyEnemyStatusEffects deals two rounds of 15%
                    // before clearing it.
                    enemies[enemyIndex].burnTimer = 0;

                    System.out.println("DEBUG >>　script fight:" + enemyIndex
                            + "号敌人受到灼烧");
                } else System.out.println("DEBUG >>　script fight:" + enemyIndex
                        + "号敌人已经受到灼烧");
            }
            if (!BitUtil.skillEffect.isFinished())
                return; // 尚未处理到最后一个目标
        } else {
            if (VisualEffects.randomInt(100) < chance) { // 判定成功
                if ((enemies[enemyIndex].statusFlags
                        & STATUS_BURNING)
                        == 0) {
                    enemies[enemyIndex].statusFlags = 0;
                    enemies[enemyIndex].statusFlags
                            |= STATUS_BURNING;

                    enemies[enemyIndex].burnTimer = 0;

                    System.out.println("DEBUG >>　script fight:" + enemyIndex
                            + "号敌人受到灼烧");
                } else System.out.println("DEBUG >>　script fight:" + enemyIndex
                        + "号敌人已经受到灼烧");
            }
        }
        applyState((byte) 12);
    }

    // 计算结冰
    private static void applyFreeze(int enemyIndex, int chance) {
        int skillRow = 0;
        for (int slot = 0; slot < GameData.skillTable[partyIds[activeIndex]].length; slot++)
            if (GameData.skillTable[partyIds[activeIndex]][slot][0]
                    == skillIds[activeIndex][skillSlot]) {
                skillRow = slot;
                break;
            }
        // 全体攻击时概率要除以该技能数据中的除数
        short divisor = GameData.skillTable[partyIds[activeIndex]][skillRow][14];
        if ((battleFlags
                & ANIMATED_FIGHT)
                != 0) { // 动画战斗：等打击帧
            if (BitUtil.skillEffect.hitAt(BitUtil.effectAnimId, BitUtil.skillEffect
                    .currentFrame()) != 0
                    && VisualEffects.randomInt(100) < chance
                            / divisor) { // 判定成功
                if ((enemies[enemyIndex].statusFlags
                        & STATUS_FROZEN)
                        == 0) {
                    enemies[enemyIndex].statusFlags = 0;
                    enemies[enemyIndex].statusFlags
                            |= STATUS_FROZEN;

                    // The frozen enemy skips its next turn; applyEnemyStatusEffects clears the bit
                    // on the turn after.
                    enemies[enemyIndex].freezeTimer = 0;

                    System.out.println("DEBUG >>　script fight:" + enemyIndex
                            + "号敌人受到冰冻");
                } else System.out.println("DEBUG >>　script fight:" + enemyIndex
                        + "号敌人已经受到冰冻");
            }
            if (!BitUtil.skillEffect.isFinished())
                return; // 尚未处理到最后一个目标
        } else {
            if (VisualEffects.randomInt(100) < chance) { // 判定成功
                if ((enemies[enemyIndex].statusFlags
                        & STATUS_FROZEN)
                        == 0) {
                    enemies[enemyIndex].statusFlags = 0;
                    enemies[enemyIndex].statusFlags
                            |= STATUS_FROZEN;

                    enemies[enemyIndex].freezeTimer = 0;

                    System.out.println("DEBUG >>　script fight:" + enemyIndex
                            + "号敌人受到冰冻");
                } else System.out.println("DEBUG >>　script fight:" + enemyIndex
                        + "号敌人已经受到冰冻");
            }
        }
        applyState((byte) 12);
    }


    /**
     * Sleep roll for one enemy. There is no check for an existing sleep, so a success restarts the
     * timer; the enemy then skips its next turn.
     */
    private static void trySleep(int enemyIndex, int chance) {
        // find the table row of the skill currently selected by the active hero
        int row = 0;
        for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
            if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                row = i;
                break;
            }
        }
        final short divisor = GameData.skillTable[partyIds[activeIndex]][row][14];
        if ((battleFlags & ANIMATED_FIGHT) != 0) {
            if (BitUtil.skillEffect.hitAt(BitUtil.effectAnimId, BitUtil.skillEffect.currentFrame()) != 0) {
                if (VisualEffects.randomInt(100) < chance / divisor) {
                    enemies[enemyIndex].statusFlags = 0;
                    enemies[enemyIndex].statusFlags |= 0x80;
                    enemies[enemyIndex].sleepTimer = 0;
                    System.out.println(new StringBuffer().append("DEBUG >>\u3000script")
                            .append(" fight:").append(enemyIndex)
                            .append("\u53f7\u654c\u4eba \u8fdb\u5165\u660f\u7761").toString());
                }
            }
            if (!BitUtil.skillEffect.isFinished()) {
                return;
            }
        } else {
            if (VisualEffects.randomInt(100) < chance) {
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

    /**
     * Silence roll, bit 8, with the same chance rule as the other ailments; an enemy already
     * silenced is only logged.
     */
    private static void trySilence(int enemyIndex, int chance) {
        int row = 0;
        for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
            if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                row = i;
                break;
            }
        }
        final short divisor = GameData.skillTable[partyIds[activeIndex]][row][14];
        if ((battleFlags & ANIMATED_FIGHT) != 0) {
            if (BitUtil.skillEffect.hitAt(BitUtil.effectAnimId, BitUtil.skillEffect.currentFrame()) != 0) {
                if (VisualEffects.randomInt(100) < chance / divisor) {
                    if ((enemies[enemyIndex].statusFlags & 8) == 0) {
                        enemies[enemyIndex].statusFlags = 0;
                        enemies[enemyIndex].statusFlags |= 8;
                        enemies[enemyIndex].silenceTimer = 0;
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
            if (!BitUtil.skillEffect.isFinished()) {
                return;
            }
        } else {
            if (VisualEffects.randomInt(100) < chance) {
                if ((enemies[enemyIndex].statusFlags & 8) == 0) {
                    enemies[enemyIndex].statusFlags = 0;
                    enemies[enemyIndex].statusFlags |= 8;
                    enemies[enemyIndex].silenceTimer = 0;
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

    /**
     * Speed-down: stats[3] drops by amount / column 14 once, guarded by bit 1024, so the enemy's
     * gauge fills more slowly; nothing here restores it before the enemy is defeated.
     */
    private static void reduceSpeed(int enemyIndex, int amount) {
        int row = 0;
        for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
            if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                row = i;
                break;
            }
        }
        short divisor = GameData.skillTable[partyIds[activeIndex]][row][14];
        if ((battleFlags & ANIMATED_FIGHT) != 0) {
            if (BitUtil.skillEffect.hitAt(BitUtil.effectAnimId, BitUtil.skillEffect.currentFrame()) != 0) {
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
            if (!BitUtil.skillEffect.isFinished()) {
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

    /**
     * Defence-down on stats[5], guarded by bit 512, applied once per enemy.
     */
    private static void reduceDefense(int enemyIndex, int amount) {
        int row = 0;
        for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
            if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                row = i;
                break;
            }
        }
        short divisor = GameData.skillTable[partyIds[activeIndex]][row][14];
        if ((battleFlags & ANIMATED_FIGHT) != 0) {
            if (BitUtil.skillEffect.hitAt(BitUtil.effectAnimId, BitUtil.skillEffect.currentFrame()) != 0) {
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
            if (!BitUtil.skillEffect.isFinished()) {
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

    /**
     * Single-target damage skill (kind 4) on targetEnemy: on each hit frame the damage for the
     * skill id is computed, divided by column 14, taken off and shown, with the enemy in its hit
     * pose 3. When the effect finishes the turn moves to state 12.
     */
    private static void castMagicAttack() {
        int row = 0;
        for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
            if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                row = i;
                break;
            }
        }
        switch (GameData.skillTable[partyIds[activeIndex]][row][1]) {
        case 4:
            int targetIndex = targetEnemy;
            int j = 0;
            for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
                if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                    j = i;
                    break;
                }
            }
            short divisor = GameData.skillTable[partyIds[activeIndex]][j][14];
            int damage = 0;
            int hpLoss = 0;
            if ((battleFlags & ANIMATED_FIGHT) != 0) {
                if (BitUtil.skillEffect.hitAt(BitUtil.effectAnimId, BitUtil.skillEffect.currentFrame()) != 0) {
                    if (enemies[targetIndex] != null) {
                        int dmg = 0;
                        int col = 0;
                        for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
                            if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                                col = i;
                                break;
                            }
                        }
                        final short skillLevel = GameData.skillTable[partyIds[activeIndex]][col][6];
                        final short casterAttack = heroes[activeIndex].stats[4];
                        final short targetDefense = enemies[targetIndex].stats[5];
                        int critDamage;
                        if (casterAttack - targetDefense < 1) {
                            critDamage = 1;
                        } else {
                            float levelFactor;
                            if (heroes[activeIndex].stats[0] > enemies[targetIndex].stats[0]) {
                                levelFactor = 1.2F;
                            } else if (heroes[activeIndex].stats[0] == enemies[targetIndex].stats[0]) {
                                levelFactor = 1.0F;
                            } else {
                                levelFactor = 0.7F;
                            }
                            float randomMul = (VisualEffects.randomInt(6) + 8) / 10.0F;
                            int critMul;
                            if (VisualEffects.randomInt(100) < heroes[activeIndex].stats[8]) {
                                critMul = 2;
                            } else {
                                critMul = 1;
                            }
                            switch (skillIds[activeIndex][skillSlot]) {
                            case 0:
                                System.out.println("DEBUG >>\u3000script fight \u4f7f\u7528\u9b54\u6cd5:  \u5bd2\u51b0\u523a\uff01");
                                // Skill 0: (attack - defence) * (2.2 + (level - 1) * 0.3) *
                                // factors; 150 - 50 at level 2 with all factors at 1.0 gives 100 *
                                // 2.5 = 250.
                                dmg = (int) ((casterAttack - targetDefense) * (2.2F + (skillLevel - 1) * 0.3F)
                                        * levelFactor * randomMul * critMul);
                                break;
                            case 3:
                                System.out.println("DEBUG >>\u3000script fight \u4f7f\u7528\u9b54\u6cd5:  \u6276\u6447\u4e4b\u4e0a\uff01");
                                // Skill 3 uses 3.5 plus 0.5 per level above 1 and poisons with 30%
                                // chance.
                                dmg = (int) ((casterAttack - targetDefense) * (3.5F + (skillLevel - 1) * 0.5F)
                                        * levelFactor * randomMul * critMul);
                                if ((enemies[targetIndex].statusFlags & STATUS_POISONED) == 0) {
                                    if (VisualEffects.randomInt(100) < 30) {
                                        enemies[targetIndex].statusFlags = 0;
                                        enemies[targetIndex].statusFlags |= STATUS_POISONED;
                                        enemies[targetIndex].burnTimer = 0;
                                        System.out
                                                .println(new StringBuffer()
                                                        .append("DEBUG >>\u3000script fight:")
                                                        .append(targetIndex)
                                                        .append("\u53f7\u654c\u4eba\u53d7\u5230\u4e2d\u6bd2\uff01\uff01\uff01\uff01")
                                                        .toString());
                                    }
                                }
                                break;
                            case 6:
                                System.out.println("DEBUG >>\u3000script fight \u4f7f\u7528\u9b54\u6cd5:  \u5343\u91cc\u51b0\u5c01\uff01");
                                // Skill 6 multiplies by 4 + (level - 1), an integer step.
                                dmg = (int) ((casterAttack - targetDefense) * (4 + (skillLevel - 1)) * levelFactor
                                        * randomMul * critMul);
                                break;
                            case 12:
                                System.out.println("DEBUG >>\u3000script fight \u4f7f\u7528\u9b54\u6cd5:  \u79bb\u706b\u51b3\uff01");
                                dmg = (int) ((casterAttack - targetDefense) * (2.3F + (skillLevel - 1) * 0.3F)
                                        * levelFactor * randomMul * critMul);
                                break;
                            case 13:
                                System.out.println("DEBUG >>\u3000script fight \u4f7f\u7528\u9b54\u6cd5:  \u4e09\u6627\u771f\u706b\uff01");
                                dmg = (int) ((casterAttack - targetDefense) * (3.2F + (skillLevel - 1) * 0.5F)
                                        * levelFactor * randomMul * critMul);
                                if ((enemies[targetIndex].statusFlags & STATUS_BURNING) == 0) {
                                    if (VisualEffects.randomInt(100) < 30) {
                                        enemies[targetIndex].statusFlags = 0;
                                        enemies[targetIndex].statusFlags |= STATUS_BURNING;
                                        enemies[targetIndex].burnTimer = 0;
                                        System.out
                                                .println(new StringBuffer()
                                                        .append("DEBUG >>\u3000script fight:")
                                                        .append(targetIndex)
                                                        .append("\u53f7\u654c\u4eba\u53d7\u5230\u707c\u70e7\uff01\uff01\uff01\uff01")
                                                        .toString());
                                    }
                                }
                                break;
                            case 17:
                                System.out.println("DEBUG >>\u3000script fight \u4f7f\u7528\u7edd\u6280:  \u4e07\u7bad\u7a7f\u5fc3\uff01");
                                // Skill 17 multiplies attack by 6 before subtracting defence:
                                // attack 100 against defence 50 gives 550 before the factors.
                                dmg = (int) ((casterAttack * 6 - targetDefense) * levelFactor * randomMul
                                        * critMul);
                                break;
                            default:
                                break;
                            }
                            critDamage = dmg;
                        }
                        damage = critDamage;
                        // Skill ids without a case leave dmg at 0, so no HP is lost.
                        hpLoss = damage / divisor;
                        enemies[targetIndex].state[7] = 3;
                        actionCode = 3;
                        enemies[targetIndex].setAction(actionCode);
                        enemies[targetIndex].actionFrame = 0;
                        enemies[targetIndex].stats[1] -= hpLoss;
                    }
                    if (enemies[targetIndex] != null) {
                        addFloatText(new Integer(hpLoss), new Integer(0),
                                new Integer(enemyPositions[targetIndex * 2] - 60),
                                new Integer(enemyPositions[(targetIndex * 2) + 1] - 30));
                        System.out.println(new StringBuffer().append("DEBUG >>\u3000script")
                                .append(" fight:").append(targetIndex).append("\u53f7\u654c\u4eba\u51cf\u8840")
                                .append(hpLoss).toString());
                    }
                }
                if (BitUtil.skillEffect.isFinished()) {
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
                addFloatText(new Integer(0), new Integer(0),
                        new Integer(enemyPositions[targetIndex * 2] - 60),
                        new Integer(enemyPositions[(targetIndex * 2) + 1] - 30));
                System.out.println(new StringBuffer().append("DEBUG >>\u3000script")
                        .append(" fight:").append(targetIndex).append("\u53f7\u654c\u4eba\u6389\u8840\uff1a")
                        .append(hpLoss).toString());
            }
            heroes[activeIndex].state[7] = 5;
            heroes[activeIndex].setAction(heroes[activeIndex].state[7]);
            applyState((byte) 12);
            break;
        default:
            break;
        }
    }

    /**
     * Area skills from the active hero. Damage kind 4 hits every enemy on each hit frame through
     * calcMagicDamage; ailment and stat-down kinds call the per-enemy helpers with the amount from
     * column 2 or 4, and those helpers change state once the effect finishes.
     */
    private static void castMagicAttackOnAll() {
        int row = 0;
        for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
            if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                row = i;
                break;
            }
        }
        // primary effect of the skill
        switch (GameData.skillTable[partyIds[activeIndex]][row][1]) {
        case 4:
            int j = 0;
            for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
                if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
                    j = i;
                    break;
                }
            }
            short divisor = GameData.skillTable[partyIds[activeIndex]][j][14];
            int damage = 0;
            int hpLoss = 0;
            if ((battleFlags & ANIMATED_FIGHT) != 0) {
                if (BitUtil.skillEffect.hitAt(BitUtil.effectAnimId, BitUtil.skillEffect.currentFrame()) != 0) {
                    for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                        if (enemies[enemyIdx] != null) {
                            // Each enemy gets its own roll, since calcMagicDamage draws random and
                            // critical values on every call.
                            damage = calcMagicDamage(activeIndex, enemyIdx);
                            hpLoss = damage / divisor;
                            enemies[enemyIdx].state[7] = 3;
                            actionCode = 3;
                            enemies[enemyIdx].setAction(actionCode);
                            enemies[enemyIdx].actionFrame = 0;
                            enemies[enemyIdx].stats[1] -= hpLoss;
                            addFloatText(new Integer(hpLoss), new Integer(0),
                                    new Integer(enemyPositions[enemyIdx * 2] - 60),
                                    new Integer(enemyPositions[(enemyIdx * 2) + 1] - 30));
                            System.out.println(new StringBuffer().append("DEBUG >>\u3000script")
                                    .append(" fight:").append(enemyIdx).append("\u53f7\u654c\u4eba\u51cf\u8840")
                                    .append(hpLoss).toString());
                        }
                    }
                }
                if (BitUtil.skillEffect.isFinished()) {
                    applyState((byte) 12);
                }
                break;
            }
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    damage = calcMagicDamage(activeIndex, enemyIdx);
                    hpLoss = damage;
                    enemies[enemyIdx].stats[1] -= hpLoss;
                }
                addFloatText(new Integer(hpLoss), new Integer(0),
                        new Integer(enemyPositions[(enemyIdx * 2)]),
                        new Integer(enemyPositions[(enemyIdx * 2) + 1] - 30));
                System.out.println(new StringBuffer().append("DEBUG >>\u3000script")
                        .append(" fight:").append(enemyIdx).append("\u53f7\u654c\u4eba\u6389\u8840\uff1a")
                        .append(hpLoss).toString());
            }
            heroes[activeIndex].state[7] = 5;
            heroes[activeIndex].setAction(heroes[activeIndex].state[7]);
            applyState((byte) 12);
            break;
        case 5:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    applyAttackDown(enemyIdx,
                            GameData.skillTable[partyIds[activeIndex]][row][2]);
                }
            }
            break;
        case 6:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    reduceDefense(enemyIdx,
                            GameData.skillTable[partyIds[activeIndex]][row][2]);
                }
            }
            break;
        case 7:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    reduceSpeed(enemyIdx,
                            GameData.skillTable[partyIds[activeIndex]][row][4]);
                }
            }
            break;
        case 14:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    applyPoison(enemyIdx,
                            GameData.skillTable[partyIds[activeIndex]][row][2]);
                }
            }
            break;
        case 15:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    trySilence(enemyIdx,
                            GameData.skillTable[partyIds[activeIndex]][row][2]);
                }
            }
            break;
        case 19:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    applyBurn(enemyIdx,
                            GameData.skillTable[partyIds[activeIndex]][row][2]);
                }
            }
            break;
        case 20:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    applyFreeze(enemyIdx,
                            GameData.skillTable[partyIds[activeIndex]][row][2]);
                }
            }
            break;
        case 21:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    trySleep(enemyIdx,
                            GameData.skillTable[partyIds[activeIndex]][row][2]);
                }
            }
            break;
        default:
            break;
        }
        // secondary effect of the skill
        switch (GameData.skillTable[partyIds[activeIndex]][row][3]) {
        case 4:
            break;
        case 5:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    applyAttackDown(enemyIdx,
                            GameData.skillTable[partyIds[activeIndex]][row][4]);
                }
            }
            break;
        case 6:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    reduceDefense(enemyIdx,
                            GameData.skillTable[partyIds[activeIndex]][row][4]);
                }
            }
            break;
        case 7:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    reduceSpeed(enemyIdx,
                            GameData.skillTable[partyIds[activeIndex]][row][4]);
                }
            }
            break;
        case 14:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    applyPoison(enemyIdx,
                            GameData.skillTable[partyIds[activeIndex]][row][4]);
                }
            }
            break;
        case 15:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    trySilence(enemyIdx,
                            GameData.skillTable[partyIds[activeIndex]][row][4]);
                }
            }
            break;
        case 19:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    applyBurn(enemyIdx,
                            GameData.skillTable[partyIds[activeIndex]][row][4]);
                }
            }
            break;
        case 20:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    applyFreeze(enemyIdx,
                            GameData.skillTable[partyIds[activeIndex]][row][4]);
                }
            }
            break;
        case 21:
            for (int enemyIdx = 0; enemyIdx < enemies.length; ++enemyIdx) {
                if (enemies[enemyIdx] != null) {
                    trySleep(enemyIdx,
                            GameData.skillTable[partyIds[activeIndex]][row][4]);
                }
            }
            break;
        default:
            break;
        }
    }



	/**
	 * Resolves the hero's action on each tick of state 5: attack, offensive skill or offensive
	 * item, then checks the script HP stop condition on every enemy.
	 */
	private static void updateBattleTurn() {
		//判断是否已经施展法术，发出的是什么命令
		switch (actionKind) {
			case 1:                         //攻击
				if ((battleFlags & ANIMATED_FIGHT) != ANIMATED_FIGHT) {
					int damage = 0;
					int baseHitRate = 0;
					// Plain attack without animation: hit chance 100 - (enemy stat 7 - hero stat
					// 6) / 3, at least 50, so 60 against 30 gives 90. Damage is attack minus
					// defence, at least 1, and a defeated enemy's slot is emptied at once.
					baseHitRate = 100 - (enemies[targetEnemy].stats[7] -
							heroes[activeIndex].stats[6]) / 3;     //7表示敌人幸运属性，6表示主角幸运点
					if (baseHitRate < 50) //命中率最低为50
					{
						baseHitRate = 50;
					}
					if (VisualEffects.randomInt(100) < baseHitRate) {
						damage = heroes[activeIndex].stats[4] -
								enemies[targetEnemy].stats[5];
						if (damage <= 0) {
							damage = 1;
						}
						enemies[targetEnemy].stats[1] -= damage;
						//先去除冰冻效果
						if ((enemies[targetEnemy].statusFlags & STATUS_FROZEN) != 0) {
							enemies[targetEnemy].statusFlags &= ~STATUS_FROZEN;
						}
						addFloatText(new Integer(damage),
								new Integer(0), new Integer(enemyPositions[targetEnemy * 2]),
								new Integer(enemyPositions[(targetEnemy * 2) + 1] - 30));
						System.out.println("DEBUG >>　script fight:" + targetEnemy +
								"号敌人掉血：" + damage);
						if (enemies[targetEnemy].stats[1] <= 0) {
							enemies[targetEnemy].alive = 0;           //失效
							enemies[targetEnemy] = null;
						}
					}
					applyState((byte) 12);
				} else {
					int damage = 0;
					// Animated attack: damage lands on the hero's hit frame; each hit adds 5 rage,
					// capped at 100, and thaws a frozen enemy.
					if (heroes[activeIndex].isHitFrame()) {
						if (attackHit) {
							comboCount++;
							enemies[targetEnemy].state[7] = 3;         //状态为中箭
							actionCode = 3;
							enemies[targetEnemy].setAction(actionCode);
							enemies[targetEnemy].actionFrame = 0;              //设置帧动画序号为0
							damage = calcDamage(0, activeIndex, targetEnemy);
							enemies[targetEnemy].stats[1] -= damage;
							heroes[activeIndex].stats[13] += 5;
							if (heroes[activeIndex].stats[13] >= 100) {
								heroes[activeIndex].stats[13] = 100;
							}
							//先去除冰冻效果
							if ((enemies[targetEnemy].statusFlags & STATUS_FROZEN) != 0) {
								enemies[targetEnemy].statusFlags &= ~STATUS_FROZEN;
							}
							addFloatText(new Integer(damage),
									new Integer(0), new Integer(enemyPositions[targetEnemy * 2] - 60),
									new Integer(enemyPositions[(targetEnemy * 2) + 1] - 30));
							System.out.println("DEBUG >>　script fight:" + activeIndex +
									"号主角进攻" + targetEnemy + "号敌人掉血：" + damage);
						} else {
							System.out.println("DEBUG >>　script fight:" + activeIndex +
									"号主角攻击落空！");
						}
					}
					// The turn ends once the hero's animation is done and the floating numbers
					// have gone.
					if (heroes[activeIndex].isActionDone()) {
						if (floatTextQueue.size() == 0) {
							applyState((byte) 12);
						}
					}
				}
				break;
			case 2:                         //魔法法术
				int skillRow = 0;
				for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
					if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
						skillRow = i;
						break;
					}
				}
				short targetScope = GameData.skillTable[partyIds[activeIndex]][skillRow][9];            //取出法术的目标范围
				switch (targetScope) {
					case 0:                                  //攻击魔法
						castMagicAttack();
						break;
					case 1:                                  //恢复魔法
						castMagicAttackOnAll();
						break;
					default:
						break;
				}
				break;
			case 3:                         //攻击道具：打击帧时伤害选中的敌人（[7]为1时全体）并附加异常状态
				short[] item = GameData.itemTable[itemIds[itemSlot]];
				boolean hit = BitUtil.skillEffect.hitAt(BitUtil.effectAnimId, BitUtil.skillEffect.currentFrame()) != 0;
				//道具的异常状态必中：几率会被除以所选技能的打击次数，道具只打击一次
				int sure = 100 * GameData.skillTable[partyIds[activeIndex]][selectedSkillRow()][14];
				// Column 7 of the item is its scope: 0 hits only targetEnemy, 1 every filled slot.
				// Damage is the flat column 4 amount.
				for (int i = 0; i < enemies.length; i++) {
					if (enemies[i] == null || (item[7] == 0 && i != targetEnemy)) {
						continue;
					}
					if (hit) {
						enemies[i].stats[1] -= item[4];
						addFloatText(new Integer(item[4]), new Integer(0), new Integer(enemyPositions[i * 2] - 60),
								new Integer(enemyPositions[(i * 2) + 1] - 30));
						System.out.println("DEBUG >>　script fight:" + i + "号敌人被道具击中，掉血：" + item[4]);
					}
					// Poison (14) and freeze (20) items reach the ailment helpers every tick;
					// those helpers roll on hit frames and move to state 12 when the effect ends.
					switch (item[3]) {
						case 14:
							applyPoison(i, sure);
							break;
						case 20:
							applyFreeze(i, sure);
							break;
					}
				}
				// One unit of the item is used per hit frame, not per enemy.
				if (hit) {
					item[1]--;
				}
				if (BitUtil.skillEffect.isFinished()) {
					applyState((byte) 12);
				}
				break;
		}
		//执行完这个TURN动作后对所有敌人进行检查，看看是否已经达到停止战斗的HP条件
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] == null) {
				continue;
			}
			if (hpCheckEnabled) //是否执行
			{
				if ((enemies[i].state[1] == hpBreakMonsterId) &&
						(enemies[i].stats[1] <= ((enemies[i].stats[2] * hpBreakPercent) / 100))) {
					System.out.println("DEBUG >>　script fight：血量到达，战斗中断！");
					resetBattleState();
					Game.world.battleActive = false;
					Game.setState(Game.STATE_MAP);
					return;
				}
			}
		}
	}

	/**
	 * Skill wind-up on entering state 5: the waiting pose 9 and the effect animation from column
	 * 13 of the skill row.
	 */
	private static void beginHeroTurn() {
		int skillRow = 0;
		for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
			if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
				skillRow = i;
				break;
			}
		}
		heroes[activeIndex].state[7] = 9;         //状态为等待
		actionCode = 9;
		heroes[activeIndex].setAction(actionCode);
		BitUtil.effectAnimId = GameData.skillTable[partyIds[activeIndex]][skillRow][13];
		BitUtil.skillEffect.setFrame(-1);        //光圈初始化用
	}

	/**
	 * Undoes staging: every filled slot returns to its home position and becomes visible again.
	 */
	private static void resetUnitPositions() {
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				enemies[i].posX = enemyPositions[i << 1];
				enemies[i].posY = enemyPositions[(i << 1) + 1];
				enemies[i].visible = true;
			}
		}
		for (int i = 0; i < heroes.length; i++) {
			if (heroes[i] != null) {
				heroes[i].posX = heroPositions[i << 1];
				heroes[i].posY = heroPositions[(i << 1) + 1];
				heroes[i].visible = true;
			}
		}
	}

	/**
	 * Moves targetEnemy forward, wrapping, to the first filled slot, keeping a current slot that
	 * is filled. It has no exit when every slot is empty.
	 */
	private static void selectNextEnemy() {
		while (enemies[targetEnemy] == null) {
			targetEnemy++;
			if (targetEnemy > (enemies.length - 1)) {
				targetEnemy = 0;
			}
		}
	}

	/**
	 * Clears the script conditions and the floating-number queue before leaving a battle early,
	 * gives heroes back their starting pose, and marks remaining enemies dead without emptying
	 * their slots.
	 */
	private static void resetBattleState() {
		blocked = false;
		roundLimited = false;
		hpCheckEnabled = false;
		roundLimit = 0;
		roundCount = 0;
		hpBreakMonsterId = 0;
		hpBreakPercent = 0;
		floatTextQueue.removeAllElements();  //效果画面队列清空
		for (int i = 0; i < heroes.length; i++) {
			if (heroes[i] != null) {
				heroes[i].heldItem = 0;       //将各主角可能拿着的道具清除掉
				heroes[i].setAction(initialHeroStates[i]);             //返回进战斗前的原始状态
			}
		}
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				enemies[i].alive = 0;         //直接设为无效而不是设为NULL
			}
		}
		System.gc();
	}

	/**
	 * Runs at the start of an enemy's turn. Poison takes 10% of current HP every turn and never
	 * ends on its own; burn takes 15% for two turns. Neither can kill, since the loss is cut to
	 * leave 1 HP, and under 10 HP poison takes nothing (9 * 10 / 100 = 0). Silence, freeze and
	 * sleep clear on the second turn, so a frozen or sleeping enemy loses exactly one turn.
	 */
	private static void applyEnemyStatusEffects(int enemyIndex) {
		if ((enemies[enemyIndex].statusFlags & STATUS_POISONED) != 0)   //0002  中毒：每次减少现有血量的10%
		{
			int hpLoss = enemies[enemyIndex].stats[1] *
					10 / 100;
			if ((enemies[enemyIndex].stats[1] - hpLoss) <= 0) {
				hpLoss = enemies[enemyIndex].stats[1] - 1;
			}
			enemies[enemyIndex].stats[1] -= hpLoss;
			addFloatText(new Integer(hpLoss),
					new Integer(0), new Integer(enemyPositions[enemyIndex * 2] - 60),
					new Integer(enemyPositions[(enemyIndex * 2) + 1] - 50));
		}
		if ((enemies[enemyIndex].statusFlags & 0x08) != 0)   //0008  沉默
		{
			enemies[enemyIndex].silenceTimer++;
			if (enemies[enemyIndex].silenceTimer > 1) {
				enemies[enemyIndex].statusFlags = BitUtil.clearFlag(enemies[enemyIndex].statusFlags, 0x08);
				enemies[enemyIndex].silenceTimer = 0;
				System.out.println("DEBUG >>　script fight:" + enemyIndex + "号敌人解除沉默：");
			}
		}
		if ((enemies[enemyIndex].statusFlags & STATUS_BURNING) != 0)   //0020  灼烧：每次减少现有血量的15%
		{
			enemies[enemyIndex].burnTimer++;
			int hpLoss = enemies[enemyIndex].stats[1] * 15 / 100;
			if ((enemies[enemyIndex].stats[1] - hpLoss) <= 0) {
				hpLoss = enemies[enemyIndex].stats[1] - 1;
			}
			enemies[enemyIndex].stats[1] -= hpLoss;
			addFloatText(new Integer(hpLoss),
					new Integer(0), new Integer(enemyPositions[enemyIndex * 2] - 60),
					new Integer(enemyPositions[(enemyIndex * 2) + 1] - 50));
			if (enemies[enemyIndex].burnTimer > 1) {
				enemies[enemyIndex].statusFlags = BitUtil.clearFlag(enemies[enemyIndex].statusFlags, STATUS_BURNING);
				enemies[enemyIndex].burnTimer = 0;
				System.out.println("DEBUG >>　script fight:" + enemyIndex + "号敌人解除灼烧：");
			}
		}
		if ((enemies[enemyIndex].statusFlags & STATUS_FROZEN) != 0)   //0040  冰冻
		{
			enemies[enemyIndex].freezeTimer++;
			if (enemies[enemyIndex].freezeTimer > 1) {
				enemies[enemyIndex].statusFlags = BitUtil.clearFlag(enemies[enemyIndex].statusFlags, STATUS_FROZEN);
				enemies[enemyIndex].freezeTimer = 0;
				System.out.println("DEBUG >>　script fight:" + enemyIndex + "号敌人解除冰冻：");
			}
		}
		if ((enemies[enemyIndex].statusFlags & 0x80) != 0)   //0080  昏睡
		{
			enemies[enemyIndex].sleepTimer++;
			if (enemies[enemyIndex].sleepTimer > 1) {
				enemies[enemyIndex].statusFlags = BitUtil.clearFlag(enemies[enemyIndex].statusFlags, 0x80);
				enemies[enemyIndex].sleepTimer = 0;
				System.out.println("DEBUG >>　script fight:" + enemyIndex + "号敌人解除昏睡：");
			}
		}
	}

	/**
	 * Counts each buff's turns at the start of the hero's turn; on the fourth the bit is cleared
	 * and the stat reset to its starting value. In test mode buffs never expire.
	 */
	private static void expireHeroBuffs(int heroIndex) {
		if ((heroes[heroIndex].buffFlags & 0x40) != 0)//0040  攻击力降低，三次回合后自动恢复
		{
			if (!Hero.testMode) {
				heroes[heroIndex].attackBuffTimer++;
				if (heroes[heroIndex].attackBuffTimer > 3) {
					System.out.println("DEBUG >>　script fight:" + heroIndex + "号主角攻击力恢复正常");
					heroes[heroIndex].buffFlags &= ~0x40;
					heroes[heroIndex].stats[4] = baseHeroStats[heroIndex][4];
					heroes[heroIndex].attackBuffTimer = 0;
				}
			}
		}
		if ((heroes[heroIndex].buffFlags & 0x80) != 0)//0080  防御力降低，三次回合后自动恢复
		{
			if (!Hero.testMode) {
				heroes[heroIndex].defenseBuffTimer++;
				if (heroes[heroIndex].defenseBuffTimer > 3) {
					System.out.println("DEBUG >>　script fight:" + heroIndex + "号主角防御力恢复正常");
					heroes[heroIndex].buffFlags &= ~0x80;
					heroes[heroIndex].stats[5] = baseHeroStats[heroIndex][5];
					heroes[heroIndex].defenseBuffTimer = 0;
				}
			}
		}
		if ((heroes[heroIndex].buffFlags & 0x100) != 0)//0100 速度降低， 三次回合后自动恢复
		{
			if (!Hero.testMode) {
				heroes[heroIndex].speedBuffTimer++;
				if (heroes[heroIndex].speedBuffTimer > 3) {
					System.out.println("DEBUG >>　script fight:" + heroIndex + "号主角速度恢复正常");
					heroes[heroIndex].buffFlags &= ~0x100;
					heroes[heroIndex].stats[3] = baseHeroStats[heroIndex][3];
					heroes[heroIndex].speedBuffTimer = 0;
				}
			}
		}
	}

	/**
	 * Hero ailments at turn start: freeze clears on the fourth turn, so three turns are lost; burn
	 * takes 15% of current HP on four turns before clearing; poison takes 10% every turn until
	 * cured; sleep lasts five turns unless a hit wakes the hero. Damage over time leaves at least
	 * 1 HP.
	 */
	private static void applyHeroStatusEffects(int heroIndex) {
		if ((heroes[heroIndex].statusFlags & STATUS_FROZEN) != 0)   //0040  冰冻
		{
			heroes[heroIndex].freezeTimer++;
			if (heroes[heroIndex].freezeTimer > 3) {
				heroes[heroIndex].statusFlags = BitUtil.clearFlag(heroes[heroIndex].statusFlags, STATUS_FROZEN);
				heroes[heroIndex].freezeTimer = 0;
				System.out.println("DEBUG >>　script fight:" + heroIndex +
						"号主角解除冰冻！！！！！！！！！！！");
			}
		}
		if ((heroes[heroIndex].statusFlags & STATUS_BURNING) != 0)   //0020  灼烧：每次减少现有血量的15%
		{
			heroes[heroIndex].burnTimer++;
			int hpLoss = heroes[heroIndex].stats[1] * 15 / 100;
			if ((heroes[heroIndex].stats[1] - hpLoss) <= 0) {
				hpLoss = heroes[heroIndex].stats[1] - 1;
			}
			heroes[heroIndex].stats[1] -= hpLoss;
			addFloatText(new Integer(hpLoss),
					new Integer(0), new Integer(heroPositions[heroIndex * 2]),
					new Integer(heroPositions[(heroIndex * 2) + 1] - 30));
			if (heroes[heroIndex].burnTimer > 3) {
				heroes[heroIndex].statusFlags = BitUtil.clearFlag(heroes[heroIndex].statusFlags, STATUS_BURNING);
				heroes[heroIndex].burnTimer = 0;
				System.out.println("DEBUG >>　script fight:" + heroIndex + "号主角解除灼烧！！！！！！！！！！");
			}
		}
		if ((heroes[heroIndex].statusFlags & STATUS_POISONED) != 0)   //0002  中毒：每次减少现有血量的10%
		{
			int hpLoss = heroes[heroIndex].stats[1] * 10 / 100;
			if ((heroes[heroIndex].stats[1] - hpLoss) <= 0) {
				hpLoss = heroes[heroIndex].stats[1] - 1;
			}
			heroes[heroIndex].stats[1] -= hpLoss;
			addFloatText(new Integer(hpLoss),
					new Integer(0), new Integer(heroPositions[heroIndex * 2]),
					new Integer(heroPositions[(heroIndex * 2) + 1] - 30));
		}
		if ((heroes[heroIndex].statusFlags & 0x80) != 0)   //0080  昏迷
		{
			heroes[heroIndex].sleepTimer++;
			if (heroes[heroIndex].sleepTimer > 5) {
				heroes[heroIndex].statusFlags = BitUtil.clearFlag(heroes[heroIndex].statusFlags, 0x80);
				heroes[heroIndex].sleepTimer = 0;
				System.out.println("DEBUG >>　script fight:" + heroIndex + "号主角解除昏迷！！！！！！！！！");
			}
		}
	}

	/**
	 * Starts the kill-all sequence: autoMode makes the next finished wipe enter state 57.
	 */
	public static void endBattle() {
		autoMode = true;
		applyState((byte) 26);
	}

	/**
	 * Staging for support actions on entering state 51: the caster takes waiting pose 9, the
	 * effect restarts, and single or party scope decides who stays visible. Skills take the effect
	 * id from column 13 of their row, items from column 9.
	 */
	private static void selectBattleAction() {
		int skillRow = 0;
		int skillIndex = 0;
		switch (actionKind) {
			case 1:              //攻击
				markAttackers();
				break;
			case 2:              //魔法
				for (int i = 0; i < GameData.skillTable[partyIds[activeIndex]].length; i++) {
					if (GameData.skillTable[partyIds[activeIndex]][i][0] == skillIds[activeIndex][skillSlot]) {
						skillRow = i;
						break;
					}
				}
				// Both searches run the same loop and so always give the same row.
				for (int j = 0; j < GameData.skillTable[partyIds[activeIndex]].length; j++) {
					if (GameData.skillTable[partyIds[activeIndex]][j][0] == skillIds[activeIndex][skillSlot]) {
						skillIndex = j;
						break;
					}
				}                      //找到选定的魔法在魔法数组中的序号
				actionCode = 9;
				heroes[activeIndex].setAction(actionCode);
				BitUtil.skillEffect.setFrame(-1);                   //光圈初始化
				BitUtil.effectAnimId = GameData.skillTable[partyIds[activeIndex]][skillIndex][13];   //法术取得帧动画文件ID
				switch (GameData.skillTable[partyIds[activeIndex]][skillRow][1]) {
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
						switch (GameData.skillTable[partyIds[activeIndex]][skillRow][9]) {
							case 0:                 //单体人目标
								markSelectedPair();
								break;
							case 1:                //全体人目标
								markAllHeroes();
								break;
						}
						break;
					default:
						break;
				}
				break;
			case 3:              //物品
				heroes[activeIndex].state[7] = 9;
				actionCode = 9;
				heroes[activeIndex].setAction(actionCode);
				BitUtil.skillEffect.setFrame(-1);                   //光圈初始化
				BitUtil.effectAnimId = GameData.itemTable[itemIds[itemSlot]][9];
				switch (GameData.itemTable[itemIds[itemSlot]][3]) {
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
						switch (GameData.itemTable[itemIds[itemSlot]][7]) {
							case 0:                 //单体人目标
								markSelectedPair();
								break;
							case 1:                //全体人目标
								markAllHeroes();
								break;
						}
						break;
					default:
						break;
				}
				break;
		}
	}

	/**
	 * Target for a hero who cannot choose: even odds between a random enemy and a random fellow
	 * hero. If the draw lands on the acting hero it steps forward past fallen heroes; any other
	 * drawn hero is kept even if fallen.
	 */
	private static void chooseRandomTarget() {
		if (VisualEffects.randomInt(2) < 1) {
			attackMode = 0; //0为攻击敌人
		} else {
			attackMode = 1; //1为攻击主角
		}
		switch (attackMode) {
			case 0:
				targetEnemy = VisualEffects.randomInt(enemies.length);
				selectNextEnemy();
				System.out.println("DEBUG >>　script fight 混乱攻击，选择了" + targetEnemy + "号敌人！");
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

	/**
	 * On entering victory (state 13) units return home and living heroes take the waiting pose 9.
	 */
	private static void resetHeroTurns() {
		resetUnitPositions();
		for (int i = 0; i < heroes.length; i++) {
			if (heroes[i] != null) {
				if (heroes[i].stats[1] > 0) {
					heroes[i].state[7] = 9;         //恢复战斗状态为等待
					actionCode = 9;
					heroes[i].setAction(actionCode);
				}
			}
		}
	}

	/**
	 * Rebuilds the item menu from item rows with a nonzero owned count (column 1). The list stores
	 * column 0 of each row, and later code indexes itemTable and itemTexts with it, so that column
	 * is taken as the row's own index.
	 */
	private static void initBattleItems() {
		VisualEffects.titleScroll = 109;
		itemSlot = 0;
		itemCursorRow = 0;
		itemListOffset = 0;
		for (int i = 0; i < GameData.itemTable.length; i++) {
			if (GameData.itemTable[i][1] != 0) {
				itemCount++;
			}
		}
		System.out.println("DEBUG >>　初始化战斗物品：" + itemCount + "种");
		itemIds = new short[itemCount];
		int slot = 0;
		for (int i = 0; i < GameData.itemTable.length; i++) {
			if (GameData.itemTable[i][1] != 0) {
				itemIds[slot] = GameData.itemTable[i][0];
				System.out.println("                      " + slot + ". >>" + GameData.itemTexts[i][0] +
						"                             " + GameData.itemTexts[i][1]);
				slot++;
			}
		}
		itemCount = 0;
	}



	/**
	 * Draws the black cover of the current wipe on a 240 x 320 screen, shaped by wipeLayout and
	 * the progress held in wipeX, wipeY and angle; how stepWipe moves those values decides whether
	 * the cover opens or closes.
	 */
	private static void paintTransition(Graphics g){
		g.setColor(0x000000);
		switch (wipeLayout) {
		// Layout 0: two side bars wipeX wide; at 120 they meet in the middle and cover the screen.
		case 0:
			g.fillRect(0,0,wipeX,320);
			g.fillRect(240-wipeX,0,wipeX,320);
			//HORIZONTAL BABOR/BABOR
			break;
		case 1:
			g.fillRect(0,0,240,wipeY);
			g.fillRect(0,320-wipeY,240,wipeY);
			//VERTICAL BABOR/BABOR	
			break;
		case 2:
			g.fillTriangle(0,320,0,wipeY,240-wipeX,320);
			g.fillTriangle(240,0,wipeX,0,240,320-wipeY);
			//DIAGONAL VARIABLE
			break;
		case 3:
			g.fillTriangle(0,0,wipeX,0,0,320-wipeY);
			g.fillTriangle(240,320,240,wipeY,240-wipeX,320);
			//DIAGONAL VARIABLE
			break;
		case 4:
			g.fillRect(0,0,240,centerY-wipeY);
			g.fillRect(0,0,centerX-wipeX,320);
			g.fillRect(centerX+wipeX,0,240-centerX-wipeX ,320);
			g.fillRect(0,centerY+wipeY,240,320-centerY-wipeY);
			// Circle: for each column inside the radius wipeX, the strips between the rectangle
			// edge and the circle are filled, leaving a round hole; the vertical offset is sqrt(r
			// * r - dx * dx).
			for(int i=centerX-wipeX;i<centerX+wipeX;i++){
				int y=centerY-(int)Math.sqrt((wipeX*wipeX)-((i-centerX)*(i-centerX)));
				int y2=centerY + (int)Math.sqrt((wipeX*wipeX)-((i-centerX)*(i-centerX)));
				g.drawLine(i,centerY-wipeY,i,y);
				g.drawLine(i,centerY+wipeY,i,y2);
			}
			//CIRCULO/BABOR
			break;
		case 5: 
			//DOBLE TRIANGULO
			if (wipeX > 0) {			
				g.fillRect(0,0,wipeX,320);
				g.fillRect(240-wipeX,0,wipeX,320);
				g.fillTriangle(120,0,wipeX,0,wipeX,320);
				g.fillTriangle(120,0,240-wipeX,0,240-wipeX,320);
			} else {
				g.fillTriangle(0,0,120,0,0,wipeY);
				g.fillTriangle(240,0,120,0,240,wipeY);
			}
			break;
		case 6:
			g.fillRect(0,0,240,wipeY);
			g.fillRect(0,0,wipeX,320);
			g.fillRect(0,320-wipeY,240,wipeY);
			g.fillRect(240-wipeX,0,wipeX,320);
			g.fillTriangle(wipeX,wipeY,120,wipeY,wipeX,160);
			g.fillTriangle(240-wipeX,wipeY,120,wipeY,240-wipeX,160);
			g.fillTriangle(wipeX,320-wipeY,wipeX,160,120,320-wipeY);
			g.fillTriangle(240-wipeX,320-wipeY,120,320-wipeY,240-wipeX,160);
			break;
		case 7: {//ROMBO
			// Rotated square: corners at distance len = 160 - wipeY from the centre are turned by
			// angle degrees with the usual 2D rotation, then the outside is filled case by case by
			// the quadrant the first corner lies in.
			int len = 160-wipeY;
			int leftX = centerX-len;
			int leftY = centerY-len;
			int downX = centerX-len;
			int downY = centerY+len;
			int rightX = centerX+len;
			int rightY = centerY+len;
			int upX = centerX+len;
			int upY = centerY-len;
			int leftX2 = (int) (((leftX-centerX)*Math.cos((angle*Math.PI)/180)) + ((leftY-centerY)*Math.sin((angle*Math.PI)/180))) + centerX;
			int leftY2 = (int) (((leftY-centerY)*Math.cos((angle*Math.PI)/180)) - ((leftX-centerX)*Math.sin((angle*Math.PI)/180))) + centerY;

			int downX2 = (int) (((downX-centerX)*Math.cos((angle*Math.PI)/180)) + ((downY-centerY)*Math.sin((angle*Math.PI)/180))) + centerX;
			int downY2 = (int) (((downY-centerY)*Math.cos((angle*Math.PI)/180)) - ((downX-centerX)*Math.sin((angle*Math.PI)/180))) + centerY;

			int rightX2 = (int) (((rightX-centerX)*Math.cos((angle*Math.PI)/180)) + ((rightY-centerY)*Math.sin((angle*Math.PI)/180))) + centerX;
			int rightY2 = (int) (((rightY-centerY)*Math.cos((angle*Math.PI)/180)) - ((rightX-centerX)*Math.sin((angle*Math.PI)/180))) + centerY;

			int upX2 = (int) (((upX-centerX)*Math.cos((angle*Math.PI)/180)) + ((upY-centerY)*Math.sin((angle*Math.PI)/180))) + centerX;
			int upY2 = (int) (((upY-centerY)*Math.cos((angle*Math.PI)/180)) - ((upX-centerX)*Math.sin((angle*Math.PI)/180))) + centerY;
			if(leftX2-centerX<0&&Math.abs(leftX2-centerX)>=Math.abs(leftY2-centerY)){
				g.fillRect(0,0,leftX2,320);
				g.fillRect(0,0,240,upY2);
				g.fillRect(rightX2,0,240-rightX2,320);
				g.fillRect(0,downY2,240,320-downY2);
				g.fillTriangle(leftX2, leftY2, downX2, downY2, leftX2, downY2);
				g.fillTriangle(downX2, downY2, rightX2, rightY2, rightX2, downY2);
				g.fillTriangle(rightX2, rightY2, upX2, upY2, rightX2, upY2);
				g.fillTriangle(leftX2, leftY2, upX2, upY2, leftX2, upY2);
			}else if(leftY2-centerY>0&&Math.abs(leftX2-centerX)<=Math.abs(leftY2-centerY)){
				g.fillRect(0,0,upX2,320);
				g.fillRect(0,0,240,rightY2);
				g.fillRect(downX2,0,240-downX2,320);
				g.fillRect(0,leftY2,240,320-leftY2);
				g.fillTriangle(upX2, upY2, leftX2, leftY2, upX2, leftY2);
				g.fillTriangle(leftX2, leftY2, downX2, downY2, downX2, leftY2);
				g.fillTriangle(downX2, downY2, rightX2, rightY2, downX2, rightY2);
				g.fillTriangle(upX2, upY2, rightX2, rightY2, upX2, rightY2);
			}else if(leftX2-centerX>0&&Math.abs(leftX2-centerX)>=Math.abs(leftY2-centerY)){
				g.fillRect(0,0,rightX2,320);
				g.fillRect(0,0,240,downY2);
				g.fillRect(leftX2,0,240-leftX2,320);
				g.fillRect(0,upY2,240,320-upY2);
				g.fillTriangle(rightX2, rightY2, upX2, upY2, rightX2, upY2);
				g.fillTriangle(upX2, upY2, leftX2, leftY2, leftX2, upY2);
				g.fillTriangle(leftX2, leftY2, downX2, downY2, leftX2, downY2);
				g.fillTriangle(rightX2, rightY2, downX2, downY2, rightX2, downY2);
			}else if(leftY2-centerY<0&&Math.abs(leftX2-centerX)<=Math.abs(leftY2-centerY)){
				g.fillRect(0,0,downX2,320);
				g.fillRect(0,0,240,leftY2);
				g.fillRect(upX2,0,240-upX2,320);
				g.fillRect(0,rightY2,240,320-rightY2);
				g.fillTriangle(downX2, downY2, rightX2, rightY2, downX2, rightY2);
				g.fillTriangle(rightX2, rightY2, upX2, upY2, upX2, rightY2);
				g.fillTriangle(upX2, upY2, leftX2, leftY2, upX2, leftY2);
				g.fillTriangle(downX2, downY2, leftX2, leftY2, downX2, leftY2);
			}
		}

		break;
		case 8: {//TRIANGULO
			// Triangle whose side grows as wipeY falls: the apex sits at wipeY and the base
			// corners sqrt(3) * len / 2 to each side; four rectangles and two triangles cover
			// everything outside.
			int len = 160-wipeY;
			int upX = centerX;
			int upY = wipeY;
			int leftX = centerX - (int)((Math.sqrt(3)*len)/2);
			int leftY = centerY+(len/2);
			int rightX = centerX + (int)((Math.sqrt(3)*len)/2);
			int rightY = centerY+(len/2);
			g.fillRect(0, 0, 240, upY);
			g.fillRect(0, 0, leftX, 320);
			g.fillRect(rightX, 0, 240-rightX, 320);
			g.fillRect(0, leftY, 240, 320-leftY);
			g.fillTriangle(upX, upY, leftX, leftY, leftX, upY);
			g.fillTriangle(upX, upY, rightX, rightY, rightX, upY);
		}

		break;
		case 9: {//ESQUINAS/ESCAPE
			int upY = wipeY;
			int leftY = 320-wipeY;
			int rightX = 240-wipeX;

			g.fillRect(0, 0, 240, upY);
			g.fillRect(0, 0, wipeX, 320);
			g.fillRect(rightX, 0, 240-rightX, 320);
			g.fillRect(0, leftY, 240, 320-leftY);
		}
			break;
		case 10:{
			// Six-sided cover built from the same len, using four rectangles and four corner
			// triangles.
			int len = 160-wipeY;    
			int upX = centerX - (int) ((Math.sqrt(3)*len)/3);
			int upY = wipeY;
			int leftX=centerX-len;      
			int leftY=centerY;      
			int downX=upX;
			int downY=320-wipeY;
			int rightX=240-downX;
			int rightY=downY;
			int midX=240-(centerX-len);  
			int midY=centerY;      
			int topRightX=240-(centerX-(int) (((Math.sqrt(3)*len)/3)));
			int topRightY=wipeY;
			g.fillRect(0,0,240,upY);
			g.fillRect(0,0,leftX,320);
			g.fillRect(midX,0,240-midX,320);
			g.fillRect(0,downY,240,320-downY);							
			g.fillTriangle(upX, upY, leftX, leftY, leftX,upY);
			g.fillTriangle(leftX, leftY, downX, downY, leftX,downY);
			g.fillTriangle(rightX, rightY, midX, midY, midX,rightY);
			g.fillTriangle(midX, midY, topRightX, topRightY, midX,topRightY);
		}
		break;
		case 11: {//TRIANGULO GIRO
			int len = 160-wipeY;
			int ux = centerX;
			int uy = wipeY;
			int lx = centerX - (int) ((Math.sqrt(3)*len)/2);
			int ly = centerY + len/2;
			int rx = centerX + (int) ((Math.sqrt(3)*len)/2);
			int ry = centerY + len/2;

			int ux2 = (int) (((ux-centerX)*Math.cos((angle*Math.PI)/180)) + ((uy-centerY)*Math.sin((angle*Math.PI)/180))) + centerX;
			int uy2 = (int) (((uy-centerY)*Math.cos((angle*Math.PI)/180)) - ((ux-centerX)*Math.sin((angle*Math.PI)/180))) + centerY;

			int lx2 = (int) (((lx-centerX)*Math.cos((angle*Math.PI)/180)) + ((ly-centerY)*Math.sin((angle*Math.PI)/180))) + centerX;
			int ly2 = (int) (((ly-centerY)*Math.cos((angle*Math.PI)/180)) - ((lx-centerX)*Math.sin((angle*Math.PI)/180))) + centerY;

			int rx2 = (int) (((rx-centerX)*Math.cos((angle*Math.PI)/180)) + ((ry-centerY)*Math.sin((angle*Math.PI)/180))) + centerX;
			int ry2 = (int) (((ry-centerY)*Math.cos((angle*Math.PI)/180)) - ((rx-centerX)*Math.sin((angle*Math.PI)/180))) + centerY;
			if(Math.sqrt(3)*Math.abs(ux2-centerX)<=Math.abs(uy2-centerY)){
				if(uy2-centerY<0){
					if(ly2>=ry2){
						g.fillRect(0, 0, 240, uy2);
						g.fillRect(0, 0, lx2, 320);
						g.fillRect(rx2, 0, 240-rx2, 320);
						g.fillRect(0, ly2, 240, 320-ly2);
						g.fillTriangle(ux2, uy2, lx2, ly2, lx2,uy2);
						g.fillTriangle(ux2, uy2, rx2, ry2, rx2,uy2);
						g.fillTriangle(lx2, ly2, rx2, ry2, rx2,ly2);
					}else{
						g.fillRect(0, 0, 240, uy2);
						g.fillRect(0, 0, lx2, 320);
						g.fillRect(rx2, 0, 240-rx2, 320);
						g.fillRect(0, ry2, 240, 320-ry2);
						g.fillTriangle(ux2, uy2, lx2, ly2, lx2,uy2);
						g.fillTriangle(ux2, uy2, rx2, ry2, rx2,uy2);
						g.fillTriangle(lx2, ly2, rx2, ry2, lx2,ry2);

					}
				}else{
					if(ly2>=ry2){
						g.fillRect(0, 0, 240, ry2);
						g.fillRect(0, 0, rx2, 320);
						g.fillRect(lx2, 0, 240-lx2, 320);
						g.fillRect(0, uy2, 240, 320-uy2);
						g.fillTriangle(ux2, uy2, rx2, ry2, rx2,uy2);
						g.fillTriangle(ux2, uy2, lx2, ly2, lx2,uy2);
						g.fillTriangle(lx2, ly2, rx2, ry2, lx2,ry2);
					}else{
						g.fillRect(0, 0, 240, ly2);
						g.fillRect(0, 0, rx2, 320);
						g.fillRect(lx2, 0, 240-lx2, 320);
						g.fillRect(0, uy2, 240, 320-uy2);
						g.fillTriangle(ux2, uy2, rx2, ry2, rx2,uy2);
						g.fillTriangle(ux2, uy2, lx2, ly2, lx2,uy2);
						g.fillTriangle(lx2, ly2, rx2, ry2, rx2,ly2);
					}

				}
			}else{
				if(ux2-centerX<0){
					if(lx2>rx2){
						if(uy2>ly2){
							g.fillRect(0, uy2, 240, 320-uy2);
							g.fillTriangle(ux2, uy2, lx2, ly2, lx2,uy2);
						}else{
							g.fillRect(0, ly2, 240, 320-ly2);
							g.fillTriangle(ux2, uy2, lx2, ly2, ux2,ly2);
						}
						g.fillRect(0, 0, 240, ry2);
						g.fillRect(0, 0, ux2, 320);
						g.fillRect(lx2, 0, 240-lx2, 320);
						g.fillTriangle(ux2, uy2, rx2, ry2, ux2,ry2);
						g.fillTriangle(lx2, ly2, rx2, ry2, lx2,ry2);
					}else{
						if(uy2>ry2){
							g.fillRect(0, 0, 240, ry2);
							g.fillTriangle(ux2, uy2, rx2, ry2, ux2,ry2);
						}else{
							g.fillRect(0, 0, 240, uy2);
							g.fillTriangle(ux2, uy2, rx2, ry2, rx2,uy2);
						}
						g.fillRect(0, 0, ux2, 320);
						g.fillRect(rx2, 0, 240-rx2, 320);
						g.fillRect(0, ly2, 240, 320-ly2);
						g.fillTriangle(ux2, uy2, lx2, ly2, ux2,ly2);
						g.fillTriangle(lx2, ly2, rx2, ry2, rx2,ly2);
					}
				}else{
					if(lx2>rx2){
						if(uy2>ry2){
							g.fillRect(0, uy2, 240, 320-uy2);
							g.fillTriangle(ux2, uy2, rx2, ry2, rx2,uy2);
						}else{
							g.fillRect(0, ry2, 240, 320-ry2);
							g.fillTriangle(ux2, uy2, rx2, ry2, ux2,ry2);
						}
						g.fillRect(0, 0, 240, ly2);
						g.fillRect(0, 0, rx2, 320);
						g.fillRect(ux2, 0, 240-ux2, 320);
						g.fillTriangle(ux2, uy2, lx2, ly2, ux2,ly2);
						g.fillTriangle(lx2, ly2, rx2, ry2, rx2,ly2);
					}else{
						if(uy2>ly2){
							g.fillRect(0, 0, 240, ly2);
							g.fillTriangle(ux2, uy2, lx2, ly2, ux2,ly2);
						}else{
							g.fillRect(0, 0, 240, uy2);
							g.fillTriangle(ux2, uy2, lx2, ly2, lx2,uy2);
						}
						g.fillRect(0, 0, lx2, 320);
						g.fillRect(0, ry2, 240, 320-ry2);
						g.fillRect(ux2, 0, 240-ux2, 320);
						g.fillTriangle(lx2, ly2, rx2, ry2, lx2,ry2);
						g.fillTriangle(ux2, uy2, rx2, ry2, ux2,ry2);
					}
				}

			}

		} 

		break;
		case 12:
			// Blinds every 20 pixels, each wipeX wide; 240 / wipeStep strips are always enough to
			// cross the screen.
			for(int i=0;i<240/wipeStep;i++){
				g.fillRect((i*20), 0, wipeX,320);
			}
			break;
		case 13:
			for(int i=0;i<240/wipeStep;i++){
				g.fillRect((i*20)+wipeX, 0, 20-wipeX,320);
			}
			break;
		case 14:
			for(int i=0;i<320/wipeStep;i++){
				g.fillRect(0, (i*20), 240, wipeY);
			}
			break;
		case 15:
			for(int i=0;i<320/wipeStep;i++){
				g.fillRect(0,(i*20)+wipeY, 240, 20-wipeY);
			}
			break;
		case 16:
		case 21:
			// Tapered blinds: strip i is narrowed by i pixels, so the strips open unevenly from
			// left to right.
			for(int i=0;i<12;i++){
				g.fillRect(i*20, 0, wipeX-i, 320);
			}
			break;
		case 17:
		case 22:
			for(int i=0;i<12;i++){
				g.fillRect((i*20)+wipeX, 0, 20-wipeX+i,320);
			}
			break;
		case 18:
		case 23:
			for(int i=0;i<16;i++){

				g.fillRect(0, i*20, 240, wipeY-i);

			}
			break;
		case 19:
		case 24:
			for(int i=0;i<16;i++){
				g.fillRect(0, (i*20)+wipeY, 240, 20-wipeY+i);

			}
			break;
		case 20:
		case 25:
			// Checkerboard of 20-pixel cells, each shrinking from its corner by wipeX and wipeY
			// and further by its column and row index.
			for(int i=0;i<24;i++){
				for(int j=0;j<32;j++){
					g.fillRect((i*20)+wipeX, (j*20)+wipeY, 20-wipeX-i, 20-wipeY-j);				
				}
			}
			break;
		case 50:
			break;
		}
	}
	/**
	 * Opens the shop: loads its sprites, caches the first 190 animation frame counts and resets
	 * the cursor. Rows are rounded up, so nine items give 9 / 4 + 1 = 3 rows.
	 */
	private static void initShop(){
		CharacterData.loadShopSprites();
		shopSprite = Catalog.sprites[2];
		shopFrameIndices = new byte [190];
		shopFrameCounts = new byte [190];
		for (int i=0;i< shopFrameCounts.length;i++) {
			shopFrameCounts[i]=(byte) shopSprite.getFrameCount(i);
		}
		shopState=0x01;
		shopItemCount = GameData.shopItems.length;
		shopCursor = 0;
		shopRowCount = 0;
		shopScrollRow = 0;
		// number of 4-element chunks, rounded up
		if (shopItemCount % 4 == 0) 
		{
			shopRowCount = shopItemCount / 4;
		}
		else 
		{
			shopRowCount = (shopItemCount / 4) + 1;
		}

	}


    /**
     * Applies a bought item at once: healing kinds 0, 1, 16 and 17 act on the active hero (scope
     * 0) or every filled party slot (scope 1), using both effect pairs as in battle; other kinds
     * do nothing here.
     */
    private static void applyShopItem() {
        int itemId = GameData.shopItems[shopCursor][0];
        switch (GameData.itemTable[itemId][3]) {
            case 0:
            case 1:
            case 16:
            case 17:
                switch (GameData.itemTable[itemId][7]) {
                    case 0:
                        switch (GameData.itemTable[itemId][3]) {
                            case 0:
                                healHp(activeIndex, GameData.itemTable[itemId][4]);
                                break;
                            case 1:
                                healMp(activeIndex, GameData.itemTable[itemId][4]);
                                break;
                            case 16:
                                healHpPercent(activeIndex, GameData.itemTable[itemId][4]);
                                break;
                            case 17:
                                healMpPercent(activeIndex, GameData.itemTable[itemId][4]);
                                break;
                        }
                        switch (GameData.itemTable[itemId][5]) {
                            case 0:
                                healHp(activeIndex, GameData.itemTable[itemId][6]);
                                break;
                            case 1:
                                healMp(activeIndex, GameData.itemTable[itemId][6]);
                                break;
                            case 16:
                                healHpPercent(activeIndex, GameData.itemTable[itemId][6]);
                                break;
                            case 17:
                                healMpPercent(activeIndex, GameData.itemTable[itemId][6]);
                                break;
                        }
                        break;
                    case 1:
                        switch (GameData.itemTable[itemId][3]) {
                            case 0:
                                for (int index = 0; index < heroes.length; index++) {
                                    if (heroes[index] != null) {
                                        healHp(index, GameData.itemTable[itemId][4]);
                                    }

                                }
                                break;
                            case 1:
                                for (int index = 0; index < CharacterData.heroes.length; index++) {
                                    if (heroes[index] != null) {
                                        healMp(index, GameData.itemTable[itemId][4]);
                                    }
                                }
                                break;
                            case 16:
                                for (int index = 0; index < CharacterData.heroes.length; index++) {
                                    if (heroes[index] != null) {
                                        healHpPercent(index, GameData.itemTable[itemId][4]);
                                    }
                                }
                                break;
                            case 17:
                                for (int index = 0; index < CharacterData.heroes.length; index++) {
                                    if (heroes[index] != null) {
                                        healMpPercent(index, GameData.itemTable[itemId][4]);
                                    }
                                }
                                break;
                        }
                        switch (GameData.itemTable[itemId][5]) {
                            case 0:
                                for (int index = 0; index < CharacterData.heroes.length; index++) {
                                    if (heroes[index] != null) {
                                        healHp(index, GameData.itemTable[itemId][6]);
                                    }
                                }
                                break;
                            case 1:
                                for (int index = 0; index < CharacterData.heroes.length; index++) {
                                    if (heroes[index] != null) {
                                        healMp(index, GameData.itemTable[itemId][6]);
                                    }
                                }
                                break;
                            case 16:
                                for (int index = 0; index < CharacterData.heroes.length; index++) {
                                    if (heroes[index] != null) {
                                        healHpPercent(index, GameData.itemTable[itemId][6]);
                                    }
                                }
                                break;
                            case 17:
                                for (int index = 0; index < CharacterData.heroes.length; index++) {
                                    if (heroes[index] != null) {
                                        healMpPercent(index, GameData.itemTable[itemId][6]);
                                    }

                                }
                                break;
                        }
                        break;
                }
        }

    }


    /**
     * Drives the kill-all effect: on tick 70 every enemy loses all remaining HP, shown as a
     * floating number, and once the effect animation finishes the counter resets and the turn
     * closes through state 12, after which the defeated enemies are settled.
     */
    private static void updateKillAll() {
        tickCounter++;
        // after 70 ticks, flush each enemy's pending value as floating text
        if (tickCounter == 70) {
            for (int index = 0; index < enemies.length; index++) {
                if (enemies[index] == null)
                    continue;

                addFloatText(new Integer(enemies[index].stats[1]),
                        new Integer(0),
                        new Integer(enemyPositions[index * 2] - 60),
                        new Integer(enemyPositions[index * 2 + 1] - 30));
                enemies[index].stats[1] = 0;
            }

        }

        if (BitUtil.skillEffect.isFinished()) {
            tickCounter = 0;
            applyState((byte) 12);
        }

    }

    /**
     * Draws one frame for the current battleState: background, then units, effects, menus and HUD
     * layered per state, then the shop hint and floating numbers on top. Several drawing steps
     * also advance hudSprite frame counters, so those animations run at the paint rate.
     */
    public static void paint(Graphics graphics) {
        try {
            Graphics g = graphics;
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);

            if ((battleFlags & 4) != 0) {
                g.setColor(16777215);
                g.drawRect(120, 20, 100, 5);
            }

            // Anchor 20 is Graphics.TOP | LEFT.
            g.drawImage(battleBackground, 0, 0, 20);

            int digitW;
            int tens;
            int ones;
            switch (battleState) {
                case 1:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawHud(graphics);
                    break;
                case 2:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawCommandMenu(graphics);

                    drawHud(graphics);
                    break;
                case 3:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawEnemyMarker(g, targetEnemy);
                    frameIndices[9]++;
                    if (frameIndices[9] >= frameCounts[9])
                        frameIndices[9] = 0;

                    drawHud(graphics);
                    break;
                case 4:
                    // Action states paint a black backdrop over the background so only the staged
                    // units show.
                    drawBackdrop(graphics);

                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawHud(graphics);
                    break;
                case 5:
                    // Enemies first, then the effect, then heroes, so a hero-side effect sits
                    // between the two.
                    drawBackdrop(graphics);

                    drawEnemies(graphics);

                    drawHeroActionEffects(graphics);

                    drawHeroes(graphics);

                    drawHud(graphics);
                    break;
                case 6:
                    drawBackdrop(graphics);

                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawHud(graphics);
                    break;
                case 7:
                    drawBackdrop(graphics);

                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawHud(graphics);
                    break;
                case 8:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawHeroMarker(g, targetHero);
                    frameIndices[9]++;
                    if (frameIndices[9] >= frameCounts[9])
                        frameIndices[9] = 0;

                    drawHud(graphics);
                    break;
                case 9:
                    drawBackdrop(graphics);

                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawHud(graphics);
                    break;
                case 10:
                    drawBackdrop(graphics);

                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawEnemyActionEffects(graphics);

                    drawHud(graphics);
                    break;
                case 11:
                    drawBackdrop(graphics);

                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawHud(graphics);
                    break;
                case 12:
                    drawBackdrop(graphics);

                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawHud(graphics);
                    break;
                case 13:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawHud(graphics);

                    // The victory banner plays once and holds its last frame.
                    hudSprite.setPosition(120, 140);
                    hudSprite.setAnimation(16);
                    hudSprite.setFrame(frameIndices[16]);
                    hudSprite.paint(g);
                    frameIndices[16]++;
                    if (frameIndices[16] >= frameCounts[16])
                        frameIndices[16] = (byte) (frameCounts[16] - 1);
                    break;
                case 14:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawHud(graphics);
                    break;
                case 15:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawHud(graphics);
                    break;
                case 16:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    if (escapeFailed)
                        g.drawString("逃跑失败", 105, 160 - (escapeFailTimer << 1), 0);

                    drawHud(graphics);
                    break;
                case 17:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawHud(graphics);

                    drawSkillMenu(graphics);
                    break;
                case 18:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawHud(graphics);

                    menuSprite.setPosition(45, 44);
                    menuSprite.setAnimation(6);
                    menuSprite.paint(g);
                    menuSprite.setPosition(45, 44);
                    menuSprite.setAnimation(1);
                    menuSprite.paint(g);
                    menuSprite.setPosition(45, 44);
                    menuSprite.setAnimation(0);
                    menuSprite.paint(g);
                    menuSprite.setPosition(45, 44);
                    menuSprite.setAnimation(7);
                    menuSprite.paint(g);

                    switch (itemCursorRow) {
                        case 0:
                            menuSprite.setPosition(45, 44);
                            menuSprite.setAnimation(2);
                            menuSprite.paint(g);
                            break;
                        case 1:
                            menuSprite.setPosition(45, 44);
                            menuSprite.setAnimation(3);
                            menuSprite.paint(g);
                            break;
                        case 2:
                            menuSprite.setPosition(45, 44);
                            menuSprite.setAnimation(4);
                            menuSprite.paint(g);
                            break;
                    }

                    // Item names use anchor 36 (BOTTOM | LEFT); fewer than three items draw only
                    // the rows that exist.
                    g.setColor(16777131);

                    if (itemIds.length == 1) {
                        g.drawString(GameData.itemTexts[itemIds[itemListOffset]][0], 67, 110, 36);
                    } else if (itemIds.length == 2) {
                        g.drawString(GameData.itemTexts[itemIds[itemListOffset]][0], 67, 110, 36);
                        g.drawString(GameData.itemTexts[itemIds[itemListOffset + 1]][0], 67, 140, 36);
                    } else {
                        g.drawString(GameData.itemTexts[itemIds[itemListOffset]][0], 67, 110, 36);
                        g.drawString(GameData.itemTexts[itemIds[itemListOffset + 1]][0], 67, 140, 36);
                        g.drawString(GameData.itemTexts[itemIds[itemListOffset + 2]][0], 67, 170, 36);
                    }
                    VisualEffects.drawTitleMarquee(g, VisualEffects.stripBrackets(GameData.itemTexts[itemIds[itemSlot]][1]), 71, 182, 109, 28);

                    if (itemIds.length != 1) {
                        // Scroll thumb at 93 + 52 * slot / (count - 1): with five items slot 0
                        // sits at 93 and slot 4 at 145. A single item has no thumb, which also
                        // keeps the divisor above zero.
                        menuSprite.setPosition(182, 93 + 52 * itemSlot / (itemIds.length - 1));
                        menuSprite.setAnimation(5);
                        menuSprite.paint(g);
                    }

                    // two-digit number drawn from a strip of ten digit glyphs
                    short owned = GameData.itemTable[itemIds[itemSlot]][1];
                    digitW = goodsCountImage.getWidth() / 10;
                    int digitH = goodsCountImage.getHeight();

                    // Owned 37 gives tens 3 and ones 7, each cut from the strip at digit * glyph
                    // width; only two digits are drawn.
                    tens = owned / 10;
                    ones = owned - tens * 10;

                    g.drawRegion(goodsCountImage, tens * digitW, 0, digitW, digitH, 0, 165, 211, 20);
                    g.drawRegion(goodsCountImage, ones * digitW, 0, digitW, digitH, 0, digitW + 165, 211, 20);
                    break;
                case 23:
                    graphics.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(16777215);
                    // Anchors 33, 36 and 40 are BOTTOM with HCENTER, LEFT and RIGHT.
                    g.drawString("战斗失败", 120, 200, 33);
                    g.drawString("回主菜单", 0, 320, 36);
                    g.drawString("原地复活", 240, 320, 40);
                    break;
                case 24:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawHud(graphics);
                    break;
                case 26:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    paintTransition(graphics);

                    drawHud(graphics);
                    break;
                case 27:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    paintTransition(graphics);

                    drawHud(graphics);
                    break;
                case 28:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    paintTransition(graphics);

                    drawHud(graphics);
                    break;
                case 29:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    paintTransition(graphics);

                    drawHud(graphics);
                    break;
                case 40:
                    paintTransition(graphics);

                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawHud(graphics);
                    break;
                case 41:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawHud(graphics);

                    graphics.setFont(GameFont.font);

                    hudSprite.setAnimation(28);

                    // The box alternates between two frames on each paint.
                    if (++rewardBoxFrame > 1)
                        rewardBoxFrame = 0;

                    hudSprite.setFrame(rewardBoxFrame);
                    hudSprite.setPosition(120, 160);
                    hudSprite.paint(g);

                    if (infoStrings.size() > 0) {
                        String s1 = (String) infoStrings.elementAt(0);
                        String s2 = (String) infoStrings.elementAt(1);
                        String s3 = (String) infoStrings.elementAt(2);

                        // The three strings are centred as one line, counting every character as
                        // GameFont.charWidth wide, and drawn side by side in three colours.
                        int x = (240 - GameFont.charWidth * (s1.length() + s2.length() + s3.length())) / 2;
                        g.setColor(16711680);
                        g.drawString(s1, x, 150, 0);
                        g.setColor(16298247);

                        g.drawString(s2, x + GameFont.charWidth * s1.length(), 150, 0);
                        g.setColor(255);

                        g.drawString(s3, x + GameFont.charWidth * (s1.length() + s2.length()), 150, 0);
                    }
                    break;
                case 50:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawHeroMarker(g, actionTarget);
                    frameIndices[9]++;
                    if (frameIndices[9] >= frameCounts[9])
                        frameIndices[9] = 0;

                    drawHud(graphics);
                    break;
                case 51:
                    drawBackdrop(graphics);

                    drawEnemies(graphics);

                    drawHeroActionEffects(graphics);

                    drawHeroes(graphics);

                    drawHud(graphics);
                    break;
                case 53:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawEnemyMarker(g, healedEnemy);
                    frameIndices[9]++;
                    if (frameIndices[9] >= frameCounts[9])
                        frameIndices[9] = 0;

                    drawHud(graphics);
                    break;
                case 54:
                    drawBackdrop(graphics);

                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawEnemyActionEffects(graphics);

                    drawHud(graphics);
                    break;
                case 55:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawHud(graphics);


                    // One death effect per logged x, y pair, all on the same frame, advanced once
                    // per paint.
                    for (int index = 0; index < deadEnemyLog.size() >> 1; index++) {
                        int x = (Integer) deadEnemyLog.elementAt(index * 2);
                        int y = (Integer) deadEnemyLog.elementAt(index * 2 + 1);
                        effectSprite.setPosition(x, y);
                        effectSprite.paint(g);
                    }

                    effectSprite.nextFrame();
                    break;
                case 56:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawCommandMenu(graphics);

                    drawHud(graphics);

                    switch (shopState) {
                        case 1:
                            shopSprite.setPosition(0, 0);
                            shopSprite.setAnimation(75);
                            shopSprite.paint(g);

                            System.out.println(shopCursor);
                            // The price is refreshed here on each paint, and update later charges
                            // it.
                            itemCost = GameData.shopItems[shopCursor][1];
                            byte itemId = GameData.shopItems[shopCursor][0];

                            String itemName = GameData.itemTexts[itemId][0];
                            String itemDesc = VisualEffects.stripBrackets(GameData.itemTexts[itemId][1]);

                            // The clip keeps the grid to its three visible rows of 42 pixels;
                            // cells sit at 29 + column * 42, 95 + (row + shopScrollRow) * 42, so
                            // item 13 at scroll -1 lands at (71, 179).
                            g.setClip(23, 87, 167, 126);

                            for (int slot = 0; slot < GameData.shopItems.length; slot++) {
                                itemId = GameData.shopItems[slot][0];
                                short iconId = GameData.itemTable[itemId][8];
                                shopSprite.setPosition(29 + slot % 4 * 42, 95 + slot / 4 * 42 + shopScrollRow * 42);
                                shopSprite.setAnimation(iconId);
                                shopSprite.paint(g);
                            }

                            shopSprite.setPosition(29 + shopCursor % 4 * 42, 95 + shopCursor / 4 * 42 + shopScrollRow * 42);
                            shopSprite.setAnimation(81);
                            shopSprite.setFrame(shopFrameIndices[81]);
                            shopSprite.paint(g);
                            shopFrameIndices[81]++;
                            if (shopFrameIndices[81] >= shopFrameCounts[81])
                                shopFrameIndices[81] = 0;

                            g.setClip(0, 0, 240, 320);

                            // Side thumb: moves 88 / (rows - 1) pixels per row, or a fixed 88 per
                            // row when there is at most one row.
                            if (shopRowCount <= 1) {
                                shopSprite.setAnimation(91);
                                shopSprite.setPosition(194, 105 + shopCursor / 4 * 88);
                                shopSprite.paint(g);
                            } else {
                                shopSprite.setAnimation(91);
                                shopSprite.setPosition(194, 105 + shopCursor / 4 * (88 / (shopRowCount - 1)));
                                shopSprite.paint(g);
                            }

                            g.setColor(16777215);
                            g.drawString(itemName + "($:" + itemCost + ")", 121, 240, 33);
                            VisualEffects.drawMarquee(g, itemDesc, 47, 244, 147, 28);
                            break;
                        case 2:
                            shopSprite.setAnimation(161);
                            shopSprite.setPosition(17, 85);
                            shopSprite.paint(g);
                            g.setColor(16711680);
                            VisualEffects.drawShadowText(resultText, g, GameFont.font);
                            break;
                    }
                    break;
                case 57:
                    drawBackdrop(graphics);

                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawHud(graphics);

                    BitUtil.skillEffect.paint(graphics);
                    BitUtil.skillEffect.nextFrame();
                    break;
                case 58:
                    graphics.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(16777215);
                    VisualEffects.drawShadowText(tipTexts[0], g, GameFont.font);
                    g.drawString("继续", 0, 320, 36);
                    break;
                case 59:
                    drawHeroes(graphics);

                    drawEnemies(graphics);

                    drawHud(graphics);

                    drawSkillMenu(graphics);

                    graphics.setColor(0);
                    g.fillRect(60, 145, 120, 30);
                    g.setColor(16711680);
                    g.drawLine(60, 145, 60, 175);
                    g.drawLine(60, 145, 180, 145);
                    g.drawLine(180, 145, 180, 175);
                    g.drawLine(60, 175, 180, 175);
                    g.drawString(message, 120, 169, 33);
                    break;
            }

            // The shop hint is drawn in yellow at four one-pixel offsets, then in red on top,
            // which gives an outline; anchor 24 is TOP | RIGHT.
            if (battleState != 58) {
                // outlined shop hint in the top-right corner
                graphics.setColor(16776960);
                graphics.drawString("#：商城", 239, 0, 24);
                graphics.drawString("#：商城", 241, 0, 24);
                graphics.drawString("#：商城", 240, -1, 24);
                graphics.drawString("#：商城", 240, 1, 24);

                graphics.setColor(16711680);
                graphics.drawString("#：商城", 240, 0, 24);
            }

            // Floating numbers are drawn last, above everything, and age on each paint.
            drawDamageNumbers(graphics);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }


	/**
	 * Draws the party panel: the frame for the acting slot, each hero's portrait, HP and MP bars
	 * and values, and the active hero's rage gauge.
	 */
	private static void drawHud(Graphics graphics) {
		switch (activeIndex) {
		case 0:
			hudSprite.setPosition(0, 196);
			hudSprite.setAnimation(13);
			hudSprite.paint(graphics);
			break;
		case 1:
			hudSprite.setPosition(0, 196);
			hudSprite.setAnimation(12);
			hudSprite.paint(graphics);
			break;
		case 2:
			hudSprite.setPosition(0, 196);
			hudSprite.setAnimation(11);
			hudSprite.paint(graphics);
			break;
		}
		hudSprite.setPosition(0, 196);
		hudSprite.setAnimation(6);
		hudSprite.paint(graphics);
		for (int index = 0; index < heroes.length; index++) {
			if (heroes[index] != null) {
				if (partyIds[index] != -1)
					graphics.drawImage(hudImages[partyIds[index]], 27 + index
							* 78, 245, 0);
				// Bar widths are 57 pixels scaled by current over maximum, so 350 of 700 HP gives
				// 28; the clip cuts the full bar sprite to that width.
				int hpBarWidth = 57 * heroes[index].stats[1]
						/ heroes[index].stats[2];
				int mpBarWidth = 57 * heroes[index].stats[11]
						/ heroes[index].stats[12];
				graphics.setClip(20 + index * 74, 286, hpBarWidth, 12);
				hudSprite.setPosition(20 + index * 74, 286);
				hudSprite.setAnimation(15);
				hudSprite.paint(graphics);
				graphics.setClip(20 + index * 74, 299, mpBarWidth, 12);
				hudSprite.setPosition(20 + index * 74, 299);
				hudSprite.setAnimation(14);
				hudSprite.paint(graphics);
				graphics.setClip(0, 0, 240, 320);
				hudSprite.setPosition(17 + index * 73, 286);
				hudSprite.setAnimation(10);
				hudSprite.paint(graphics);
				hudSprite.setPosition(17 + index * 73, 299);
				hudSprite.setAnimation(10);
				hudSprite.paint(graphics);
				// Current/max values are drawn digit by digit, right to left
				int digitWidth = digitsImage.getWidth() / 11;
				int digitHeight = digitsImage.getHeight();
				int hp;
				int hpLength = String.valueOf(hp = heroes[index].stats[1])
						.length();
				// 735 splits into ones 5, tens 3, hundreds 7 and thousands 0, and its length 3
				// draws the first three at x 45, 45 - w and 45 - 2w plus the slot offset. Glyph
				// 10, the separator, goes at x 50.
				int hpThousands = hp / 1000;
				int hpHundreds = (hp - hpThousands * 1000) / 100;
				int hpTens = (hp - hpThousands * 1000 - hpHundreds * 100) / 10;
				int[] hpDigits = {hp - hpThousands * 1000 - hpHundreds * 100 - hpTens * 10,hpTens, hpHundreds, hpThousands};
				for (int i = 0; i < hpLength; i++)
					graphics.drawRegion(digitsImage, hpDigits[i] * digitWidth, 0, digitWidth, digitHeight, 0,
							45 - digitWidth * i + index * 74, 289, 0);
				graphics.drawRegion(digitsImage, digitWidth * 10, 0, digitWidth, digitHeight, 0, 50
						+ index * 74, 289, 0);
				int maxHp;
				int maxHpLength = String.valueOf(maxHp = heroes[index].stats[2])
						.length();
				int maxHpThousands = maxHp / 1000;
				int maxHpHundreds = (maxHp - maxHpThousands * 1000) / 100;
				int maxHpTens = (maxHp - maxHpThousands * 1000 - maxHpHundreds * 100) / 10;
				int[] maxHpDigits = {maxHp - maxHpThousands * 1000 - maxHpHundreds * 100 - maxHpTens * 10,maxHpTens,maxHpHundreds,maxHpThousands};
				for (int j = 0; j < maxHpLength; j++)
					graphics.drawRegion(digitsImage, maxHpDigits[j] * digitWidth, 0, digitWidth, digitHeight,
							0, 70 - digitWidth * j + index * 74, 289, 0);
				int mp;
				int mpLength = String.valueOf(mp = heroes[index].stats[11])
						.length();
				int mpThousands = mp / 1000;
				int mpHundreds = (mp - mpThousands * 1000) / 100;
				int mpTens = (mp - mpThousands * 1000 - mpHundreds * 100) / 10;
				int[] mpDigits = {mp - mpThousands * 1000 - mpHundreds * 100 - mpTens * 10,mpTens,mpHundreds,mpThousands};
				for (int k = 0; k < mpLength; k++)
					graphics.drawRegion(digitsImage, mpDigits[k] * digitWidth, 0, digitWidth, digitHeight,
							0, 45 - digitWidth * k + index * 74, 302, 0);
				graphics.drawRegion(digitsImage, digitWidth * 10, 0, digitWidth, digitHeight, 0, 50
						+ index * 74, 302, 0);
				int maxMp;
				int maxMpLength = String.valueOf(maxMp = heroes[index].stats[12])
						.length();
				int maxMpThousands = maxMp / 1000;
				int maxMpHundreds = (maxMp - maxMpThousands * 1000) / 100;
				int maxMpTens = (maxMp - maxMpThousands * 1000 - maxMpHundreds * 100) / 10;
				int[] maxMpDigits = {maxMp - maxMpThousands * 1000 - maxMpHundreds * 100 - maxMpTens * 10,maxMpTens,maxMpHundreds,maxMpThousands};
				for (int l = 0; l < maxMpLength; l++)
					graphics.drawRegion(digitsImage, maxMpDigits[l] * digitWidth, 0, digitWidth, digitHeight,
							0, 70 - digitWidth * l + index * 74, 302, 0);
			}
		}
		hudSprite.setPosition(5, 196);
		hudSprite.setAnimation(7);
		hudSprite.paint(graphics);
		hudSprite.setPosition(0, 196);
		hudSprite.setAnimation(4);
		hudSprite.paint(graphics);
		// At full rage two extra animations play above the panel.
		if (heroes[activeIndex] != null && heroes[activeIndex].stats[13] == 100) {
			hudSprite.setPosition(80, 11);
			hudSprite.setAnimation(0);
			hudSprite.setFrame(frameIndices[0]);
			hudSprite.paint(graphics);
			frameIndices[0]++;
			if (frameIndices[0] >= frameCounts[0])
				frameIndices[0] = 0;
		}
		hudSprite.setPosition(0, 0);
		hudSprite.setAnimation(2);
		hudSprite.paint(graphics);
		int barWidth = 0;
		// Rage bar: 81 pixels at 100 rage, so 50 rage shows 40.
		if (heroes[activeIndex] != null)
			barWidth = 81 * heroes[activeIndex].stats[13] / 100;
		graphics.setClip(65, 28, barWidth, 11);
		hudSprite.setPosition(0, 0);
		hudSprite.setAnimation(3);
		hudSprite.paint(graphics);
		graphics.setClip(0, 0, 240, 320);
		if (heroes[activeIndex] != null) {
			if (heroes[activeIndex].stats[13] == 100) {
				hudSprite.setPosition(25, 21);
				hudSprite.setAnimation(8);
				hudSprite.setFrame(frameIndices[8]);
				hudSprite.paint(graphics);
				frameIndices[8]++;
				if (frameIndices[8] >= frameCounts[8])
					frameIndices[8] = 0;
				return;
			}
			hudSprite.setPosition(25, 21);
			hudSprite.setAnimation(8);
			hudSprite.setFrame(1);
			hudSprite.paint(graphics);
		}
	}

	/**
	 * Fills the screen black, covering the battle background.
	 */
	private static void drawBackdrop(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
	}

	/**
	 * Skill menu: frame layers, the highlight for cursorRow, up to three names from listOffset,
	 * the selected skill's description box and a scroll thumb placed like the item one.
	 */
	private static void drawSkillMenu(Graphics graphics) {
		menuSprite.setPosition(45, 44);
		menuSprite.setAnimation(6);
		menuSprite.paint(graphics);
		menuSprite.setPosition(45, 44);
		menuSprite.setAnimation(1);
		menuSprite.paint(graphics);
		menuSprite.setPosition(45, 44);
		menuSprite.setAnimation(9);
		menuSprite.paint(graphics);
		menuSprite.setPosition(45, 44);
		menuSprite.setAnimation(8);
		menuSprite.paint(graphics);
		switch (cursorRow) {
		case 0:
			menuSprite.setPosition(45, 44);
			menuSprite.setAnimation(2);
			menuSprite.paint(graphics);
			break;
		case 1:
			menuSprite.setPosition(45, 44);
			menuSprite.setAnimation(3);
			menuSprite.paint(graphics);
			break;
		case 2:
			menuSprite.setPosition(45, 44);
			menuSprite.setAnimation(4);
			menuSprite.paint(graphics);
			break;
		}
		graphics.setColor(16777131);
		graphics.setFont(GameFont.font);
		if (skillIds[activeIndex].length == 1) {
			graphics.drawString(GameData.skillTexts[skillIds[activeIndex][listOffset]][0],
					67, 110, 36);
		} else if (skillIds[activeIndex].length == 2) {
			graphics.drawString(GameData.skillTexts[skillIds[activeIndex][listOffset]][0],
					67, 110, 36);
			graphics.drawString(
					GameData.skillTexts[skillIds[activeIndex][listOffset + 1]][0], 67,
					140, 36);
		} else if (skillIds[activeIndex].length > 2) {
			graphics.drawString(GameData.skillTexts[skillIds[activeIndex][listOffset]][0],
					67, 110, 36);
			graphics.drawString(
					GameData.skillTexts[skillIds[activeIndex][listOffset + 1]][0], 67,
					140, 36);
			graphics.drawString(
					GameData.skillTexts[skillIds[activeIndex][listOffset + 2]][0], 67,
					170, 36);
		}
		if (skillIds[activeIndex].length != 0)
			VisualEffects.drawTextBox(graphics, VisualEffects
					.stripBrackets(GameData.skillTexts[skillIds[activeIndex][skillSlot]][1]),
					71, 182, 109, 33);
		if (skillIds[activeIndex].length != 1) {
			menuSprite.setPosition(182, 93 + 52 * skillSlot
					/ (skillIds[activeIndex].length - 1));
			menuSprite.setAnimation(5);
			menuSprite.paint(graphics);
		}
	}

	/**
	 * Marker above an enemy slot's home position, using the shared frame counter of animation 9
	 * that the caller advances.
	 */
	private static void drawEnemyMarker(Graphics graphics, int slot) {
		hudSprite.setPosition(enemyPositions[slot * 2] - 5,
				enemyPositions[slot * 2 + 1] - 70);
		hudSprite.setAnimation(9);
		hudSprite.setFrame(frameIndices[9]);
		hudSprite.paint(graphics);
	}

	/**
	 * Marker above a hero slot's home position, with the same shared frame counter.
	 */
	private static void drawHeroMarker(Graphics graphics, int slot) {
		hudSprite.setPosition(heroPositions[slot << 1] - 10,
				heroPositions[(slot << 1) + 1] - 82);
		hudSprite.setAnimation(9);
		hudSprite.setFrame(frameIndices[9]);
		hudSprite.paint(graphics);
	}

	/**
	 * Command menu over the acting hero: animation 36 in test mode or while blocked, 1 otherwise;
	 * it plays once and then holds its last frame.
	 */
	private static void drawCommandMenu(Graphics graphics) {
		drawHeroMarker(graphics, activeIndex);
		int menuAnim;
		if (Hero.testMode || blocked)
			menuAnim = 36;
		else
			menuAnim = 1;
		frameIndices[menuAnim]++;
		if (frameIndices[menuAnim] >= frameCounts[menuAnim])
			frameIndices[menuAnim] = (byte) (frameCounts[menuAnim] - 1);
		hudSprite.setPosition(35, 52);
		hudSprite.setAnimation(menuAnim);
		hudSprite.setFrame(frameIndices[menuAnim]);
		hudSprite.paint(graphics);
	}

	/**
	 * Enemy attack overlays: the combo icon and, after a miss, the miss animation near hero slot
	 * 1; enemy skills paint and advance the shared effect.
	 */
	private static void drawEnemyActionEffects(Graphics graphics) {
		switch (enemyActionKind) {
		case 1:
			if (comboCount != 0) {
				int icon = comboCount + 16;
				hudSprite.setPosition(180, 110);
				hudSprite.setAnimation(icon);
				hudSprite.paint(graphics);
			}
			if (!attackHit) {
				hudSprite.setPosition(175, 154);
				hudSprite.setAnimation(27);
				hudSprite.setFrame(frameIndices[27]);
				hudSprite.paint(graphics);
				frameIndices[27]++;
				if (frameIndices[27] >= frameCounts[27])
					frameIndices[27] = 0;
			}
			break;
		case 2:
			BitUtil.skillEffect.paint(graphics);
			BitUtil.skillEffect.nextFrame();
			break;
		}
	}

	/**
	 * Hero action overlays: combo and miss for attacks; for support skills the effect sits on
	 * actionTarget, or on hero slot 1 for party scope, and for offensive skills on enemy slot 1.
	 * Party items paint the effect once per hero, and the effect advances one frame per paint.
	 */
	private static void drawHeroActionEffects(Graphics graphics) {
		switch (actionKind) {
		case 1:
			if (comboCount != 0) {
				int icon = comboCount + 16;
				hudSprite.setPosition(180, 110);
				hudSprite.setAnimation(icon);
				hudSprite.paint(graphics);
			}
			if (!attackHit) {
				hudSprite.setPosition(69, 101);
				hudSprite.setAnimation(27);
				hudSprite.setFrame(frameIndices[27]);
				hudSprite.paint(graphics);
				frameIndices[27]++;
				if (frameIndices[27] >= frameCounts[27])
					frameIndices[27] = 0;
			}
			break;
		case 7:
			break;

		case 2:
			int skillRow = 0;
			for (int m = 0; m < GameData.skillTable[partyIds[activeIndex]].length; m++)
				if (GameData.skillTable[partyIds[activeIndex]][m][0] == skillIds[activeIndex][skillSlot]) {
					skillRow = m;
					break;
				}
			BitUtil.skillEffect.setAnimation(BitUtil.effectAnimId);
			short skillType = GameData.skillTable[partyIds[activeIndex]][skillRow][1];
			short targetType = GameData.skillTable[partyIds[activeIndex]][skillRow][9];
			switch (skillType) {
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
				switch (targetType) {
				case 0:
					BitUtil.skillEffect.setPosition(heroPositions[actionTarget << 1],
							heroPositions[(actionTarget << 1) + 1]);
					BitUtil.skillEffect.paint(graphics);
					break;
				case 1:
					BitUtil.skillEffect.setPosition(heroPositions[2],
							heroPositions[3]);
					BitUtil.skillEffect.paint(graphics);
					break;
				}
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 14:
			case 19:
			case 20:
			case 21:
				switch (targetType) {
				case 0:
					BitUtil.skillEffect.setPosition(enemyPositions[2],
							enemyPositions[3]);
					BitUtil.skillEffect.paint(graphics);
					break;
				case 1:
					BitUtil.skillEffect.setPosition(enemyPositions[2],
							enemyPositions[3]);
					BitUtil.skillEffect.paint(graphics);
					break;
				}
				break;
			}
			BitUtil.skillEffect.nextFrame();
			return;
		case 3:
			BitUtil.skillEffect.setAnimation(BitUtil.effectAnimId);
			switch (GameData.itemTable[itemIds[itemSlot]][7]) {
			case 0:
				BitUtil.skillEffect.setPosition(heroPositions[actionTarget << 1],
						heroPositions[(actionTarget << 1) + 1]);
				BitUtil.skillEffect.paint(graphics);
				break;
			case 1:
				for (int slot = 0; slot < heroes.length; slot++)
					if (heroes[slot] != null) {
						BitUtil.skillEffect.setPosition(heroPositions[slot << 1],
								heroPositions[(slot << 1) + 1]);
						BitUtil.skillEffect.paint(graphics);
					}
				break;
			}
			BitUtil.skillEffect.nextFrame();
			return;
		case 6:
			return;
		}
	}

	/**
	 * Draws visible enemies and, unless the enemy is in an attack pose (1, 4, 5), an icon for each
	 * buff and ailment bit above it. The icon counters are shared, so two poisoned enemies step
	 * the poison icon twice per paint.
	 */
	private static void drawEnemies(Graphics graphics) {
		for (int index = 0; index < enemies.length; index++) {
			if (enemies[index] == null || !enemies[index].visible)
				continue;
			enemies[index].draw(graphics, enemies[index].posX,
					enemies[index].posY, 0);
			short kind;
			if ((kind = enemies[index].state[7]) == 1 || kind == 4 || kind == 5)
				continue;
			if ((enemies[index].buffFlags & 0x40) != 0) {
				hudSprite.setAnimation(31);
				frameIndices[31]++;
				if (frameIndices[31] >= frameCounts[31])
					frameIndices[31] = 0;
				hudSprite.setFrame(frameIndices[31]);
				hudSprite.setPosition(enemyPositions[index << 1],
						enemyPositions[(index << 1) + 1] - 60);
				hudSprite.paint(graphics);
			}
			if ((enemies[index].buffFlags & 0x80) != 0) {
				hudSprite.setAnimation(33);
				frameIndices[33]++;
				if (frameIndices[33] >= frameCounts[33])
					frameIndices[33] = 0;
				hudSprite.setFrame(frameIndices[33]);
				hudSprite.setPosition(enemyPositions[index << 1],
						enemyPositions[(index << 1) + 1] - 60);
				hudSprite.paint(graphics);
			}
			if ((enemies[index].buffFlags & 0x100) != 0) {
				hudSprite.setAnimation(34);
				frameIndices[34]++;
				if (frameIndices[34] >= frameCounts[34])
					frameIndices[34] = 0;
				hudSprite.setFrame(frameIndices[34]);
				hudSprite.setPosition(enemyPositions[index << 1],
						enemyPositions[(index << 1) + 1] - 60);
				hudSprite.paint(graphics);
			}
			if ((enemies[index].statusFlags & STATUS_POISONED) != 0) {
				hudSprite.setAnimation(32);
				frameIndices[32]++;
				if (frameIndices[32] >= frameCounts[32])
					frameIndices[32] = 0;
				hudSprite.setFrame(frameIndices[32]);
				hudSprite.setPosition(enemyPositions[index << 1],
						enemyPositions[(index << 1) + 1] - 60);
				hudSprite.paint(graphics);
			}
			if ((enemies[index].statusFlags & STATUS_BURNING) != 0) {
				hudSprite.setAnimation(29);
				frameIndices[29]++;
				if (frameIndices[29] >= frameCounts[29])
					frameIndices[29] = 0;
				hudSprite.setFrame(frameIndices[29]);
				hudSprite.setPosition(enemyPositions[index << 1],
						enemyPositions[(index << 1) + 1] - 60);
				hudSprite.paint(graphics);
			}
			if ((enemies[index].statusFlags & STATUS_FROZEN) != 0) {
				hudSprite.setAnimation(30);
				frameIndices[30]++;
				if (frameIndices[30] >= frameCounts[30])
					frameIndices[30] = 0;
				hudSprite.setFrame(frameIndices[30]);
				hudSprite.setPosition(enemyPositions[index << 1],
						enemyPositions[(index << 1) + 1] - 60);
				hudSprite.paint(graphics);
			}
			if ((enemies[index].statusFlags & 0x80) != 0) {
				hudSprite.setAnimation(35);
				frameIndices[35]++;
				if (frameIndices[35] >= frameCounts[35])
					frameIndices[35] = 0;
				hudSprite.setFrame(frameIndices[35]);
				hudSprite.setPosition(enemyPositions[index << 1],
						enemyPositions[(index << 1) + 1] - 60);
				hudSprite.paint(graphics);
			}
		}
	}

	/**
	 * Draws visible heroes and their buff and ailment icons 70 pixels above, skipped while the
	 * hero is fallen (11) or in an attack pose (13, 14, 15).
	 */
	private static void drawHeroes(Graphics graphics) {
		for (int index = 0; index < heroes.length; index++) {
			if (heroes[index] == null || !heroes[index].visible)
				continue;
			heroes[index].draw(graphics, heroes[index].posX,
					heroes[index].posY, 0);
			short kind;
			if ((kind = heroes[index].state[7]) == 11 || kind == 13 || kind == 14 || kind == 15)
				continue;
			if ((heroes[index].buffFlags & 0x40) != 0) {
				hudSprite.setAnimation(31);
				frameIndices[31]++;
				if (frameIndices[31] >= frameCounts[31])
					frameIndices[31] = 0;
				hudSprite.setFrame(frameIndices[31]);
				hudSprite.setPosition(heroPositions[index << 1],
						heroPositions[(index << 1) + 1] - 70);
				hudSprite.paint(graphics);
			}
			if ((heroes[index].buffFlags & 0x80) != 0) {
				hudSprite.setAnimation(33);
				frameIndices[33]++;
				if (frameIndices[33] >= frameCounts[33])
					frameIndices[33] = 0;
				hudSprite.setFrame(frameIndices[33]);
				hudSprite.setPosition(heroPositions[index << 1],
						heroPositions[(index << 1) + 1] - 70);
				hudSprite.paint(graphics);
			}
			if ((heroes[index].buffFlags & 0x100) != 0) {
				hudSprite.setAnimation(34);
				frameIndices[34]++;
				if (frameIndices[34] >= frameCounts[34])
					frameIndices[34] = 0;
				hudSprite.setFrame(frameIndices[34]);
				hudSprite.setPosition(heroPositions[index << 1],
						heroPositions[(index << 1) + 1] - 70);
				hudSprite.paint(graphics);
			}
			if ((heroes[index].statusFlags & STATUS_POISONED) != 0) {
				hudSprite.setAnimation(32);
				frameIndices[32]++;
				if (frameIndices[32] >= frameCounts[32])
					frameIndices[32] = 0;
				hudSprite.setFrame(frameIndices[32]);
				hudSprite.setPosition(heroPositions[index << 1],
						heroPositions[(index << 1) + 1] - 70);
				hudSprite.paint(graphics);
			}
			if ((heroes[index].statusFlags & STATUS_BURNING) != 0) {
				hudSprite.setAnimation(29);
				frameIndices[29]++;
				if (frameIndices[29] >= frameCounts[29])
					frameIndices[29] = 0;
				hudSprite.setFrame(frameIndices[29]);
				hudSprite.setPosition(heroPositions[index << 1],
						heroPositions[(index << 1) + 1] - 70);
				hudSprite.paint(graphics);
			}
			if ((heroes[index].statusFlags & STATUS_FROZEN) != 0) {
				hudSprite.setAnimation(30);
				frameIndices[30]++;
				if (frameIndices[30] >= frameCounts[30])
					frameIndices[30] = 0;
				hudSprite.setFrame(frameIndices[30]);
				hudSprite.setPosition(heroPositions[index << 1],
						heroPositions[(index << 1) + 1] - 70);
				hudSprite.paint(graphics);
			}
			if ((heroes[index].statusFlags & 0x80) != 0) {
				hudSprite.setAnimation(35);
				frameIndices[35]++;
				if (frameIndices[35] >= frameCounts[35])
					frameIndices[35] = 0;
				hudSprite.setFrame(frameIndices[35]);
				hudSprite.setPosition(heroPositions[index << 1],
						heroPositions[(index << 1) + 1] - 70);
				hudSprite.paint(graphics);
			}
		}
	}

	/**
	 * Releases the battle's sprites, images and rewards and puts heroes back on their feet: flags
	 * cleared, at least 1 HP, starting pose restored. Test mode is turned off at the first party
	 * member, whose stats come back from the battle-start copy. It then collects garbage and
	 * sleeps 200 ms.
	 */
	private static void releaseResources() {
		hudSprite.release();
		menuSprite.release();
		effectSprite.release();
		shopFrameCounts = null;
		shopFrameIndices = null;
		if (Catalog.sprites[1] != null)
			Catalog.sprites[1].release();
		if (Catalog.sprites[2] != null)
			Catalog.sprites[2].release();
		if (Catalog.sprites[4] != null)
			Catalog.sprites[4].release();
		if (Catalog.sprites[5] != null)
			Catalog.sprites[5].release();
		if (Catalog.sprites[6] != null)
			Catalog.sprites[6].release();
		if (Catalog.sprites[7] != null)
			Catalog.sprites[7].release();
		if (Catalog.sprites[11] != null)
			Catalog.sprites[11].release();
		if (Catalog.sprites[12] != null)
			Catalog.sprites[12].release();
		if (Catalog.sprites[16] != null)
			Catalog.sprites[16].release();
		battleBackground = null;
		digitsImage = null;
		goodsCountImage = null;
		for (int index = 0; index < 3; index++)
			hudImages[index] = null;
		damageDigitsImage = null;
		dropItems.removeAllElements();
		moneyGained = 0;
		expGained = 0;
		for (int index = 0; index < heroes.length; index++)
			if (heroes[index] != null) {
				heroes[index].buffFlags = 0;
				heroes[index].statusFlags = 0;
				heroes[index].heldItem = 0;
				if (heroes[index].stats[1] <= 0)
					heroes[index].stats[1] = 1;
				heroes[index].setAction(initialHeroStates[index]);
				if (Hero.testMode) {
					Hero.testMode = false;
					for (int j = 0; j < heroes[index].stats.length; j++)
						heroes[index].stats[j] = baseHeroStats[index][j];
				}
			}
		System.gc();
		try {
			Thread.sleep(200L);
		} catch (InterruptedException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Leaves the battle for game state 8: releases resources, copies each remaining enemy's
	 * starting stats back into the shared catalog object, clears the battle flag and frame count,
	 * then drops the stat copies, which the next initBattle rebuilds.
	 */
	public static void restoreState() {
		try {
			autoMode = false;
			releaseResources();
			for (int index = 0; index < enemies.length; index++)
				if (enemies[index] != null)
					for (int j = 0; j < enemies[index].stats.length; j++)
						enemies[index].stats[j] = baseEnemyStats[index][j];
			Game.world.battleActive = false;
			Game.frameCount = 0;
			Game.setState((byte) 8);
			baseHeroStats = null;
			baseEnemyStats = null;
			System.gc();
			Thread.sleep(200L);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Draws each queued number from its digits and raises it 4 pixels per paint; once the next
	 * rise would pass 30 the entry is removed, so a number shows on eight paints (rises 0 to 28).
	 */
	private static void drawDamageNumbers(Graphics graphics) {
		int digitWidth = damageDigitsImage.getWidth() / 10;
		int height = damageDigitsImage.getHeight();
		// Each queued entry takes four slots: value, rise offset, x, y
		for (int entry = 0; entry < floatTextQueue.size() >> 2; entry++) {
			String text;
			int len = (text = String
					.valueOf(((Integer) floatTextQueue.elementAt(entry * 4))
							.intValue())).length();
			int[] digits = new int[8];
			// Digits are right-aligned in an eight-slot array, taken from the characters of the
			// decimal string.
			for (int pos = 0; pos < len; pos++)
				digits[digits.length - 1 - pos] = text.charAt(len - 1 - pos) - 48;
			// Digit pos counts from the right and is drawn at x + (len - pos) * width; 128 at x
			// 100 with width 10 puts 8 at 130, 2 at 120 and 1 at 110.
			for (int pos = 0; pos < len; pos++)
				graphics.drawRegion(
						damageDigitsImage,
						digits[digits.length - 1 - pos] * digitWidth,
						0,
						digitWidth,
						height,
						0,
						((Integer) floatTextQueue.elementAt(entry * 4 + 2))
								.intValue()
								- digitWidth
								* pos
								+ len
								* digitWidth,
						((Integer) floatTextQueue.elementAt(entry * 4 + 3))
								.intValue()
								- ((Integer) floatTextQueue.elementAt(entry * 4 + 1))
										.intValue(), 0);
			int nextRise;
			if ((nextRise = ((Integer) floatTextQueue.elementAt(entry * 4 + 1))
					.intValue() + 4) > 30) {
				floatTextQueue.removeElementAt(entry * 4);
				floatTextQueue.removeElementAt(entry * 4);
				floatTextQueue.removeElementAt(entry * 4);
				floatTextQueue.removeElementAt(entry * 4);
			} else {
				// The rise is replaced with a new Integer in place, since Integer objects cannot
				// be changed.
				floatTextQueue.removeElementAt(entry * 4 + 1);
				floatTextQueue.insertElementAt(new Integer(nextRise), entry * 4 + 1);
			}
		}
	}
}
