/*
 * Pauses a running game with the right soft key and walks the pause menu, whose selection is
 * GameScreen2's private menuIndex. It covers continue (0), the sound flag (1), main menu (3) and
 * exit (4); the last two ask for confirmation first.
 */
package fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseMenuTest {

    private static int entry() throws Exception {
        return (Integer) Emulator.get(GameScreen2.class, "menuIndex");
    }

    /** Moves over the pause menu with the key and checks each entry reached. */
    private static void move(int key, int... entries) throws Exception {
        for (int entry : entries) {
            Emulator.tap(key);
            assertEquals(entry, entry());
        }
    }

    @Test
    public void softKeyPausesAndTheMenuContinuesFlipsSoundLeavesOrExits() throws Exception {
        final PMIDlet midlet = Play.start();
        Emulator.tap(-7);
        assertEquals(1, GameScreen2.state);
        assertEquals(0, entry());
        // While paused, the frame timer's clock is off, so the game timer stays put through 1.2 s
        // of frames.
        assertFalse(midlet.canvas.frameTimer.clockEnabled);
        int timer = GameScreen2.timer;
        Emulator.frames(1200);
        assertEquals(timer, GameScreen2.timer);

        // the music entry (2) is disabled
        move('6', 1, 3, 4, 0);
        move('4', 4, 3, 1);
        // 5 on entry 1 turns sound off, and the flag, record 1 and the game song follow; -7 on the
        // same entry turns it back on.
        Emulator.tap('5');
        assertFalse(PMIDlet.enabled[0]);
        assertEquals(0, Emulator.record(1)[0]);
        assertEquals(Player.PREFETCHED, Emulator.song(1).getState());
        Emulator.tap(-7);
        assertTrue(PMIDlet.enabled[0]);
        assertEquals(1, Emulator.record(1)[0]);
        assertEquals(Player.STARTED, Emulator.song(1).getState());

        // main menu and exit ask first; the left soft key goes back
        move('6', 3);
        Emulator.tap('5');
        // Main menu confirms in state 7 after 5, and exit in state 4 after -7; -6 returns from
        // either to the pause menu, state 1.
        assertEquals(7, GameScreen2.state);
        Emulator.tap(-6);
        assertEquals(1, GameScreen2.state);
        move('6', 4);
        Emulator.tap(-7);
        assertEquals(4, GameScreen2.state);
        Emulator.tap(-6);
        assertEquals(1, GameScreen2.state);

        move('6', 0);
        Emulator.tap('5');
        // Continue resumes play in state 6 and turns the clock back on.
        assertEquals(6, GameScreen2.state);
        assertTrue(midlet.canvas.frameTimer.clockEnabled);

        // main menu, confirmed, goes back to the front end's menu
        Emulator.tap(-6);
        // The left soft key during play also pauses, with the selection back on entry 0; two taps
        // of 5 choose and confirm main menu.
        move('4', 4, 3);
        Emulator.tap('5');
        Emulator.tap('5');
        assertEquals(0, midlet.canvas.state);
        assertEquals(2, midlet.frontEnd.state);
        assertEquals(Player.STARTED, Emulator.song(0).getState());

        // exit, confirmed, ends the MIDlet
        Play.newGame(midlet);
        Emulator.tap(-6);
        move('4', 4);
        Emulator.tap('5');
        assertEquals(4, GameScreen2.state);
        // Sent without sync, whose callSerially wait would no longer be served once the MIDlet has
        // ended.
        Emulator.display().keyPressed(-7);
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
