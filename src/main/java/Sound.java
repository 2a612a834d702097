/*
 * Plays looping MIDI tunes from resources, with at most one Player held in static fields. play
 * does nothing when music is off or the same tune is already playing. Otherwise it closes the
 * current player, opens /sound/<id>.mid, then realizes, prefetches, loops without end and starts
 * it. Any failure is printed and leaves no tune current.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music: one tune at a time, from the resource /sound/<n>.mid (placeholder tunes).
 * 0 title and menu, 1 spare, 2 map, 3 spare, 4 battle. Any failure is caught and printed.
 */
public final class Sound {
	private static Player player = null;
	// id of the tune playing, -1 none
	private static int current = -1;

	public static synchronized void play(int id) {
		if (!Game.musicOn) {
			return;
		}
		// Asking for the tune already playing keeps it running instead of restarting it from the
		// beginning.
		if (id == current && player != null) {
			return;
		}
		stopAll();
		InputStream in = null;
		try {
			in = Sound.class.getResourceAsStream("/sound/" + id + ".mid");
			if (in == null) {
				System.out.println("DEBUG >> Sound: no /sound/" + id + ".mid");
				return;
			}
			player = Manager.createPlayer(in, "audio/midi");
			if (player == null) {
				System.out.println("DEBUG >> Sound: no player for " + id);
				return;
			}
			player.realize();
			player.prefetch();
			// A loop count of -1 repeats the tune indefinitely.
			player.setLoopCount(-1);
			player.start();
			current = id;
			System.out.println("DEBUG >> Sound: play " + id);
		} catch (Throwable e) {
			System.out.println("DEBUG >> Sound: cannot play " + id + ": " + e);
			close();
			try {
				if (in != null)
					in.close();
			} catch (Throwable x) {
			}
		}
	}

	public static synchronized void stop(int id) {
		if (id == current) {
			stopAll();
		}
	}

	public static synchronized void stopAll() {
		close();
	}

	private static void close() {
		if (player != null) {
			try {
				player.stop();
			} catch (Throwable e) {
				System.out.println("DEBUG >> Sound: stop: " + e);
			}
			try {
				player.close();
			} catch (Throwable e) {
			}
		}
		// These are reset even when stop or close threw, so the next play starts from a clean
		// state.
		player = null;
		current = -1;
	}
}
