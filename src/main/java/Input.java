import javax.microedition.lcdui.Canvas;

/**
 * Keys, fed by Game's keyPressed/keyReleased.
 * Masks: 1 up, 2 down, 4 left, 8 right, 2048 '#', 4096 left soft key, 8192 right soft key, 16384 fire/'5'
 * (20480 = left soft or fire), 32768 any other key.
 * A press counts once: key events collect in "pending"; Game calls update() at the start of each tick, which makes
 * them this tick's presses; every isPressed() in that tick sees them (the battle asks several masks per tick); the
 * next update() drops them. Keys held down (for walking) are read with isHeld().
 */
public final class Input {
	public static final int UP = 1;
	public static final int DOWN = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int POUND = 2048;
	public static final int SOFT_LEFT = 4096;
	public static final int SOFT_RIGHT = 8192;
	public static final int FIRE = 16384;
	public static final int OK = 20480;
	public static final int OTHER = 32768;

	// presses of this tick
	public static int pressed = 0;
	// presses since the last update()
	private static int pending = 0;
	// keys down now
	public static int held = 0;

	public static int toMask(int keyCode, int gameAction) {
		switch (keyCode) {
		case -6:
		case -21:
			return SOFT_LEFT;
		case -7:
		case -22:
			return SOFT_RIGHT;
		case Canvas.KEY_POUND:
			return POUND;
		case Canvas.KEY_NUM5:
		case -5:
			return FIRE;
		case Canvas.KEY_NUM2:
			return UP;
		case Canvas.KEY_NUM8:
			return DOWN;
		case Canvas.KEY_NUM4:
			return LEFT;
		case Canvas.KEY_NUM6:
			return RIGHT;
		}
		switch (gameAction) {
		case Canvas.UP:
			return UP;
		case Canvas.DOWN:
			return DOWN;
		case Canvas.LEFT:
			return LEFT;
		case Canvas.RIGHT:
			return RIGHT;
		case Canvas.FIRE:
			return FIRE;
		}
		return OTHER;
	}

	public static synchronized void keyDown(int mask) {
		held |= mask;
		pending |= mask;
	}

	public static synchronized void keyUp(int mask) {
		held &= ~mask;
	}

	// start of a tick: the presses since the last tick become this tick's presses
	public static synchronized void update() {
		pressed = pending;
		pending = 0;
	}

	public static boolean isPressed(int mask) {
		return (pressed & mask) != 0;
	}

	public static boolean anyKeyPressed() {
		return pressed != 0;
	}

	public static boolean isHeld(int mask) {
		return (held & mask) != 0;
	}

	public static synchronized void clear() {
		pressed = 0;
		pending = 0;
		held = 0;
	}
}
