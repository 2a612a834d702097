/*
 * Static helpers and per-frame effects for a fixed 240 by 320 screen: fixed-point angle math, byte
 * packing, and drawing code for rain, lightning, a white flash, darkening, snow flakes,
 * translucent overlays and scrolled or wrapped text. Each effect keeps its state in static fields,
 * so initRain and initSnow must run before drawRain and drawSnow, and wrapText before
 * drawScrollingText. Each draw call advances its animation by one frame. drawFlash and drawDarken
 * both paint through fillScreen, which caches one translucent image keyed by its colour, and the
 * lightning bolts are built from the table-based sin and cos, whose angles use 256 steps per turn.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class VisualEffects {
	/**
	 * The one generator behind randomInt, so every random position, size and angle in these
	 * effects comes from it.
	 */
	private static Random random = new Random();

	/**
	 * ARC_TAB holds ARC_TAB_SIZE + 1 = 33 entries, and arcTanIndex returns an index from 0 to 32,
	 * where 32 is the end of the first octant (half of the 64-step quadrant).
	 */
	private static final short ARC_TAB_SIZE = 32;
	// tangent table in 4096 fixed point, one entry per angle step of the first octant
	private static final short[] ARC_TAB = { 0, 100, 201, 302, 403, 505, 607, 710, 814, 919, 1025, 1133, 1242, 1353, 1465, 1580, 1696, 1815, 1937, 2061, 2189, 2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361, 3533, 3712, 3899, 4095 };
	// sine and cosine of the first quadrant in 4096 fixed point, a full turn being 256 steps
	private static final short[] SIN_TAB = { 0, 100, 200, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1284, 1379, 1474, 1567, 1659, 1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598, 2675, 2750, 2824, 2896, 2966, 3034, 3101, 3166, 3229, 3289, 3348, 3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821, 3856, 3889, 3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065, 4076, 4084, 4091, 4094, 4096 };
	/**
	 * COS_TAB is SIN_TAB reversed; each holds 65 entries, for indices 0 to 64 of one quadrant.
	 */
	private static final short[] COS_TAB = { 4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035, 4017, 3996, 3973, 3947, 3919, 3889, 3856, 3821, 3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460, 3405, 3348, 3289, 3229, 3166, 3101, 3034, 2966, 2896, 2824, 2750, 2675, 2598, 2519, 2439, 2358, 2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659, 1567, 1474, 1379, 1284, 1189, 1092, 995, 897, 799, 700, 601, 501, 401, 301, 200, 100, 0 };

	/**
	 * Read only by initRain, so a new level takes effect at the next initRain call.
	 */
	public static int rainLevel = 0;

	/**
	 * segments[band][drop] holds {x0, y0, x1, y1} of one rain streak, where (x1, y1) is the
	 * lower-left end.
	 */
	private static int[][][] segments = null;
	/**
	 * Streak length ranges for rain levels 0, 1 and 2; initRain copies one pair into sizeMin and
	 * sizeMax.
	 */
	private static int smallSizeMin = 15;
	private static int smallSizeMax = 23;
	private static int mediumSizeMin = 23;
	private static int mediumSizeMax = 35;
	private static int largeSizeMin = 37;
	private static int largeSizeMax = 55;
	private static int sizeMin = 0;
	private static int sizeMax = 0;
	/**
	 * initRain divides 320 by segmentCount - 1, so this must be at least 2.
	 */
	private static int segmentCount = 3;
	private static int dropsPerBand = 0;
	/**
	 * segmentBounds[band] holds {xMin, xMax, yMin, yMax}, the area where that band's drops start.
	 */
	private static int[][] segmentBounds = null;
	/**
	 * The last random length drawn in initRain; resetDrop reuses it instead of drawing a new one.
	 */
	private static int lineLength = 0;
	/**
	 * Pixels each streak moves left per frame; it also moves down by drift * 1.73.
	 */
	private static int drift = 0;
	/**
	 * Size of the small splash ellipse; the second splash frame also draws it at double size.
	 */
	private static byte ballWidth = 0;
	private static byte ballHeight = 0;
	/**
	 * bubbleStates[k] is 0 for an idle splash slot and 1 to 3 for its animation frame, with
	 * bubblePositions[k] = {x, y} as its centre.
	 */
	private static byte[] bubbleStates = null;
	private static int[][] bubblePositions = null;

	/**
	 * Flash state: fadeAlpha is the white overlay's opacity, and fadeTimer counts the frames of
	 * the current flash.
	 */
	private static int fadeTimer = 0;
	private static int fadeAlpha = 255;
	private static boolean fading = false;
	/**
	 * The darkening alpha. It only grows or clamps to the current level's cap; nothing here lowers
	 * it.
	 */
	private static int fadeStep = 0;
	private static Image fadeImage = null;
	private static int fadeColor = 0;

	public static int darkenLevel = 0;

	/**
	 * flashing is set by the frame timing in drawLightning, and flashType picks a single bolt (0)
	 * or a forked bolt (1).
	 */
	private static boolean flashing = false;
	private static int flashType = -1;

	/**
	 * Segment endpoints, kept between loop steps so that each bolt segment starts where the
	 * previous one ended.
	 */
	private static int startX = 0;
	private static int startY = 0;
	private static int endX = 0;
	private static int endY = 0;
	private static int fork1StartX = 0;
	private static int fork1StartY = 0;
	private static int fork2StartX = 0;
	private static int fork2StartY = 0;
	private static int fork1EndX = 0;
	private static int fork1EndY = 0;
	private static int fork2EndX = 0;
	private static int fork2EndY = 0;

	/**
	 * boltCount = screenWidth / boltStep = 24 segments of 10 pixels each; boltMargin keeps the
	 * start x at least 20 pixels from either edge.
	 */
	private static int screenWidth = 240;
	/**
	 * maxBoltAngle is in degrees and is converted to 256-step units before each sin and cos call.
	 */
	private static int boltStep = 10;
	private static int boltCount = 0;
	private static int boltMargin = 20;
	private static int boltAngle = 0;
	private static int maxBoltAngle = 60;

	/**
	 * Read only by initSnow, and it chooses 10, 15 or 30 flakes.
	 */
	public static int snowLevel = 1;

	/**
	 * Arm rotation in degrees. It drops by 8 for every flake drawn, so the spin speed grows with
	 * the number of active flakes.
	 */
	private static double sparkleRotation = 0;
	private static int sparkX = 0;
	private static int sparkY = 0;
	/**
	 * Each sparkles row is {x, y, arm length, fall speed, fall direction in degrees, degrees
	 * between arms, arm count}.
	 */
	private static int[][] sparkles = null;
	private static int sparkleCount = 0;
	/**
	 * 2 * sparkleWave flakes are active. The wave grows by one every 16 frames while some flakes
	 * are still inactive.
	 */
	private static int sparkleWave = 1;
	private static int sparkleFrames = 0;

	/**
	 * Scroll units per text row, used in wrapText's return value and in drawScrollingText.
	 */
	private static int rowHeight = 10;
	private static String[] wrappedLines = null;
	private static int visibleRows = 0;
	private static int lineHeight = 0;
	private static int charWidth = 0;
	private static int scrollOffset = 0;
	/**
	 * The string the marquee last drew; a different string restarts scrollOffset at 0.
	 */
	private static String scrollText = "";
	/**
	 * Scroll positions that callers may set or reset; the draw methods below advance them one step
	 * per call.
	 */
	public static int titleScroll = 0;
	public static int textScrollY = 0;
	public static int textBaseY = 0;
	public static int helpScrollY = 0;

	/**
	 * On a tie it returns i.
	 */
	public static int max(int i, int j) {
		if (i >= j)
			return i;
		return j;
	}

	/**
	 * Both arrays are {x, y, width, height}, and touching edges count as overlap: a = {0,0,10,10}
	 * and b = {10,0,5,5} give 0 + 10 >= 10, so the result is true.
	 */
	public static boolean intersects(short[] a, short[] b) {
		if (a[1] <= b[1] + b[3] && a[1] + a[3] >= b[1] && a[0] <= b[0] + b[2] && a[0] + a[2] >= b[0])
			return true;
		return false;
	}

	/**
	 * Corners may come in any order, and the bounds are inclusive, so contains(5, 5, 10, 10, 0, 0)
	 * is true.
	 */
	public static final boolean contains(int px, int py, int x0, int y0, int x1, int y1) {
		if (x0 > x1) {
			if (px > x0 || px < x1)
				return false;
		} else if (px < x0 || px > x1)
			return false;
		if (y0 > y1) {
			if (py > y0 || py < y1)
				return false;
		} else if (py < y0 || py > y1)
			return false;
		return true;
	}

	/**
	 * Moves the point in place; a null array is ignored.
	 */
	public static void translate(short[] pos, int dx, int dy) {
		if (pos == null)
			return;
		pos[0] += dx;
		pos[1] += dy;
	}

	/**
	 * For positive i the result is 0 to i - 1; i == 0 returns 0 and avoids a division by zero.
	 */
	public static final int randomInt(int i) {
		if (i == 0)
			return 0;
		return Math.abs(random.nextInt()) % i;
	}

	// direction of (nx, ny) with 256 steps per full turn
	public static final int angleOf(int nx, int ny) {
		// Angle 0 points along +x and angle 64 along +y. A zero vector has no direction and gets
		// 0.
		if (nx == 0 && ny == 0)
			return 0;
		int nax = nx >= 0 ? nx : -nx;
		int nay = ny >= 0 ? ny : -ny;
		int intAngle;
		// Dividing the smaller magnitude by the larger keeps the 4096-scaled ratio within 0 to
		// 4096, the table's range; the steeper half is mirrored as 64 minus the angle. For (10,
		// -10) the ratio is 4096, the index is 32, and the quadrant gives 256 - 32 = 224.
		if (nax >= nay) {
			intAngle = arcTanIndex((nay << 12) / nax);
		} else
			intAngle = 64 - arcTanIndex((nax << 12) / nay);
		if (nx >= 0) {
			if (ny >= 0)
				return intAngle;
			return 256 - intAngle;
		} else if (ny >= 0)
			return 128 - intAngle;
		return intAngle + 128;
	}

	// binary search for the table entry closest to v
	private static final int arcTanIndex(int v) {
		// Halving steps from index 16 narrow iMin and iMax around v. For v = 2000 the search ends
		// at iMin = 18 (1937) and iMax = 19 (2061), and since 61 < 63 it returns 19.
		int iMin = 0;
		int iMax = ARC_TAB_SIZE;
		int i = ARC_TAB_SIZE / 2;
		int s = i;
		while (s > 0) {
			s >>= 1;
			if (ARC_TAB[i] > v) {
				iMax = i;
				i -= s;
			} else {
				iMin = i;
				i += s;
			}
		}
		if (ARC_TAB[iMax] - v < v - ARC_TAB[iMin])
			return iMax;
		return iMin;
	}

	/**
	 * Expects angles from 0 to 256. It folds the angle into 0 to 64 by symmetry, scales r by the
	 * 4096-based table, and negates between 64 and 192; cos(10, 32) = 10 * 2896 >> 12 = 7.
	 */
	private static int cos(int r, int intAngle) {
		int nIndex = intAngle;
		if (intAngle >= 128)
			nIndex = 256 - nIndex;
		if (nIndex > 64)
			nIndex = 128 - nIndex;
		int x = r * COS_TAB[nIndex] >> 12;
		if (intAngle > 64 && intAngle < 192)
			return -x;
		return x;
	}

	/**
	 * Uses the same folding as cos but is negative above 128: sin(10, 160) folds to index 32 and
	 * gives -7.
	 */
	private static int sin(int r, int intAngle) {
		int nIndex = intAngle;
		if (intAngle >= 128)
			nIndex = 256 - nIndex;
		if (nIndex > 64)
			nIndex = 128 - nIndex;
		int y = r * SIN_TAB[nIndex] >> 12;
		if (intAngle <= 128)
			return y;
		return -y;
	}

	// big-endian signed value of len bytes
	public static final int readInt(byte[] data, int offset, int len) {
		int nData = 0;
		for (int i = len - 1, j; i >= 0; i--) {
			j = ((len - i - 1) << 3);
			nData |= (data[offset + i]) << j & (255) << j;
		}
		switch (len) {
		case 1:
			nData = (byte) nData;
			break;
		case 2:
			nData = (short) nData;
			break;
		}
		return nData;
	}

	/**
	 * Builds all rain state from rainLevel: the splash slots and drift, then the band areas, then
	 * a random position and length for each drop.
	 */
	public static void initRain() {
		segments = new int[segmentCount][][];
		switch (rainLevel) {
		case 0:
			dropsPerBand = 2;
			sizeMin = smallSizeMin;
			sizeMax = smallSizeMax;
			ballWidth = 4;
			ballHeight = 2;
			bubbleStates = new byte[1];
			bubblePositions = new int[bubbleStates.length][];
			drift = 7;
			for (int i = 0; i < bubblePositions.length; i++)
				bubblePositions[i] = new int[2];
			break;
		case 1:
			dropsPerBand = 3;
			sizeMin = mediumSizeMin;
			sizeMax = mediumSizeMax;
			ballWidth = 6;
			ballHeight = 4;
			bubbleStates = new byte[2];
			bubblePositions = new int[bubbleStates.length][];
			drift = 13;
			for (int i = 0; i < bubblePositions.length; i++)
				bubblePositions[i] = new int[2];
			break;
		case 2:
			dropsPerBand = 4;
			sizeMin = largeSizeMin;
			sizeMax = largeSizeMax;
			ballWidth = 8;
			ballHeight = 6;
			bubbleStates = new byte[4];
			bubblePositions = new int[bubbleStates.length][];
			drift = 25;
			for (int i = 0; i < bubblePositions.length; i++)
				bubblePositions[i] = new int[2];
		}
		for (int i = 0; i < segments.length; i++) {
			segments[i] = new int[dropsPerBand][];
			for (int j = 0; j < segments[i].length; j++)
				segments[i][j] = new int[4];
		}
		// With three bands, 320 / 2 = 160 gives y ranges -160..0, 0..160 and 160..(320 - 40 -
		// (sizeMax - sizeMin)), which is 272 at level 0. Every band uses x 20..280.
		segmentBounds = new int[segmentCount][];
		for (int j = 0; j < segmentCount; j++) {
			segmentBounds[j] = new int[4];
			segmentBounds[j][0] = 20;
			segmentBounds[j][1] = 280;
			if (j == 0) {
				segmentBounds[j][2] = -160;
				segmentBounds[j][3] = (320 / (segmentCount - 1)) * j;
			} else if (j == segmentCount - 1) {
				segmentBounds[j][2] = segmentBounds[j - 1][3];
				segmentBounds[j][3] = (320 / (segmentCount - 1)) * j - 40 - (sizeMax - sizeMin);
			} else {
				segmentBounds[j][2] = segmentBounds[j - 1][3];
				segmentBounds[j][3] = (320 / (segmentCount - 1)) * j;
			}
		}
		for (int i = 0; i < segmentCount; i++) {
			for (int j = 0; j < dropsPerBand; j++) {
				segments[i][j][0] = randomInt(segmentBounds[i][1] - segmentBounds[i][0]) + segmentBounds[i][0];
				segments[i][j][1] = randomInt(segmentBounds[i][3] - segmentBounds[i][2]) + segmentBounds[i][2];
				// A length in [sizeMin, sizeMax - 1] is laid out along (-0.5, 0.866025), so each
				// streak slants 60 degrees below the horizontal toward the left.
				lineLength = randomInt(sizeMax - sizeMin) + sizeMin;
				segments[i][j][2] = (int) (segments[i][j][0] - lineLength * (float) 0.5);
				segments[i][j][3] = (int) (segments[i][j][1] + lineLength * (float) 0.866025);
			}
		}
	}

	/**
	 * Draws and advances the splashes first, then moves each streak, hands its lower end to an
	 * idle splash slot when it lands, and resets the streak.
	 */
	public static void drawRain(Graphics g) {
		g.setColor(0xFFFFFF);
		for (int t = 0; t < bubbleStates.length; t++) {
			if (bubbleStates[t] != 0) {
				int x = bubblePositions[t][0];
				int y = bubblePositions[t][1];
				// State 2 falls through into case 3, so the second splash frame draws both the
				// small and the doubled ellipse. After state 3 the slot returns to 0.
				switch (bubbleStates[t]) {
				case 1:
					g.drawArc(x - (ballWidth >> 1), y - (ballHeight >> 1), ballWidth, ballHeight, 0, 360);
					break;
				case 2:
					g.drawArc(x - (ballWidth >> 1), y - (ballHeight >> 1), ballWidth, ballHeight, 0, 360);
				case 3:
					g.drawArc(x - ballWidth, y - ballHeight, ballWidth << 1, ballHeight << 1, 0, 360);
					break;
				}
				bubbleStates[t]++;
				if (bubbleStates[t] > 3)
					bubbleStates[t] = 0;
			}
		}
		for (int i = 0; i < segmentCount; i++) {
			for (int j = 0; j < dropsPerBand; j++) {
				segments[i][j][0] -= drift;
				// 1.73 matches the streak's slope, so motion follows the streak; at level 0 a
				// drift of 7 moves it 7 left and 12 down.
				segments[i][j][1] += (int) (drift * 1.73f);
				segments[i][j][2] -= drift;
				segments[i][j][3] += (int) (drift * 1.73f);
				// Only the first idle slot takes a landing drop, and the landing zone is y
				// strictly between 160 and 280, the same test used for the reset.
				for (int k = 0; k < bubbleStates.length; k++) {
					if (bubbleStates[k] == 0 && segments[i][j][3] > 160 && segments[i][j][3] < 280) {
						bubblePositions[k][0] = segments[i][j][2];
						bubblePositions[k][1] = segments[i][j][3];
						bubbleStates[k]++;
						break;
					}
				}
				// restart once it lands or leaves the area
				if (segments[i][j][3] > 160 && segments[i][j][3] < 280 || segments[i][j][0] < 20 || segments[i][j][3] > 280)
					resetDrop(i, j);
				// The draw comes after any reset, so a landed drop appears at its new start in the
				// same frame.
				g.drawLine(segments[i][j][0], segments[i][j][1], segments[i][j][2], segments[i][j][3]);
			}
		}
	}

	/**
	 * Uses the same placement as initRain, inside band i's area.
	 */
	private static void resetDrop(int i, int j) {
		segments[i][j][0] = randomInt(segmentBounds[i][1] - segmentBounds[i][0]) + segmentBounds[i][0];
		segments[i][j][2] = (int) (segments[i][j][0] - lineLength * (float) 0.5);
		segments[i][j][1] = randomInt(segmentBounds[i][3] - segmentBounds[i][2]) + segmentBounds[i][2];
		segments[i][j][3] = (int) (segments[i][j][1] + lineLength * (float) 0.866025);
	}

	/**
	 * A flash starts when Game.frameCount is a multiple of 70. Because opacity jumps back to 255
	 * at fadeTimer 3 and 6, the alphas run 255, 175, 95, 255, 175, 95, 255, 175, 95, 15 over ten
	 * frames before it stops.
	 */
	public static void drawFlash(Graphics g) {
		if (Game.frameCount % 70 == 0)
			fading = true;
		if (fading) {
			if (fadeTimer == 3)
				fadeAlpha = 0x00FF;
			if (fadeTimer == 6)
				fadeAlpha = 0x00FF;
			VisualEffects.fillScreen(g, 0, 0, 240, 320, fadeAlpha << 24 | 0xFFFFFF);
			fadeAlpha -= 80;
			fadeTimer++;
			if (fadeAlpha < 0) {
				fadeAlpha = 255;
				fading = false;
				fadeTimer = 0;
			}
		}
	}

	/**
	 * Opacity rises 3 per call toward a cap of 64, 96 or 127 for levels 0 to 2 over a black
	 * overlay. After a switch to a lower level, the next call clamps it straight to the lower cap.
	 */
	public static void drawDarken(Graphics g) {
		switch (darkenLevel) {
		case 0:
			if ((fadeStep += 3) > 64)
				fadeStep = 64;
			VisualEffects.fillScreen(g, 0, 0, 240, 320, fadeStep << 24);
			break;
		case 1:
			if ((fadeStep += 3) > 96)
				fadeStep = 96;
			VisualEffects.fillScreen(g, 0, 0, 240, 320, fadeStep << 24);
			break;
		case 2:
			if ((fadeStep += 3) > 127)
				fadeStep = 127;
			VisualEffects.fillScreen(g, 0, 0, 240, 320, fadeStep << 24);
		}
	}

	/**
	 * Fires when frameCount % 50 is 0 or 1, so on two frames in a row, and draws a whole bolt from
	 * the top of the screen within one call. Each segment is a bright line with a darker line one
	 * pixel to each side.
	 */
	public static void drawLightning(Graphics g) {
		boltCount = screenWidth / boltStep;
		if (Game.frameCount % 50 < 2)
			flashing = true;
		if (flashing) {
			switch (flashType = randomInt(2)) {
			case 0:
				startX = boltMargin + randomInt(240 - (2 * boltMargin));
				startY = 0;
				// Subtraction binds before the shift, so (r - 60) << 8 / 360 maps -60..59 degrees
				// to -42..41 steps; 30 degrees gives 7680 / 360 = 21.
				boltAngle = (randomInt(maxBoltAngle * 2) - maxBoltAngle << 8) / 360;
				for (int step = 0; step < boltCount; step++) {
					if (step != 0) {
						startX = endX;
						startY = endY;
					}
					// The sign of the previous angle chooses the side, so the bolt keeps leaning
					// one way until a small negative angle truncates to 0 and switches the lean to
					// the right.
					if (boltAngle >= 0) {
						boltAngle = (randomInt(maxBoltAngle) << 8) / 360;
						endX = startX + sin(boltStep, boltAngle);
						endY = startY + cos(boltStep, boltAngle);
					} else {
						boltAngle = (randomInt(maxBoltAngle) - maxBoltAngle << 8) / 360;
						endX = startX - sin(boltStep, -boltAngle);
						endY = startY + cos(boltStep, -boltAngle);
					}
					g.setColor(0xCCFFFF);
					g.drawLine(startX, startY, endX, endY);
					g.setColor(0x33CCFF);
					g.drawLine(startX - 1, startY, endX - 1, endY);
					g.drawLine(startX + 1, startY, endX + 1, endY);
				}
				flashing = false;
				break;
			case 1:
				startX = boltMargin + randomInt(240 - (2 * boltMargin));
				startY = 0;
				boltAngle = (randomInt(maxBoltAngle * 2) - maxBoltAngle << 8) / 360;
				// The trunk runs for 4 or 5 segments; after that, two branches start at its end
				// and each takes a fresh random angle every step until boltCount is reached.
				int split = randomInt(2) + 4;
				for (int step = 0; step < boltCount; step++) {
					if (step != 0) {
						startX = endX;
						startY = endY;
					}
					if (step < split) {
						if (boltAngle >= 0) {
							boltAngle = (randomInt(maxBoltAngle) << 8) / 360;
							endX = startX + sin(boltStep, boltAngle);
							endY = startY + cos(boltStep, boltAngle);
						} else {
							boltAngle = (randomInt(maxBoltAngle) - maxBoltAngle << 8) / 360;
							endX = startX - sin(boltStep, -boltAngle);
							endY = startY + cos(boltStep, -boltAngle);
						}
						g.setColor(0xCCFFFF);
						g.drawLine(startX, startY, endX, endY);
						g.setColor(0x33CCFF);
						g.drawLine(startX - 1, startY, endX - 1, endY);
						g.drawLine(startX + 1, startY, endX + 1, endY);
					} else {
						// At the split both branches start from the trunk's last end point;
						// afterwards each branch continues from its own previous end.
						if (step == split) {
							fork1StartX = endX;
							fork1StartY = endY;
							fork2StartX = endX;
							fork2StartY = endY;
						} else {
							fork1StartX = fork1EndX;
							fork1StartY = fork1EndY;
							fork2StartX = fork2EndX;
							fork2StartY = fork2EndY;
						}
						boltAngle = (randomInt(maxBoltAngle * 2) - maxBoltAngle << 8) / 360;
						if (boltAngle > 0) {
							fork1EndX = fork1StartX + sin(boltStep, boltAngle);
							fork1EndY = fork1StartY + cos(boltStep, boltAngle);
						} else {
							fork1EndX = fork1StartX - sin(boltStep, -boltAngle);
							fork1EndY = fork1StartY + cos(boltStep, -boltAngle);
						}
						g.setColor(0xCCFFFF);
						g.drawLine(fork1StartX, fork1StartY, fork1EndX, fork1EndY);
						g.setColor(0x33CCFF);
						g.drawLine(fork1StartX - 1, fork1StartY, fork1EndX - 1, fork1EndY);
						g.drawLine(fork1StartX + 1, fork1StartY, fork1EndX + 1, fork1EndY);
						boltAngle = (randomInt(maxBoltAngle * 2) - maxBoltAngle << 8) / 360;
						if (boltAngle > 0) {
							fork2EndX = fork2StartX + sin(boltStep, boltAngle);
							fork2EndY = fork2StartY + cos(boltStep, boltAngle);
						} else {
							fork2EndX = fork2StartX - sin(boltStep, -boltAngle);
							fork2EndY = fork2StartY + cos(boltStep, -boltAngle);
						}
						g.setColor(0xCCFFFF);
						g.drawLine(fork2StartX, fork2StartY, fork2EndX, fork2EndY);
						g.setColor(0x33CCFF);
						g.drawLine(fork2StartX - 1, fork2StartY, fork2EndX - 1, fork2EndY);
						g.drawLine(fork2StartX + 1, fork2StartY, fork2EndX + 1, fork2EndY);
					}
				}
				flashing = false;
			}
		}
	}

	/**
	 * Any other snowLevel leaves the count from the previous call.
	 */
	public static void initSnow() {
		switch (snowLevel) {
		case 0:
			sparkleCount = 10;
			break;
		case 1:
			sparkleCount = 15;
			break;
		case 2:
			sparkleCount = 30;
		}
		sparkles = new int[sparkleCount][];
		for (int i = 0; i < sparkles.length; i++) {
			sparkles[i] = new int[7];
			for (int j = 0; j < sparkles[i].length; j++) {
				sparkles[i][0] = 20 + randomInt(260);
				sparkles[i][1] = 20 + randomInt(20);
				// randomInt(41) gives 39 or 40 in 2 of 41 cases, so most flakes get arm length 3
				// to 5, and a few get 7.
				if (randomInt(41) < 39)
					sparkles[i][2] = 3 + randomInt(3);
				else
					sparkles[i][2] = 7;
				sparkles[i][3] = sparkles[i][2];
				sparkles[i][4] = randomInt(30);
				// The arm spacing is 360 / (2 * length), so length 3 gives 60 degrees and 6 arms,
				// and length 7 gives 25 degrees and 14 arms. The fall speed equals the arm length.
				sparkles[i][5] = 360 / (sparkles[i][2] << 1);
				sparkles[i][6] = 360 / sparkles[i][5];
			}
		}
	}

	/**
	 * Each call moves every active flake, draws its rotating arms, respawns flakes that have left
	 * the area, and widens the active set over time.
	 */
	public static void drawSnow(Graphics g) {
		sparkleFrames++;
		g.setColor(0xFFFFFF);
		for (int i = 0; i < sparkles.length; i++) {
			// Flakes activate in index order, so the first inactive index means all later ones are
			// inactive too, and the loop stops there.
			if (i < sparkleWave << 1) {
				sparkleRotation -= 8;
				// A flake falling at direction 0 with speed 5 moves straight down 5 pixels. Larger
				// directions move it left by speed * sin(direction).
				sparkles[i][0] = sparkles[i][0] - (int) (sparkles[i][3] * Math.sin(sparkles[i][4] * Math.PI / 180));
				sparkles[i][1] = sparkles[i][1] + (int) (sparkles[i][3] * Math.cos(sparkles[i][4] * Math.PI / 180));
				for (int j = 0; j < sparkles[i][6]; j++) {
					sparkX = (int) (sparkles[i][0] + sparkles[i][2] * Math.cos((j * sparkles[i][5] + sparkleRotation) * Math.PI / 180));
					sparkY = (int) (sparkles[i][1] - sparkles[i][2] * Math.sin((j * sparkles[i][5] + sparkleRotation) * Math.PI / 180));
					g.drawLine(sparkles[i][0], sparkles[i][1], sparkX, sparkY);
				}
				// Respawn rerolls every field, as in initSnow.
				if (sparkles[i][0] < -5 || sparkles[i][1] > 280) {
					sparkles[i][0] = 20 + randomInt(260);
					sparkles[i][1] = 20 + randomInt(20);
					if (randomInt(41) < 39)
						sparkles[i][2] = 3 + randomInt(3);
					else
						sparkles[i][2] = 7;
					sparkles[i][3] = sparkles[i][2];
					sparkles[i][4] = randomInt(30);
					sparkles[i][5] = 360 / (sparkles[i][2] << 1);
					sparkles[i][6] = 360 / sparkles[i][5];
				}
			} else {
				if (sparkleFrames > 15) {
					sparkleFrames = 0;
					sparkleWave++;
				}
				break;
			}
		}
	}

	/**
	 * The cache key is the colour alone, so an image stays the size it was built with for that
	 * colour. Each new colour allocates width * height ints, 76800 for the full screen, so
	 * alternating flash and darken rebuilds the image on every call.
	 */
	public static final void fillScreen(Graphics g, int x, int y, int width, int height, int argb) {
		// 同一颜色的半透明图只建一次
		if (fadeImage == null || fadeColor != argb) {
			int[] rgb = new int[width * height];
			for (int i = 0; i < rgb.length; i++)
				rgb[i] = argb;
			// The final true keeps the alpha channel, so the overlay blends with what is already
			// drawn.
			fadeImage = Image.createRGBImage(rgb, width, height, true);
			fadeColor = argb;
		}
		g.drawImage(fadeImage, x, y, 0);
	}

	/**
	 * Needs wrappedLines and lineHeight from wrapText. The clip confines the lines to the box, and
	 * the full-screen clip is restored afterwards.
	 */
	public static void drawScrollingText(Graphics g, int x, int y, int width, int height, int scroll) {
		g.setClip(x, y, width, height);
		g.setColor(0xFFFFFF);
		// A scroll of 0 puts the first line at the box's bottom edge, and every rowHeight units of
		// scroll lift the text by one line.
		int top = y + height - (scroll * lineHeight) / rowHeight;
		for (int j = 0; j < wrappedLines.length; j++)
			g.drawString(wrappedLines[j], x, top + j * lineHeight, 0);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Cuts the text into rows holding a fixed number of characters, based on the width of one
	 * sample character. With charWidth 12, each row holds 216 / 12 = 18 characters, so a
	 * 40-character text gives rows of 18, 18 and 4.
	 */
	public static int wrapText(Font font, String text, int displayWidth, int displayHeight) {
		int rowWidth = 216;
		charWidth = font.charWidth('\u5bbd');
		lineHeight = font.getHeight() + 4;
		// lineHeight adds 4 pixels of spacing; a 12-pixel font gives 16, and 305 / 16 = 19 visible
		// rows.
		visibleRows = 305 / lineHeight;
		int charsPerRow = rowWidth / charWidth;
		if (text.length() % charsPerRow == 0) {
			wrappedLines = new String[text.length() / charsPerRow];
			for (int j = 0; j < wrappedLines.length; j++)
				wrappedLines[j] = text.substring(j * charsPerRow, (j + 1) * charsPerRow);
		} else {
			wrappedLines = new String[(text.length() / charsPerRow) + 1];
			for (int j = 0; j < wrappedLines.length; j++) {
				if (j != wrappedLines.length - 1)
					wrappedLines[j] = text.substring(j * charsPerRow, (j + 1) * charsPerRow);
				else
					wrappedLines[j] = text.substring(j * charsPerRow);
			}
		}
		// Returns the scroll range in rowHeight units; the 40-character example gives (19 + 3) *
		// 10 = 220. Empty text gives zero rows.
		return (visibleRows + (text.length() % charsPerRow == 0 ? text.length() / charsPerRow : text.length() / charsPerRow + 1)) * rowHeight;
	}

	/**
	 * Resource names get a leading slash and a .png suffix. Any failure returns null, so callers
	 * must check the result.
	 */
	public static final Image loadImage(String s) {
		Image image = null;
		try {
			image = Image.createImage("/" + s + ".png");
		} catch (Exception exception) {
			;
		}
		return image;
	}

	/**
	 * The text moves 3 pixels left per call inside a clip narrowed by that step.
	 */
	public static final void drawMarquee(Graphics g, String s, int x, int y, int width, int height) {
		int dx = 3;
		if (s != null && s != "") {
			int textWidth = GameFont.font.stringWidth(s);
			if (!scrollText.equals(s)) {
				scrollOffset = 0;
				scrollText = s;
			}
			g.setClip(x, y, width - dx, height);
			g.drawString(s, x - scrollOffset, y, Graphics.TOP | Graphics.LEFT);
			// Once the whole text has passed, the offset becomes -width, so the text comes back in
			// from the right edge of the box.
			if ((scrollOffset += dx) > textWidth)
				scrollOffset = -width;
			g.setClip(0, 0, 300, 380);
		}
	}

	/**
	 * Removes each [...] span including its brackets, matching each '[' to the first ']' after it.
	 * "a[b]c[d" becomes "ac[d", and "[a[b]c]" becomes "c]".
	 */
	public static String stripBrackets(String s) {
		StringBuffer sb = new StringBuffer(s);
		for (int i = 0; i < sb.length(); i++) {
			if (sb.charAt(i) == '[') {
				boolean closed = false;
				for (int j = i; j < sb.length(); j++) {
					if (sb.charAt(j) == ']') {
						sb.delete(i, j + 1);
						closed = true;
						break;
					}
				}
				// an unclosed '[' ends the search
				if (!closed)
					break;
				// search again from the start
				i = -1;
			}
		}
		return sb.toString();
	}

	/**
	 * Uses a fixed box 109 pixels wide at (71, 182). Text wider than the box scrolls left 3 pixels
	 * per call and restarts at 109 once it has fully left.
	 */
	public static void drawTitleMarquee(Graphics g, String s, int x, int y, int width, int height) {
		g.setFont(GameFont.font);
		int fontWidth = GameFont.charWidth;
		if (fontWidth * s.length() > 109) {
			if ((titleScroll -= 3) < -(fontWidth * s.length()))
				titleScroll = 109;
			g.setClip(71, 182, 109, 28);
			g.drawString(s, 71 + (titleScroll + 1), 182, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, 240, 320);
		} else
			g.drawString(s, 71, 182, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Wraps into a 200-pixel column at x 20 with a fixed number of characters per row. When the
	 * rows are taller than height, textScrollY rises one pixel per call and wraps from rows *
	 * fontHeight + height back to -height. textBaseY adds a further upward offset.
	 */
	public static void drawScrollingParagraph(Graphics g, String s, int x, int y, int width, int height) {
		g.setFont(GameFont.font);
		int fontWidth = GameFont.charWidth;
		int fontHeight = GameFont.charHeight;
		int numLetters = 200 / fontWidth;
		int numRows;
		if (s.length() % numLetters == 0)
			numRows = s.length() / numLetters;
		else
			numRows = s.length() / numLetters + 1;
		if (numRows * fontHeight > height) {
			if (++textScrollY > fontHeight * numRows + height)
				textScrollY = -height;
			g.setClip(20, y, 200, height);
			for (int k = 0; k < numRows; k++) {
				if (k != numRows - 1)
					g.drawString(s.substring(k * numLetters, (k + 1) * numLetters), 20, y - textScrollY - textBaseY + k * fontHeight, 0);
				else
					g.drawString(s.substring(k * numLetters), 20, y - textScrollY - textBaseY + k * fontHeight, 0);
			}
			g.setClip(0, 0, 240, 320);
		} else {
			g.setClip(20, y, 200, height);
			for (int k = 0; k < numRows; k++) {
				if (k != numRows - 1)
					g.drawString(s.substring(k * numLetters, (k + 1) * numLetters), 20, y + k * fontHeight, 0);
				else
					g.drawString(s.substring(k * numLetters), 20, y + k * fontHeight, 0);
			}
			g.setClip(0, 0, 240, 320);
		}
	}

	/**
	 * Works like drawScrollingParagraph but inside the given box, and it wraps at rows *
	 * fontHeight. Both share textScrollY, so switching between them carries the scroll over.
	 */
	public static void drawTextBox(Graphics g, String s, int x, int y, int width, int height) {
		g.setFont(GameFont.font);
		int fontWidth = GameFont.charWidth;
		int fontHeight = GameFont.charHeight;
		int numLetters = width / fontWidth;
		int numRows;
		if (s.length() % numLetters == 0)
			numRows = s.length() / numLetters;
		else
			numRows = s.length() / numLetters + 1;
		if (numRows * fontHeight > height) {
			if (++textScrollY > fontHeight * numRows)
				textScrollY = -height;
			g.setClip(x, y, width, height);
			for (int k = 0; k < numRows; k++) {
				if (k != numRows - 1)
					g.drawString(s.substring(k * numLetters, (k + 1) * numLetters), x, y - textScrollY + k * fontHeight, 0);
				else
					g.drawString(s.substring(k * numLetters), x, y - textScrollY + k * fontHeight, 0);
			}
			g.setClip(0, 0, 240, 320);
		} else {
			g.setClip(x, y, width, height);
			for (int k = 0; k < numRows; k++) {
				if (k != numRows - 1)
					g.drawString(s.substring(k * numLetters, (k + 1) * numLetters), x, y + k * fontHeight, 0);
				else
					g.drawString(s.substring(k * numLetters), x, y + k * fontHeight, 0);
			}
			g.setClip(0, 0, 240, 320);
		}
	}

	/**
	 * Wraps centred lines around the middle of the screen. Each line is drawn first in the shadow
	 * colour, 1 pixel right and lower, then in white on top.
	 */
	public static void drawShadowText(String s, Graphics g, Font font) {
		int fontHeight = 0;
		int fontWidth = font.charWidth('\u5bbd');
		fontHeight = font.getHeight() + 1;
		// Leaves four characters of margin: with charWidth 12, (240 - 48) / 12 = 16 characters per
		// row.
		int numLetters = (240 - (fontWidth << 2)) / fontWidth;
		int numRows;
		if (s.length() % numLetters == 0)
			numRows = s.length() / numLetters;
		else
			numRows = s.length() / numLetters + 1;
		String text = null;
		for (int k = 0; k < numRows; k++) {
			if (k != numRows - 1) {
				text = s.substring(k * numLetters, (k + 1) * numLetters);
				g.setColor(5788242);
				g.drawString(text, 240 / 2 + 1, 320 / 2 + 7 - (numRows / 2) * fontHeight + fontHeight * k, Graphics.HCENTER | Graphics.BOTTOM);
				g.setColor(0xFFFFFF);
				g.drawString(text, 240 / 2, 320 / 2 + 6 - (numRows / 2) * fontHeight + fontHeight * k, Graphics.HCENTER | Graphics.BOTTOM);
			} else {
				text = s.substring(k * numLetters);
				g.setColor(5788242);
				g.drawString(text, 240 / 2 + 1, 320 / 2 + 7 - (numRows / 2) * fontHeight + fontHeight * k, Graphics.HCENTER | Graphics.BOTTOM);
				g.setColor(0xFFFFFF);
				g.drawString(text, 240 / 2, 320 / 2 + 6 - (numRows / 2) * fontHeight + fontHeight * k, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Packs the high byte first, the same order readInt and bytesToInt read.
	 */
	public static byte[] shortToBytes(short value) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) (value >> 8);
		bytes[1] = (byte) (value);
		return bytes;
	}

	/**
	 * Reverses intToBytes; each & 0xFF stops negative bytes from filling the upper bits.
	 */
	public static int bytesToInt(byte[] data) {
		return (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
	}

	public static byte[] intToBytes(int value) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (value >> 24);
		bytes[1] = (byte) (value >> 16);
		bytes[2] = (byte) (value >> 8);
		bytes[3] = (byte) (value);
		return bytes;
	}

	// splits at every '#'; the separator argument is not used
	public static String[] split(String s, char ch) {
		// The list starts with -1 and then adds each '#' index, so n separators give n + 1 parts.
		// "a##b" gives "a", "" and "b", and an empty string gives one empty part.
		Vector vt = new Vector();
		Integer last;
		vt.addElement(last = new Integer(-1));
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '#')
				vt.addElement(last = new Integer(i));
		}
		String[] ret = new String[vt.size()];
		for (int i = 0; i < ret.length; i++) {
			if (i == ret.length - 1)
				ret[i] = s.substring(last.intValue() + 1);
			else {
				int start = ((Integer) vt.elementAt(i)).intValue();
				int end = last = (Integer) vt.elementAt(i + 1);
				ret[i] = s.substring(start + 1, end);
			}
		}
		return ret;
	}

	/**
	 * The start baseline is centred for charHeight spacing, but the lines step by charHeight + 2.
	 * For 3 items at charHeight 16 the baselines are 152, 170 and 188.
	 */
	public static void drawMenu(Graphics g) {
		int mStrY = 0;
		g.setFont(GameFont.font);
		g.setColor(0xFFFFFF);
		int menuSize = Game.menuItems.size();
		mStrY = 320 / 2 + (GameFont.charHeight / 2) - ((menuSize - 1) * GameFont.charHeight / 2);
		for (int i = 0; i < menuSize; i++)
			g.drawString((String) Game.menuItems.elementAt(i), 120, mStrY + i * (GameFont.charHeight + 2), Graphics.BOTTOM | Graphics.HCENTER);
	}

	public static void drawMessage(Graphics g) {
		int textY = 0;
		g.setFont(GameFont.font);
		g.setColor(0xFFFFFF);
		int lineCount = Game.messageLines.length;
		// An index of -1 means no image. Otherwise the image is drawn top-centred at y 4, and the
		// text block moves down by half the image's height.
		if (Game.messageImageIndex != -1) {
			g.drawImage(Game.messageImages[Game.messageImageIndex], 120, 4, Graphics.TOP | Graphics.HCENTER);
			textY = 320 / 2 + Game.messageImages[Game.messageImageIndex].getHeight() / 2;
			textY += (GameFont.charHeight / 2) - ((lineCount - 1) * GameFont.charHeight / 2);
		} else {
			textY = 320 / 2 + (GameFont.charHeight / 2);
			textY -= ((lineCount - 1) * GameFont.charHeight / 2);
		}
		for (int i = 0; i < lineCount; i++)
			g.drawString(Game.messageLines[i], 120, textY + i * GameFont.charHeight, Graphics.BOTTOM | Graphics.HCENTER);
	}

	/**
	 * The start is centred for single spacing, but the lines step by twice charHeight.
	 */
	public static void drawPrompt(Graphics g) {
		int textY = 0;
		g.setFont(GameFont.font);
		g.setColor(0xFFFFFF);
		int lineCount = GameText.promptLines.length;
		textY = 320 / 2 + (GameFont.charHeight / 2);
		textY -= ((lineCount - 1) * GameFont.charHeight / 2);
		for (int i = 0; i < lineCount; i++)
			g.drawString(GameText.promptLines[i], 120, textY + i * (GameFont.charHeight << 1), Graphics.BOTTOM | Graphics.HCENTER);
	}

	/**
	 * The clip keeps the help text inside its panel, and helpScrollY moves every line up together.
	 */
	public static void drawHelp(Graphics g) {
		g.setClip(22, 90, 176, 178);
		g.setFont(GameFont.font);
		for (int i = 0; i < GameText.helpLines.length; i++) {
			if (i == 1 || i == 16)
				g.setColor(0xFF0000);
			else
				g.setColor(0xFFFFFF);
			g.drawString(GameText.helpLines[i], 24, 90 + i * (GameFont.charHeight + 2) - helpScrollY, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, 240, 320);
	}
}
