/*
 * Starts the game on first launch and shows its canvas, and stops the game on destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// the MIDlet the host starts: org.microemu.app.Main ... GameMIDlet
public class GameMIDlet extends MIDlet {
	protected void startApp() {
		// A resume with a live, running canvas only shows it again, without building a new Game.
		if (Game.canvas == null || !Game.running) {
			System.out.println("DEBUG >> GameMIDlet: start");
			Game.midlet = this;
			new Game();
			Game.canvas.start();
		}
		Display.getDisplay(this).setCurrent(Game.canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		Game.running = false;
		Sound.stopAll();
	}
}
