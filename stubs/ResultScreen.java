/*
 * STAND-IN: this is not the game's billing screen. The original paid-feature (SMS billing) screen is not rebuilt.
 * This stand-in shows what would be offered (screen 6: kill-all 焚灭 once it is no longer free; screen 7: revive
 * after a defeat), answers "unpaid", grants nothing (it never touches the battle: no restoreFighters, no end of the
 * battle) and goes back to Game.canvas on any key.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class ResultScreen extends Canvas {
	// the last screen shown and how many were opened (for tests)
	public static ResultScreen last = null;
	public static int opened = 0;

	public final int screenId;
	private final int width;
	private final int height;
	private final MIDlet midlet;

	public ResultScreen(int w, int h, Displayable previous, MIDlet midlet, Canvas canvas, int screenId) {
		this.width = w;
		this.height = h;
		this.midlet = midlet;
		this.screenId = screenId;
		last = this;
		opened++;
		setFullScreenMode(true);
		System.out.println("DEBUG >> ResultScreen (stand-in): screen " + screenId + ", " + "unpaid");
		if (midlet != null) {
			Display.getDisplay(midlet).setCurrent(this);
		}
	}

	// the answer of the billing stand-in: always unpaid
	public boolean paid() {
		return false;
	}

	private String offer() {
		switch (screenId) {
		case 6:
			return "焚灭：一击消灭全部敌人";
		case 7:
			return "复活：战败后全员复活";
		default:
			return "付费功能 " + screenId;
		}
	}

	protected void paint(Graphics g) {
		g.setClip(0, 0, width, height);
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		g.setFont(GameFont.font);
		int h = GameFont.charHeight + 6;
		int y = 60;
		g.setColor(0xFFFF00);
		g.drawString("付费功能", width / 2, y, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		g.drawString(offer(), width / 2, y += 2 * h, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xFF4040);
		g.drawString("未付费", width / 2, y += 2 * h, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xA0A0A0);
		g.drawString("计费未实现（替身画面）", width / 2, y += h, Graphics.TOP | Graphics.HCENTER);
		g.drawString("不提供任何效果", width / 2, y += h, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xFFFFFF);
		g.drawString("按任意键返回", width / 2, height - 30, Graphics.TOP | Graphics.HCENTER);
	}

	protected void keyPressed(int keyCode) {
		close();
	}

	// back to the game's canvas; grants nothing
	private void close() {
		System.out.println("DEBUG >> ResultScreen (stand-in): back to the game, nothing granted");
		if (midlet != null) {
			Display.getDisplay(midlet).setCurrent(Game.canvas);
		}
	}
}
