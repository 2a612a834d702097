/*
 * Runs the game on its own thread at a fixed rate. Each pass calls tick (input, the current
 * state's update, then any deferred state switch), repaints, and sleeps out the rest of the 60 ms.
 * tick and paint dispatch on state: prompt, help and menu are handled here, battle goes to
 * BattleController and map goes to GameWorld. State changes go through setState, which resets
 * per-state values and starts music. Key events become Input masks, and exceptions in tick or
 * paint are logged without stopping the loop.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game's canvas (240x320, full screen) and its loop. States:
 * 0 prompt (music on/off), 1 help, 2 main menu, 3 battle (BattleController), 4 map (GameWorld; talk and shops are
 * modes of the world).
 */
public class Game extends Canvas implements Runnable {
	public static final byte STATE_PROMPT = 0;
	public static final byte STATE_HELP = 1;
	public static final byte STATE_MENU = 2;
	public static final byte STATE_BATTLE = 3;
	public static final byte STATE_MAP = 4;
	// ms per tick
	public static final int TICK = 60;

	/**
	 * Set from outside; when it is null, exit() only stops the loop and the music.
	 */
	public static MIDlet midlet;
	public static Game canvas;
	public static GameWorld world;

	public static byte state = STATE_PROMPT;
	// a state to enter at the end of this tick (-1: none); BattleController writes 4 here
	public static int nextState = -1;
	public static int screenId = 0;
	public static boolean musicOn = false;
	public static boolean vibrationOn = false;
	/**
	 * Counts every tick, even when the state update throws.
	 */
	public static int frameCount = 0;
	public static Vector menuItems = new Vector();
	public static int menuIndex = 0;
	/**
	 * Talk screen data written by GameWorld.talk; a messageImageIndex of -1 means no portrait.
	 */
	public static String[] messageLines = new String[0];
	public static Image[] messageImages = new Image[0];
	public static int messageImageIndex = -1;

	public static boolean running = false;
	private static Thread thread;
	/**
	 * Identical consecutive errors print their stack trace only the first time.
	 */
	private static String lastError = null;

	public Game() {
		canvas = this;
		setFullScreenMode(true);
		menuItems.removeAllElements();
		menuItems.addElement("新游戏");
		menuItems.addElement("帮助");
		menuItems.addElement("退出");
		state = STATE_PROMPT;
		nextState = -1;
		System.out.println("DEBUG >> Game: canvas " + getWidth() + "x" + getHeight());
	}

	public void start() {
		// A second call while running is ignored, so only one loop thread runs.
		if (running) {
			return;
		}
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	public void run() {
		while (running) {
			long t0 = System.currentTimeMillis();
			tick();
			repaint();
			serviceRepaints();
			// Sleeps out the rest of the 60 ms tick, but at least 10 ms: a 55 ms pass waits 10 and
			// a 20 ms pass waits 40.
			long wait = TICK - (System.currentTimeMillis() - t0);
			try {
				Thread.sleep(wait > 10 ? wait : 10);
			} catch (InterruptedException e) {
			}
		}
		System.out.println("DEBUG >> Game: loop ended");
	}

	// one tick of the game: the loop calls it; a test may call it instead of running the loop
	public static void tick() {
		Input.update();
		try {
			switch (state) {
			case STATE_PROMPT:
				if (Input.isPressed(Input.OK)) {
					musicOn = true;
					setState(STATE_MENU);
				} else if (Input.isPressed(Input.SOFT_RIGHT)) {
					musicOn = false;
					setState(STATE_MENU);
				}
				break;
			case STATE_HELP:
				updateHelp();
				break;
			case STATE_MENU:
				updateMenu();
				break;
			case STATE_BATTLE:
				BattleController.update();
				break;
			case STATE_MAP:
				if (world != null) {
					world.update();
				}
				break;
			default:
				break;
			}
			// Deferred switches apply after the state's update, so a handler that writes nextState
			// finishes its tick before setState does the new state's entry work.
			if (nextState >= 0) {
				byte s = (byte) nextState;
				nextState = -1;
				setState(s);
			}
		} catch (Throwable e) {
			report("tick state " + state, e);
		}
		frameCount++;
	}

	private static void updateMenu() {
		int n = menuItems.size();
		if (Input.isPressed(Input.UP)) {
			// Adding n before subtracting keeps the index non-negative: index 0 of 3 becomes
			// (0+3-1)%3 = 2, the last item.
			menuIndex = (menuIndex + n - 1) % n;
		}
		if (Input.isPressed(Input.DOWN)) {
			menuIndex = (menuIndex + 1) % n;
		}
		if (Input.isPressed(Input.OK)) {
			System.out.println("DEBUG >> Game: menu " + menuItems.elementAt(menuIndex));
			switch (menuIndex) {
			case 0:
				// A fresh world resets heroes, bag, money and map; setState(MAP) then calls
				// endBattle, which does nothing when no battle is pending.
				world = new GameWorld();
				setState(STATE_MAP);
				break;
			case 1:
				setState(STATE_HELP);
				break;
			case 2:
				exit();
				break;
			}
		}
	}

	private static void updateHelp() {
		int step = GameFont.charHeight + 2;
		// The scroll limit is the height of all help lines less 178, floored at 0. With charHeight
		// 12 the step is 14, and 29 lines give 406 - 178 = 228.
		int max = GameText.helpLines.length * step - 178;
		if (max < 0) {
			max = 0;
		}
		if (Input.isPressed(Input.UP)) {
			VisualEffects.helpScrollY -= step;
		}
		if (Input.isPressed(Input.DOWN)) {
			VisualEffects.helpScrollY += step;
		}
		if (VisualEffects.helpScrollY > max) {
			VisualEffects.helpScrollY = max;
		}
		if (VisualEffects.helpScrollY < 0) {
			VisualEffects.helpScrollY = 0;
		}
		if (Input.isPressed(Input.SOFT_LEFT | Input.SOFT_RIGHT)) {
			setState(STATE_MENU);
		}
	}

	public static void setState(byte s) {
		System.out.println("DEBUG >> Game.setState " + state + " -> " + s);
		state = s;
		// There is no check against the current state, so re-entering a state repeats its reset
		// and restarts its music.
		switch (s) {
		case STATE_HELP:
			VisualEffects.helpScrollY = 0;
			break;
		case STATE_MENU:
			menuIndex = 0;
			if (musicOn) {
				Sound.play(0);
			}
			break;
		case STATE_BATTLE:
			if (musicOn) {
				Sound.play(4);
			}
			break;
		case STATE_MAP:
			// every exit of a battle comes here: the world ends the pending one
			if (world != null) {
				world.endBattle();
			}
			if (musicOn) {
				Sound.play(2);
			}
			break;
		default:
			break;
		}
	}

	// the main menu's exit: the MIDlet ends
	public static void exit() {
		System.out.println("DEBUG >> Game: exit");
		// The loop sees running as false after its current pass and ends.
		running = false;
		Sound.stopAll();
		if (midlet != null) {
			midlet.notifyDestroyed();
		}
	}

	protected void paint(Graphics g) {
		try {
			g.setClip(0, 0, 240, 320);
			g.setColor(0x000000);
			g.fillRect(0, 0, 240, 320);
			switch (state) {
			case STATE_PROMPT:
				VisualEffects.drawPrompt(g);
				drawSoftKeys(g, "开启", "关闭");
				break;
			case STATE_HELP:
				g.setFont(GameFont.font);
				g.setColor(0xFFFF00);
				g.drawString("帮助", 120, 60, Graphics.TOP | Graphics.HCENTER);
				g.setColor(0x808080);
				g.drawRect(20, 88, 180, 181);
				VisualEffects.drawHelp(g);
				drawSoftKeys(g, "", "返回");
				break;
			case STATE_MENU:
				drawMenuCursor(g);
				VisualEffects.drawMenu(g);
				drawSoftKeys(g, "确定", "");
				break;
			case STATE_BATTLE:
				BattleController.paint(g);
				break;
			case STATE_MAP:
				if (world != null) {
					world.paint(g);
				}
				break;
			default:
				break;
			}
		} catch (Throwable e) {
			report("paint state " + state, e);
		}
	}

	// a bar behind the chosen line and a mark on each side; lines as VisualEffects.drawMenu places them
	private static void drawMenuCursor(Graphics g) {
		int h = GameFont.charHeight;
		int n = menuItems.size();
		// Baseline of the chosen line: the n lines are centred on 160 and spaced h+2 apart. With h
		// 12, three items and index 1: 160 + 6 - 12 + 14 = 168.
		int bottom = 320 / 2 + (h / 2) - ((n - 1) * h / 2) + menuIndex * (h + 2);
		int w = GameFont.font.stringWidth((String) menuItems.elementAt(menuIndex)) + 24;
		g.setColor(0x2040A0);
		g.fillRect(120 - w / 2, bottom - h - 1, w, h + 2);
		g.setColor(0xFFFF00);
		int y = bottom - h / 2 - 1;
		int x = 120 - w / 2 - 4;
		// Two 6 px triangles sit 4 px outside the bar, with their tips pointing in at it.
		g.fillTriangle(x - 6, y - 5, x - 6, y + 5, x, y);
		x = 120 + w / 2 + 4;
		g.fillTriangle(x + 6, y - 5, x + 6, y + 5, x, y);
	}

	private static void drawSoftKeys(Graphics g, String left, String right) {
		g.setFont(GameFont.font);
		g.setColor(0xFFFFFF);
		g.drawString(left, 4, 316, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(right, 236, 316, Graphics.BOTTOM | Graphics.RIGHT);
	}

	private static void report(String where, Throwable e) {
		String msg = where + ": " + e;
		System.out.println("DEBUG >> " + msg);
		if (!msg.equals(lastError)) {
			e.printStackTrace();
		}
		lastError = msg;
	}

	protected void keyPressed(int keyCode) {
		Input.keyDown(Input.toMask(keyCode, gameAction(keyCode)));
	}

	protected void keyReleased(int keyCode) {
		Input.keyUp(Input.toMask(keyCode, gameAction(keyCode)));
	}

	/**
	 * getGameAction throws IllegalArgumentException for an invalid key code; 0 then leaves the
	 * mapping to the raw code.
	 */
	private int gameAction(int keyCode) {
		try {
			return getGameAction(keyCode);
		} catch (Throwable e) {
			return 0;
		}
	}

	protected void showNotify() {
		// Held keys are dropped whenever the canvas is shown or hidden, so a key released off
		// screen does not stay down.
		Input.clear();
	}

	protected void hideNotify() {
		Input.clear();
	}
}
