import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleController {
    private static Enemy[] enemies = null;
    private static Hero[] heroes = null;

    private static byte battleState = 0;

    private static boolean paused = false;

    private static byte mode = 0;

    private static int activeIndex = 0;

    private static int animFrameA = 0;

    private static int animFrameB = 0;

    private static int actionTarget = 0;

    private static int animFrameD = 0;

    private static int actionTimer = 0;

    private static int animFrame = 0;
    private static short[] actionIds = null;

    private static int actionIndex = 0;
    private static int[] enemyPositions = {97, 129, 69, 151, 38, 175};
    private static int battleFlags = 0;
    private static Image digitsImage = null;
    private static Image backgroundImage = null;

    public static boolean active = false;

    private static void applyPendingEffects() {
        switch (GameData.items[readPos][3]) {
            case 0:
            case 1:
            case 16:
            case 17:
                switch (GameData.items[readPos][7]) {
                    case 0:
                        switch (GameData.items[readPos][3]) {
                            case 0:
                                healHp(activeIndex, GameData.items[readPos][4]);
                                break;
                            case 1:
                                healMp(activeIndex, GameData.items[readPos][4]);
                                break;
                            case 16:
                                healHpPercent(activeIndex, GameData.items[readPos][4]);
                                break;
                            case 17:
                                healMpPercent(activeIndex, GameData.items[readPos][4]);
                                break;
                        }
                        switch (GameData.items[readPos][5]) {
                            case 0:
                                healHp(activeIndex, GameData.items[readPos][4]);
                                break;
                            case 1:
                                healMp(activeIndex, GameData.items[readPos][4]);
                                break;
                            case 16:
                                healHpPercent(activeIndex, GameData.items[readPos][4]);
                                break;
                            case 17:
                                healMpPercent(activeIndex, GameData.items[readPos][4]);
                                break;
                        }
                        break;
                    case 1:
                        switch (GameData.items[readPos][3]) {
                            case 0:
                                for (int index = 0; index < heroes.length; index++) {
                                    if (heroes[index] != null) {
                                        healHp(index, GameData.items[readPos][4]);
                                    }

                                }
                                break;
                            case 1:
                                for (int index = 0; index < Party.members.length; index++) {
                                    if (heroes[index] != null) {
                                        healMp(index, GameData.items[readPos][4]);
                                    }
                                }
                                break;
                            case 16:
                                for (int index = 0; index < Party.members.length; index++) {
                                    if (heroes[index] != null) {
                                        healHpPercent(index, GameData.items[readPos][4]);
                                    }
                                }
                                break;
                            case 17:
                                for (int index = 0; index < Party.members.length; index++) {
                                    if (heroes[index] != null) {
                                        healMpPercent(index, GameData.items[readPos][4]);
                                    }
                                }
                                break;
                        }
                        switch (GameData.items[readPos][5]) {
                            case 0:
                                for (int index = 0; index < Party.members.length; index++) {
                                    if (heroes[index] != null) {
                                        healHp(index, GameData.items[readPos][6]);
                                    }
                                }
                                break;
                            case 1:
                                for (int index = 0; index < Party.members.length; index++) {
                                    if (heroes[index] != null) {
                                        healMp(index, GameData.items[readPos][6]);
                                    }
                                }
                                break;
                            case 16:
                                for (int index = 0; index < Party.members.length; index++) {
                                    if (heroes[index] != null) {
                                        healHpPercent(index, GameData.items[readPos][6]);
                                    }
                                }
                                break;
                            case 17:
                                for (int index = 0; index < Party.members.length; index++) {
                                    if (heroes[index] != null) {
                                        healMpPercent(index, GameData.items[readPos][6]);
                                    }

                                }
                                break;
                        }
                        break;
                }
        }

    }

    public static int turnCount = 0;

    public static int battleResult = 0;

    public static int bonusC = 0;

    public static int[] stageIds = {-1, 0, -1};
    private static Sprite heroSprite = null;
    private static Sprite enemySprite = null;
    private static Sprite effectSprite = null;
    private static byte[] frameCounts = null;
    private static byte[] frameIndices = null;

    private static int angle = 0;
    private static int animFrame3 = 0;
    private static String message = "";
    private static Vector deadEnemyLog = new Vector();

    private static Vector infoStrings = new Vector();

    private static int infoPage = 0;

    private static Sprite battleCursor = null;

    private static byte[] battleFrameMax = null;

    private static byte[] battleFrameIndex = null;

    private static byte shopState = 0;

    private static int itemCost = 0;

    private static String resultText = "";

    private static int readPos = 0;
    private static int chunkCount = 0;
    private static int chunkIndex = 0;
    private static int tickCounter = 0;

    private static void updateTick() {
        tickCounter++;
        // after 70 ticks, flush each enemy's pending value as floating text
        if (tickCounter == 70) {
            for (int index = 0; index < enemies.length; index++) {
                if (enemies[index] == null)
                    continue;

                queueFloatText(new Integer(enemies[index].stats[1]),
                        new Integer(0),
                        new Integer(enemyPositions[index * 2] - 60),
                        new Integer(enemyPositions[index * 2 + 1] - 30));
                enemies[index].stats[1] = 0;
            }

        }

        if (Popup.instance.isDone()) {
            tickCounter = 0;
            applyState((byte) 12);
        }

    }

    public static void paint(Graphics graphics) {
        try {
            Graphics g = graphics;
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);

            g = graphics;
            if ((battleFlags & 4) != 0) {
                g.setColor(16777215);
                g.drawRect(120, 20, 100, 5);
            }

            g = graphics;
            g.drawImage(backgroundImage, 0, 0, 20);

            int digitW;
            int tens;
            int ones;
            switch (battleState) {
                case 1:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawHud(graphics);
                    break;
                case 2:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawCursor(graphics);

                    drawHud(graphics);
                    break;
                case 3:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    g = graphics;
                    drawSlotMarker(g, animFrameA);
                    frameIndices[9]++;
                    if (frameIndices[9] >= frameCounts[9])
                        frameIndices[9] = 0;

                    drawHud(graphics);
                    break;
                case 4:
                    drawBackdrop(graphics);

                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawHud(graphics);
                    break;
                case 5:
                    drawBackdrop(graphics);

                    drawLeftEffects(graphics);

                    drawTargetEffects(graphics);

                    drawRightEffects(graphics);

                    drawHud(graphics);
                    break;
                case 6:
                    drawBackdrop(graphics);

                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawHud(graphics);
                    break;
                case 7:
                    drawBackdrop(graphics);

                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawHud(graphics);
                    break;
                case 8:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    g = graphics;
                    drawSlotMarkerAlt(g, animFrameB);
                    frameIndices[9]++;
                    if (frameIndices[9] >= frameCounts[9])
                        frameIndices[9] = 0;

                    drawHud(graphics);
                    break;
                case 9:
                    drawBackdrop(graphics);

                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawHud(graphics);
                    break;
                case 10:
                    drawBackdrop(graphics);

                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawAttackEffects(graphics);

                    drawHud(graphics);
                    break;
                case 11:
                    drawBackdrop(graphics);

                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawHud(graphics);
                    break;
                case 12:
                    drawBackdrop(graphics);

                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawHud(graphics);
                    break;
                case 13:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawHud(graphics);

                    g = graphics;
                    heroSprite.setPosition(120, 140);
                    heroSprite.setAnimation(16);
                    heroSprite.setFrame(frameIndices[16]);
                    heroSprite.paint(g);
                    frameIndices[16]++;
                    if (frameIndices[16] >= frameCounts[16])
                        frameIndices[16] = (byte) (frameCounts[16] - 1);
                    break;
                case 14:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawHud(graphics);
                    break;
                case 15:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawHud(graphics);
                    break;
                case 16:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    g = graphics;
                    if (paused)
                        g.drawString("逃跑失败", 105, 160 - (mode << 1), 0);

                    drawHud(graphics);
                    break;
                case 17:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawHud(graphics);

                    drawMenu(graphics);
                    break;
                case 18:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawHud(graphics);

                    g = graphics;
                    enemySprite.setPosition(45, 44);
                    enemySprite.setAnimation(6);
                    enemySprite.paint(g);
                    enemySprite.setPosition(45, 44);
                    enemySprite.setAnimation(1);
                    enemySprite.paint(g);
                    enemySprite.setPosition(45, 44);
                    enemySprite.setAnimation(0);
                    enemySprite.paint(g);
                    enemySprite.setPosition(45, 44);
                    enemySprite.setAnimation(7);
                    enemySprite.paint(g);

                    switch (actionTimer) {
                        case 0:
                            enemySprite.setPosition(45, 44);
                            enemySprite.setAnimation(2);
                            enemySprite.paint(g);
                            break;
                        case 1:
                            enemySprite.setPosition(45, 44);
                            enemySprite.setAnimation(3);
                            enemySprite.paint(g);
                            break;
                        case 2:
                            enemySprite.setPosition(45, 44);
                            enemySprite.setAnimation(4);
                            enemySprite.paint(g);
                            break;
                    }

                    g.setColor(16777131);

                    if (actionIds.length == 1) {
                        g.drawString(GameData.itemTexts[actionIds[animFrame]][0], 67, 110, 36);
                    } else if (actionIds.length == 2) {
                        g.drawString(GameData.itemTexts[actionIds[animFrame]][0], 67, 110, 36);
                        g.drawString(GameData.itemTexts[actionIds[animFrame + 1]][0], 67, 140, 36);
                    } else {
                        g.drawString(GameData.itemTexts[actionIds[animFrame]][0], 67, 110, 36);
                        g.drawString(GameData.itemTexts[actionIds[animFrame + 1]][0], 67, 140, 36);
                        g.drawString(GameData.itemTexts[actionIds[animFrame + 2]][0], 67, 170, 36);
                    }
                    VisualEffects.drawWrappedText(g, VisualEffects.formatText(GameData.itemTexts[actionIds[actionIndex]][1]), 71, 182, 109, 28);

                    if (actionIds.length != 1) {
                        enemySprite.setPosition(182, 93 + 52 * actionIndex / (actionIds.length - 1));
                        enemySprite.setAnimation(5);
                        enemySprite.paint(g);
                    }

                    // two-digit number drawn from a strip of ten digit glyphs
                    short level = GameData.items[actionIds[actionIndex]][1];
                    Graphics g5 = g;
                    digitW = digitsImage.getWidth() / 10;
                    int digitH = digitsImage.getHeight();

                    tens = level / 10;
                    ones = level - tens * 10;

                    g5.drawRegion(digitsImage, tens * digitW, 0, digitW, digitH, 0, 165, 211, 20);
                    g5.drawRegion(digitsImage, ones * digitW, 0, digitW, digitH, 0, digitW + 165, 211, 20);
                    break;
                case 23:
                    g = graphics;
                    graphics.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(16777215);
                    g.drawString("战斗失败", 120, 200, 33);
                    g.drawString("回主菜单", 0, 320, 36);
                    g.drawString("原地复活", 240, 320, 40);
                    break;
                case 24:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawHud(graphics);
                    break;
                case 26:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    g = graphics;
                    paintTransition(graphics);

                    drawHud(graphics);
                    break;
                case 27:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    g = graphics;
                    paintTransition(graphics);

                    drawHud(graphics);
                    break;
                case 28:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    g = graphics;
                    paintTransition(graphics);

                    drawHud(graphics);
                    break;
                case 29:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    g = graphics;
                    paintTransition(graphics);

                    drawHud(graphics);
                    break;
                case 40:
                    g = graphics;
                    paintTransition(graphics);

                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawHud(graphics);
                    break;
                case 41:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawHud(graphics);

                    g = graphics;
                    graphics.setFont(Fonts.defaultFont);

                    heroSprite.setAnimation(28);

                    if (++infoPage > 1)
                        infoPage = 0;

                    heroSprite.setFrame(infoPage);
                    heroSprite.setPosition(120, 160);
                    heroSprite.paint(g);

                    if (infoStrings.size() > 0) {
                        String s1 = (String) (String) infoStrings.elementAt(0);
                        String s2 = (String) (String) infoStrings.elementAt(1);
                        String s3 = (String) (String) infoStrings.elementAt(2);

                        int x = (240 - Fonts.charWidth * (s1.length() + s2.length() + s3.length())) / 2;
                        g.setColor(16711680);
                        g.drawString(s1, x, 150, 0);
                        g.setColor(16298247);

                        g.drawString(s2, x + Fonts.charWidth * s1.length(), 150, 0);
                        g.setColor(255);

                        g.drawString(s3, x + Fonts.charWidth * (s1.length() + s2.length()), 150, 0);
                    }
                    break;
                case 50:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    g = graphics;
                    drawSlotMarkerAlt(g, actionTarget);
                    frameIndices[9]++;
                    if (frameIndices[9] >= frameCounts[9])
                        frameIndices[9] = 0;

                    drawHud(graphics);
                    break;
                case 51:
                    drawBackdrop(graphics);

                    drawLeftEffects(graphics);

                    drawTargetEffects(graphics);

                    drawRightEffects(graphics);

                    drawHud(graphics);
                    break;
                case 53:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    g = graphics;
                    drawSlotMarker(g, animFrameD);
                    frameIndices[9]++;
                    if (frameIndices[9] >= frameCounts[9])
                        frameIndices[9] = 0;

                    drawHud(graphics);
                    break;
                case 54:
                    drawBackdrop(graphics);

                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawAttackEffects(graphics);

                    drawHud(graphics);
                    break;
                case 55:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawHud(graphics);

                    g = graphics;

                    for (int index = 0; index < deadEnemyLog.size() >> 1; index++) {
                        int x = (Integer) (Integer) deadEnemyLog.elementAt(index * 2);
                        int y = (Integer) (Integer) deadEnemyLog.elementAt(index * 2 + 1);
                        effectSprite.setPosition(x, y);
                        effectSprite.paint(g);
                    }

                    effectSprite.nextFrame();
                    break;
                case 56:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawCursor(graphics);

                    drawHud(graphics);

                    g = graphics;
                    switch (shopState) {
                        case 1:
                            battleCursor.setPosition(0, 0);
                            battleCursor.setAnimation(75);
                            battleCursor.paint(g);

                            itemCost = 0;
                            System.out.println(readPos);
                            itemCost = GameData.shopItems[readPos][1];
                            byte itemId = GameData.shopItems[readPos][0];

                            String itemName = GameData.itemTexts[itemId][0];
                            String itemDesc = VisualEffects.formatText(GameData.itemTexts[itemId][1]);

                            g.setClip(23, 87, 167, 126);

                            for (int index2 = 0; index2 < GameData.shopItems.length; index2++) {
                                itemId = GameData.shopItems[index2][0];
                                short iconId = GameData.items[itemId][8];
                                battleCursor.setPosition(29 + index2 % 4 * 42, 95 + index2 / 4 * 42 + chunkIndex * 42);
                                battleCursor.setAnimation(iconId);
                                battleCursor.paint(g);
                            }

                            battleCursor.setPosition(29 + readPos % 4 * 42, 95 + readPos / 4 * 42 + chunkIndex * 42);
                            battleCursor.setAnimation(81);
                            battleCursor.setFrame(battleFrameIndex[81]);
                            battleCursor.paint(g);
                            battleFrameIndex[81]++;
                            if (battleFrameIndex[81] >= battleFrameMax[81])
                                battleFrameIndex[81] = 0;

                            g.setClip(0, 0, 240, 320);

                            if (chunkCount <= 1) {
                                battleCursor.setAnimation(91);
                                battleCursor.setPosition(194, 105 + readPos / 4 * 88);
                                battleCursor.paint(g);
                            } else {
                                battleCursor.setAnimation(91);
                                battleCursor.setPosition(194, 105 + readPos / 4 * (88 / (chunkCount - 1)));
                                battleCursor.paint(g);
                            }

                            g.setColor(16777215);
                            g.drawString(itemName + "($:" + itemCost + ")", 121, 240, 33);
                            VisualEffects.drawScrollingText(g, itemDesc, 47, 244, 147, 28);
                            break;
                        case 2:
                            battleCursor.setAnimation(161);
                            battleCursor.setPosition(17, 85);
                            battleCursor.paint(g);
                            g.setColor(16711680);
                            VisualEffects.drawMessage(resultText, g, Fonts.defaultFont);
                            break;
                    }
                    break;
                case 57:
                    drawBackdrop(graphics);

                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawHud(graphics);

                    Popup.instance.paint(graphics);
                    Popup.instance.update();
                    break;
                case 58:
                    g = graphics;
                    graphics.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(16777215);
                    VisualEffects.drawMessage(screenTexts[0], g, Fonts.defaultFont);
                    g.drawString("继续", 0, 320, 36);
                    break;
                case 59:
                    drawRightEffects(graphics);

                    drawLeftEffects(graphics);

                    drawHud(graphics);

                    drawMenu(graphics);

                    g = graphics;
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

            drawDamageNumbers(graphics);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }
}
