import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleController {
	private static Enemy[] enemies = null;
	private static Hero[] heroes = null;
	private static byte phase = 0;
	private static int actionKind = 0;
	private static int activeIndex = 0;
	private static int actionTarget = 0;
	private static short[][] skillIds = null;
	private static int skillSlot = 0;
	private static int cursorRow = 0;
	private static int listOffset = 0;
	private static short[] actionIds = null;
	private static int actionIndex = 0;
	private static int[] enemyPositions = {97, 129, 69, 151, 38, 175};
	private static int[] heroPositions = {206, 173, 175, 204, 148, 222};
	private static short[] initialHeroStates = null;
	private static Image barImage = null;
	private static Image digitsImage = null;
	private static Image backgroundImage = null;
	public static boolean blocked = false;
	public static boolean active = false;
	public static int turnCount = 0;
	public static int battleResult = 0;
	public static int bonusC = 0;
	public static int[] stageIds = {-1, 0, -1};
	private static short[][] baseHeroStats = null;
	private static short[][] savedEnemyStats = null;
	private static Image battleBackground = null;
	private static Sprite heroSprite = null;
	private static Sprite enemySprite = null;
	private static Sprite effectSprite = null;
	private static byte[] frameCounts = null;
	private static byte[] enemyData = null;
	private static Image[] hudImages = new Image[3];
	private static int lastSelected = -1;
	private static int actionMode = 0;
	private static int scoreBuffer = 0;
	private static int scoreCount = 0;
	private static Vector dropItems = new Vector();
	private static boolean counterAttack = false;
	private static byte comboCount = 0;
	private static boolean autoMode = false;
	private static byte[] battleFrameMax = null;
	private static byte[] battleFrameIndex = null;
	private static Vector actionQueue = new Vector();

	private static void drawHud(Graphics graphics) {
		switch (activeIndex) {
		case 0:
			heroSprite.setPosition(0, 196);
			heroSprite.setAnimation(13);
			heroSprite.paint(graphics);
			break;
		case 1:
			heroSprite.setPosition(0, 196);
			heroSprite.setAnimation(12);
			heroSprite.paint(graphics);
			break;
		case 2:
			heroSprite.setPosition(0, 196);
			heroSprite.setAnimation(11);
			heroSprite.paint(graphics);
			break;
		}
		heroSprite.setPosition(0, 196);
		heroSprite.setAnimation(6);
		heroSprite.paint(graphics);
		for (int index = 0; index < heroes.length; index++) {
			int xOffset = 0;
			int yOffset = 0;
			if (heroes[index] != null) {
				if (stageIds[index] != -1)
					graphics.drawImage(hudImages[stageIds[index]], 27 + index
							* 78, 245, 0);
				int hpBarWidth = 57 * heroes[index].stats[1]
						/ heroes[index].stats[2];
				int mpBarWidth = 57 * heroes[index].stats[11]
						/ heroes[index].stats[12];
				graphics.setClip(20 + index * 74, 286, hpBarWidth, 12);
				heroSprite.setPosition(20 + index * 74, 286);
				heroSprite.setAnimation(15);
				heroSprite.paint(graphics);
				graphics.setClip(20 + index * 74, 299, mpBarWidth, 12);
				heroSprite.setPosition(20 + index * 74, 299);
				heroSprite.setAnimation(14);
				heroSprite.paint(graphics);
				graphics.setClip(0, 0, 240, 320);
				heroSprite.setPosition(17 + index * 73, 286);
				heroSprite.setAnimation(10);
				heroSprite.paint(graphics);
				heroSprite.setPosition(17 + index * 73, 299);
				heroSprite.setAnimation(10);
				heroSprite.paint(graphics);
				// Current/max values are drawn digit by digit, right to left
				int idx = index;
				Graphics g = graphics;
				int step = battleBackground.getWidth() / 11;
				int h = battleBackground.getHeight();
				int[] buf = null;
				int v;
				int len = String.valueOf(v = heroes[idx].stats[1])
						.length();
				int a = v / 1000;
				int b = (v - a * 1000) / 100;
				int c = (v - a * 1000 - b * 100) / 10;
				int[] arr = {v - a * 1000 - b * 100 - c * 10,c, b, a};
				for (int i = 0; i < len; i++)
					g.drawRegion(battleBackground, arr[i] * step, 0, step, h, 0,
							45 - step * i + idx * 74, 289, 0);
				g.drawRegion(battleBackground, step * 10, 0, step, h, 0, 50
						+ idx * 74, 289, 0);
				int v2;
				int len2 = String.valueOf(v2 = heroes[idx].stats[2])
						.length();
				int a2 = v2 / 1000;
				int b2 = (v2 - a2 * 1000) / 100;
				int c2 = (v2 - a2 * 1000 - b2 * 100) / 10;
				int[] arr2 = {v2 - a2 * 1000 - b2 * 100 - c2 * 10,c2,b2,a2};
				for (int j = 0; j < len2; j++)
					g.drawRegion(battleBackground, arr2[j] * step, 0, step, h,
							0, 70 - step * j + idx * 74, 289, 0);
				int v3;
				int len3 = String.valueOf(v3 = heroes[idx].stats[11])
						.length();
				int a3 = v3 / 1000;
				int b3 = (v3 - a3 * 1000) / 100;
				int c3 = (v3 - a3 * 1000 - b3 * 100) / 10;
				int[] arr3 = {v3 - a3 * 1000 - b3 * 100 - c3 * 10,c3,b3,a3};
				for (int k = 0; k < len3; k++)
					g.drawRegion(battleBackground, arr3[k] * step, 0, step, h,
							0, 45 - step * k + idx * 74, 302, 0);
				g.drawRegion(battleBackground, step * 10, 0, step, h, 0, 50
						+ idx * 74, 302, 0);
				int v4;
				int len4 = String.valueOf(v4 = heroes[idx].stats[12])
						.length();
				int a4 = v4 / 1000;
				int b4 = (v4 - a4 * 1000) / 100;
				int c4 = (v4 - a4 * 1000 - b4 * 100) / 10;
				int[] arr4 = {v4 - a4 * 1000 - b4 * 100 - c4 * 10,c4,b4,a4};
				for (int l = 0; l < len4; l++)
					g.drawRegion(battleBackground, arr4[l] * step, 0, step, h,
							0, 70 - step * l + idx * 74, 302, 0);
			}
		}
		heroSprite.setPosition(5, 196);
		heroSprite.setAnimation(7);
		heroSprite.paint(graphics);
		heroSprite.setPosition(0, 196);
		heroSprite.setAnimation(4);
		heroSprite.paint(graphics);
		if (heroes[activeIndex] != null && heroes[activeIndex].stats[13] == 100) {
			heroSprite.setPosition(80, 11);
			heroSprite.setAnimation(0);
			heroSprite.setFrame(enemyData[0]);
			heroSprite.paint(graphics);
			enemyData[0]++;
			if (enemyData[0] >= frameCounts[0])
				enemyData[0] = 0;
		}
		heroSprite.setPosition(0, 0);
		heroSprite.setAnimation(2);
		heroSprite.paint(graphics);
		int barWidth = 0;
		if (heroes[activeIndex] != null)
			barWidth = 81 * heroes[activeIndex].stats[13] / 100;
		graphics.setClip(65, 28, barWidth, 11);
		heroSprite.setPosition(0, 0);
		heroSprite.setAnimation(3);
		heroSprite.paint(graphics);
		graphics.setClip(0, 0, 240, 320);
		if (heroes[activeIndex] != null) {
			if (heroes[activeIndex].stats[13] == 100) {
				heroSprite.setPosition(25, 21);
				heroSprite.setAnimation(8);
				heroSprite.setFrame(enemyData[8]);
				heroSprite.paint(graphics);
				enemyData[8]++;
				if (enemyData[8] >= frameCounts[8])
					enemyData[8] = 0;
				return;
			}
			heroSprite.setPosition(25, 21);
			heroSprite.setAnimation(8);
			heroSprite.setFrame(1);
			heroSprite.paint(graphics);
		}
	}

	private static void drawBackdrop(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
	}

	private static void drawMenu(Graphics graphics) {
		enemySprite.setPosition(45, 44);
		enemySprite.setAnimation(6);
		enemySprite.paint(graphics);
		enemySprite.setPosition(45, 44);
		enemySprite.setAnimation(1);
		enemySprite.paint(graphics);
		enemySprite.setPosition(45, 44);
		enemySprite.setAnimation(9);
		enemySprite.paint(graphics);
		enemySprite.setPosition(45, 44);
		enemySprite.setAnimation(8);
		enemySprite.paint(graphics);
		switch (cursorRow) {
		case 0:
			enemySprite.setPosition(45, 44);
			enemySprite.setAnimation(2);
			enemySprite.paint(graphics);
			break;
		case 1:
			enemySprite.setPosition(45, 44);
			enemySprite.setAnimation(3);
			enemySprite.paint(graphics);
			break;
		case 2:
			enemySprite.setPosition(45, 44);
			enemySprite.setAnimation(4);
			enemySprite.paint(graphics);
			break;
		}
		graphics.setColor(16777131);
		graphics.setFont(Fonts.main);
		if (skillIds[activeIndex].length == 1) {
			graphics.drawString(GameData.texts[skillIds[activeIndex][listOffset]][0],
					67, 110, 36);
		} else if (skillIds[activeIndex].length == 2) {
			graphics.drawString(GameData.texts[skillIds[activeIndex][listOffset]][0],
					67, 110, 36);
			graphics.drawString(
					GameData.texts[skillIds[activeIndex][listOffset + 1]][0], 67,
					140, 36);
		} else if (skillIds[activeIndex].length > 2) {
			graphics.drawString(GameData.texts[skillIds[activeIndex][listOffset]][0],
					67, 110, 36);
			graphics.drawString(
					GameData.texts[skillIds[activeIndex][listOffset + 1]][0], 67,
					140, 36);
			graphics.drawString(
					GameData.texts[skillIds[activeIndex][listOffset + 2]][0], 67,
					170, 36);
		}
		if (skillIds[activeIndex].length != 0)
			TextUtil.drawWrapped(graphics, TextUtil
					.wrap(GameData.texts[skillIds[activeIndex][skillSlot]][1]),
					71, 182, 109, 33);
		if (skillIds[activeIndex].length != 1) {
			enemySprite.setPosition(182, 93 + 52 * skillSlot
					/ (skillIds[activeIndex].length - 1));
			enemySprite.setAnimation(5);
			enemySprite.paint(graphics);
		}
	}

	private static void drawSlotMarker(Graphics graphics, int slot) {
		heroSprite.setPosition(enemyPositions[slot * 2] - 5,
				enemyPositions[slot * 2 + 1] - 70);
		heroSprite.setAnimation(9);
		heroSprite.setFrame(enemyData[9]);
		heroSprite.paint(graphics);
	}

	private static void drawSlotMarkerAlt(Graphics graphics, int slot) {
		heroSprite.setPosition(heroPositions[slot << 1] - 10,
				heroPositions[(slot << 1) + 1] - 82);
		heroSprite.setAnimation(9);
		heroSprite.setFrame(enemyData[9]);
		heroSprite.paint(graphics);
	}

	private static void drawCursor(Graphics graphics) {
		drawSlotMarkerAlt(graphics, activeIndex);
		int pad = 0;
		int frameIndex;
		if (Hero.boosted || blocked)
			pad = 36;
		else
			pad = 1;
		frameIndex = pad;
		enemyData[frameIndex]++;
		if (enemyData[frameIndex] >= frameCounts[frameIndex])
			enemyData[frameIndex] = (byte) (frameCounts[frameIndex] - 1);
		heroSprite.setPosition(35, 52);
		heroSprite.setAnimation(frameIndex);
		heroSprite.setFrame(enemyData[frameIndex]);
		heroSprite.paint(graphics);
	}

	private static void drawAttackEffects(Graphics graphics) {
		switch (actionMode) {
		case 1:
			if (comboCount != 0) {
				int icon = comboCount + 16;
				heroSprite.setPosition(180, 110);
				heroSprite.setAnimation(icon);
				heroSprite.paint(graphics);
			}
			if (!counterAttack) {
				heroSprite.setPosition(175, 154);
				heroSprite.setAnimation(27);
				heroSprite.setFrame(enemyData[27]);
				heroSprite.paint(graphics);
				enemyData[27]++;
				if (enemyData[27] >= frameCounts[27])
					enemyData[27] = 0;
			}
			break;
		case 2:
			BattleEffects.Connection.paint(graphics);
			BattleEffects.Connection.nextFrame();
			break;
		}
	}

	private static void drawTargetEffects(Graphics graphics) {
		switch (actionKind) {
		case 1:
			if (comboCount != 0) {
				int icon = comboCount + 16;
				heroSprite.setPosition(180, 110);
				heroSprite.setAnimation(icon);
				heroSprite.paint(graphics);
			}
			if (!counterAttack) {
				int moveIdx = 0;
				heroSprite.setPosition(69, 101);
				heroSprite.setAnimation(27);
				heroSprite.setFrame(enemyData[27]);
				heroSprite.paint(graphics);
				enemyData[27]++;
				if (enemyData[27] >= frameCounts[27])
					enemyData[27] = 0;
			}
			break;
		case 7:
			break;

		case 2:
			int moveIdx = 0;
			for (int m = 0; m < GameData.skillTable[stageIds[activeIndex]].length; m++)
				if (GameData.skillTable[stageIds[activeIndex]][m][0] == skillIds[activeIndex][skillSlot]) {
					moveIdx = m;
					break;
				}
			BattleEffects.Connection.setAnimation(BattleEffects.animation);
			short skillType = GameData.skillTable[stageIds[activeIndex]][moveIdx][1];
			short targetType = GameData.skillTable[stageIds[activeIndex]][moveIdx][9];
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
					BattleEffects.Connection.setPosition(heroPositions[actionTarget << 1],
							heroPositions[(actionTarget << 1) + 1]);
					BattleEffects.Connection.paint(graphics);
					break;
				case 1:
					BattleEffects.Connection.setPosition(heroPositions[2],
							heroPositions[3]);
					BattleEffects.Connection.paint(graphics);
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
					BattleEffects.Connection.setPosition(enemyPositions[2],
							enemyPositions[3]);
					BattleEffects.Connection.paint(graphics);
					break;
				case 1:
					BattleEffects.Connection.setPosition(enemyPositions[2],
							enemyPositions[3]);
					BattleEffects.Connection.paint(graphics);
					break;
				}
				break;
			}
			BattleEffects.Connection.nextFrame();
			return;
		case 3:
			BattleEffects.Connection.setAnimation(BattleEffects.animation);
			short targetKind;
			switch (targetKind = GameData.actionTable[actionIds[actionIndex]][7]) {
			case 0:
				BattleEffects.Connection.setPosition(heroPositions[actionTarget << 1],
						heroPositions[(actionTarget << 1) + 1]);
				BattleEffects.Connection.paint(graphics);
				break;
			case 1:
				for (int slot = 0; slot < heroes.length; slot++)
					if (heroes[slot] != null) {
						BattleEffects.Connection.setPosition(heroPositions[slot << 1],
								heroPositions[(slot << 1) + 1]);
						BattleEffects.Connection.paint(graphics);
					}
				break;
			}
			BattleEffects.Connection.nextFrame();
			return;
		case 6:
			return;
		}
	}

	private static void drawLeftEffects(Graphics graphics) {
		for (int index = 0; index < enemies.length; index++) {
			if (enemies[index] == null || !enemies[index].visible)
				continue;
			enemies[index].draw(graphics, enemies[index].x,
					enemies[index].y, 0);
			short kind;
			if ((kind = enemies[index].attributes[7]) == 1 || kind == 4 || kind == 5)
				continue;
			if ((enemies[index].statusFlags & 0x40) != 0) {
				heroSprite.setAnimation(31);
				enemyData[31]++;
				if (enemyData[31] >= frameCounts[31])
					enemyData[31] = 0;
				heroSprite.setFrame(enemyData[31]);
				heroSprite.setPosition(enemyPositions[index << 1],
						enemyPositions[(index << 1) + 1] - 60);
				heroSprite.paint(graphics);
			}
			if ((enemies[index].statusFlags & 0x80) != 0) {
				heroSprite.setAnimation(33);
				enemyData[33]++;
				if (enemyData[33] >= frameCounts[33])
					enemyData[33] = 0;
				heroSprite.setFrame(enemyData[33]);
				heroSprite.setPosition(enemyPositions[index << 1],
						enemyPositions[(index << 1) + 1] - 60);
				heroSprite.paint(graphics);
			}
			if ((enemies[index].statusFlags & 0x100) != 0) {
				heroSprite.setAnimation(34);
				enemyData[34]++;
				if (enemyData[34] >= frameCounts[34])
					enemyData[34] = 0;
				heroSprite.setFrame(enemyData[34]);
				heroSprite.setPosition(enemyPositions[index << 1],
						enemyPositions[(index << 1) + 1] - 60);
				heroSprite.paint(graphics);
			}
			if ((enemies[index].effectFlags & 0x2) != 0) {
				heroSprite.setAnimation(32);
				enemyData[32]++;
				if (enemyData[32] >= frameCounts[32])
					enemyData[32] = 0;
				heroSprite.setFrame(enemyData[32]);
				heroSprite.setPosition(enemyPositions[index << 1],
						enemyPositions[(index << 1) + 1] - 60);
				heroSprite.paint(graphics);
			}
			if ((enemies[index].effectFlags & 0x20) != 0) {
				heroSprite.setAnimation(29);
				enemyData[29]++;
				if (enemyData[29] >= frameCounts[29])
					enemyData[29] = 0;
				heroSprite.setFrame(enemyData[29]);
				heroSprite.setPosition(enemyPositions[index << 1],
						enemyPositions[(index << 1) + 1] - 60);
				heroSprite.paint(graphics);
			}
			if ((enemies[index].effectFlags & 0x40) != 0) {
				heroSprite.setAnimation(30);
				enemyData[30]++;
				if (enemyData[30] >= frameCounts[30])
					enemyData[30] = 0;
				heroSprite.setFrame(enemyData[30]);
				heroSprite.setPosition(enemyPositions[index << 1],
						enemyPositions[(index << 1) + 1] - 60);
				heroSprite.paint(graphics);
			}
			if ((enemies[index].effectFlags & 0x80) != 0) {
				heroSprite.setAnimation(35);
				enemyData[35]++;
				if (enemyData[35] >= frameCounts[35])
					enemyData[35] = 0;
				heroSprite.setFrame(enemyData[35]);
				heroSprite.setPosition(enemyPositions[index << 1],
						enemyPositions[(index << 1) + 1] - 60);
				heroSprite.paint(graphics);
			}
		}
	}

	private static void drawRightEffects(Graphics graphics) {
		for (int index = 0; index < heroes.length; index++) {
			if (heroes[index] == null || !heroes[index].visible)
				continue;
			heroes[index].draw(graphics, heroes[index].x,
					heroes[index].y, 0);
			short kind;
			if ((kind = heroes[index].attributes[7]) == 11 || kind == 13 || kind == 14 || kind == 15)
				continue;
			if ((heroes[index].statusFlags & 0x40) != 0) {
				heroSprite.setAnimation(31);
				enemyData[31]++;
				if (enemyData[31] >= frameCounts[31])
					enemyData[31] = 0;
				heroSprite.setFrame(enemyData[31]);
				heroSprite.setPosition(heroPositions[index << 1],
						heroPositions[(index << 1) + 1] - 70);
				heroSprite.paint(graphics);
			}
			if ((heroes[index].statusFlags & 0x80) != 0) {
				heroSprite.setAnimation(33);
				enemyData[33]++;
				if (enemyData[33] >= frameCounts[33])
					enemyData[33] = 0;
				heroSprite.setFrame(enemyData[33]);
				heroSprite.setPosition(heroPositions[index << 1],
						heroPositions[(index << 1) + 1] - 70);
				heroSprite.paint(graphics);
			}
			if ((heroes[index].statusFlags & 0x100) != 0) {
				heroSprite.setAnimation(34);
				enemyData[34]++;
				if (enemyData[34] >= frameCounts[34])
					enemyData[34] = 0;
				heroSprite.setFrame(enemyData[34]);
				heroSprite.setPosition(heroPositions[index << 1],
						heroPositions[(index << 1) + 1] - 70);
				heroSprite.paint(graphics);
			}
			if ((heroes[index].effectFlags & 0x2) != 0) {
				heroSprite.setAnimation(32);
				enemyData[32]++;
				if (enemyData[32] >= frameCounts[32])
					enemyData[32] = 0;
				heroSprite.setFrame(enemyData[32]);
				heroSprite.setPosition(heroPositions[index << 1],
						heroPositions[(index << 1) + 1] - 70);
				heroSprite.paint(graphics);
			}
			if ((heroes[index].effectFlags & 0x20) != 0) {
				heroSprite.setAnimation(29);
				enemyData[29]++;
				if (enemyData[29] >= frameCounts[29])
					enemyData[29] = 0;
				heroSprite.setFrame(enemyData[29]);
				heroSprite.setPosition(heroPositions[index << 1],
						heroPositions[(index << 1) + 1] - 70);
				heroSprite.paint(graphics);
			}
			if ((heroes[index].effectFlags & 0x40) != 0) {
				heroSprite.setAnimation(30);
				enemyData[30]++;
				if (enemyData[30] >= frameCounts[30])
					enemyData[30] = 0;
				heroSprite.setFrame(enemyData[30]);
				heroSprite.setPosition(heroPositions[index << 1],
						heroPositions[(index << 1) + 1] - 70);
				heroSprite.paint(graphics);
			}
			if ((heroes[index].effectFlags & 0x80) != 0) {
				heroSprite.setAnimation(35);
				enemyData[35]++;
				if (enemyData[35] >= frameCounts[35])
					enemyData[35] = 0;
				heroSprite.setFrame(enemyData[35]);
				heroSprite.setPosition(heroPositions[index << 1],
						heroPositions[(index << 1) + 1] - 70);
				heroSprite.paint(graphics);
			}
		}
	}

	private static void releaseResources() {
		heroSprite.release();
		enemySprite.release();
		effectSprite.release();
		battleFrameMax = null;
		battleFrameIndex = null;
		if (Resources.sprites[1] != null)
			Resources.sprites[1].release();
		if (Resources.sprites[2] != null)
			Resources.sprites[2].release();
		if (Resources.sprites[4] != null)
			Resources.sprites[4].release();
		if (Resources.sprites[5] != null)
			Resources.sprites[5].release();
		if (Resources.sprites[6] != null)
			Resources.sprites[6].release();
		if (Resources.sprites[7] != null)
			Resources.sprites[7].release();
		if (Resources.sprites[11] != null)
			Resources.sprites[11].release();
		if (Resources.sprites[12] != null)
			Resources.sprites[12].release();
		if (Resources.sprites[16] != null)
			Resources.sprites[16].release();
		backgroundImage = null;
		battleBackground = null;
		digitsImage = null;
		for (int index = 0; index < 3; index++)
			hudImages[index] = null;
		barImage = null;
		dropItems.removeAllElements();
		scoreCount = 0;
		scoreBuffer = 0;
		for (int index = 0; index < heroes.length; index++)
			if (heroes[index] != null) {
				heroes[index].statusFlags = 0;
				heroes[index].effectFlags = 0;
				heroes[index].extraFlags = 0;
				if (heroes[index].stats[1] <= 0)
					heroes[index].stats[1] = 1;
				heroes[index].setState(initialHeroStates[index]);
				if (Hero.boosted) {
					Hero.boosted = false;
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

	public static void restoreState() {
		try {
			autoMode = false;
			releaseResources();
			for (int index = 0; index < enemies.length; index++)
				if (enemies[index] != null)
					for (int j = 0; j < enemies[index].stats.length; j++)
						enemies[index].stats[j] = savedEnemyStats[index][j];
			Game.instance.inBattle = false;
			Game.instance.counter = 0;
			Game.instance.setState(8);
			baseHeroStats = null;
			savedEnemyStats = null;
			System.gc();
			Thread.sleep(200L);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private static void drawDamageNumbers(Graphics graphics) {
		int digitWidth = barImage.getWidth() / 10;
		int height = barImage.getHeight();
		// Each queued entry takes four slots: value, rise offset, x, y
		for (int entry = 0; entry < actionQueue.size() >> 2; entry++) {
			int[] digits = null;
			String text;
			int len = (text = String
					.valueOf(((Integer) actionQueue.elementAt(entry * 4))
							.intValue())).length();
			digits = new int[8];
			for (int pos = 0; pos < len; pos++)
				digits[digits.length - 1 - pos] = text.charAt(len - 1 - pos) - 48;
			for (int pos = 0; pos < len; pos++)
				graphics.drawRegion(
						barImage,
						digits[digits.length - 1 - pos] * digitWidth,
						0,
						digitWidth,
						height,
						0,
						((Integer) actionQueue.elementAt(entry * 4 + 2))
								.intValue()
								- digitWidth
								* pos
								+ len
								* digitWidth,
						((Integer) actionQueue.elementAt(entry * 4 + 3))
								.intValue()
								- ((Integer) actionQueue.elementAt(entry * 4 + 1))
										.intValue(), 0);
			int nextTime;
			if ((nextTime = ((Integer) actionQueue.elementAt(entry * 4 + 1))
					.intValue() + 4) > 30) {
				actionQueue.removeElementAt(entry * 4);
				actionQueue.removeElementAt(entry * 4);
				actionQueue.removeElementAt(entry * 4);
				actionQueue.removeElementAt(entry * 4);
			} else {
				actionQueue.removeElementAt(entry * 4 + 1);
				actionQueue.insertElementAt(new Integer(nextTime), entry * 4 + 1);
			}
		}
	}
}
