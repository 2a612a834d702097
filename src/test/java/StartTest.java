/*
 * Drives the title prompt and main menu with simulated key presses, checking the game state and
 * music flag after each press.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// 开始画面（音乐）、主菜单、帮助、退出
public class StartTest {

	/**
	 * Down and up happen before the tick, so the game sees a complete press within one frame.
	 */
	static void press(int mask) {
		Input.keyDown(mask);
		Input.keyUp(mask);
		Game.tick();
	}

	@Test
	public void promptMenuHelpAndExit() throws Throwable {
		if (Emu.outside(this, "promptMenuHelpAndExit")) {
			return;
		}
		new Game();
		press(Input.SOFT_RIGHT);
		assertEquals(Game.STATE_MENU, Game.state);
		assertFalse(Game.musicOn);
		press(Input.DOWN);
		press(Input.FIRE);
		assertEquals(Game.STATE_HELP, Game.state);
		press(Input.DOWN);
		assertTrue(VisualEffects.helpScrollY > 0);
		press(Input.UP);
		assertEquals(0, VisualEffects.helpScrollY);
		press(Input.SOFT_RIGHT);
		assertEquals(Game.STATE_MENU, Game.state);
		press(Input.FIRE);
		assertEquals(Game.STATE_MAP, Game.state);
		assertNotNull(Game.world);
		// running is set first so the assertFalse after choosing UP then FIRE proves that menu
		// item cleared it.
		Game.running = true;
		Game.setState(Game.STATE_MENU);
		press(Input.UP);
		press(Input.FIRE);
		assertFalse(Game.running);
	}

	@Test
	public void promptOkTurnsMusicOn() throws Throwable {
		if (Emu.outside(this, "promptOkTurnsMusicOn")) {
			return;
		}
		new Game();
		press(Input.FIRE);
		assertEquals(Game.STATE_MENU, Game.state);
		assertTrue(Game.musicOn);
	}
}
