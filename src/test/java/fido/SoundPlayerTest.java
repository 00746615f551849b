/*
 * Checks which player SoundPlayer starts for each id by reading the states of the players the
 * emulator holds. The tests share those players and the static sound flag, so each one leaves
 * sound enabled.
 */
package fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** SoundPlayer's song ids on the MIDlet's players (songs main and juego, effect obj), at its splash. */
public class SoundPlayerTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    private static Player effect() throws Exception {
        return ((Player[]) Emulator.get(SoundPlayer.class, "soundPlayers"))[0];
    }

    private static void assertStates(int song0, int song1, int effect) throws Exception {
        assertEquals(song0, Emulator.song(0).getState());
        assertEquals(song1, Emulator.song(1).getState());
        assertEquals(effect, effect().getState());
    }

    @Test
    public void songsComeFirstThenEffectsAndHundredStopsAll() throws Exception {
        PMIDlet.enabled[0] = true;
        SoundPlayer.play((byte) 1, 0);
        // A call with a second argument selects a song: id 1 starts song 1 and leaves song 0 and
        // the effect player prefetched but stopped.
        assertStates(Player.PREFETCHED, Player.STARTED, Player.PREFETCHED);
        // the effects follow the two songs: 2 is the first effect
        SoundPlayer.play((byte) 2);
        assertStates(Player.PREFETCHED, Player.PREFETCHED, Player.STARTED);
        SoundPlayer.play((byte) 0, 0);
        SoundPlayer.play((byte) 3);
        SoundPlayer.play((byte) -1);
        // After this sequence song 0 plays and the effect player is back at PREFETCHED.
        assertStates(Player.STARTED, Player.PREFETCHED, Player.PREFETCHED);
        SoundPlayer.play((byte) 100);
        assertStates(Player.PREFETCHED, Player.PREFETCHED, Player.PREFETCHED);
        assertFalse(SoundPlayer.playing);
    }

    @Test
    public void nothingPlaysWithTheSoundOff() throws Exception {
        // Id 100 first stops anything the other test left playing, so all three players start from
        // PREFETCHED.
        SoundPlayer.play((byte) 100);
        PMIDlet.enabled[0] = false;
        SoundPlayer.play((byte) 0, 0);
        SoundPlayer.play((byte) 2);
        PMIDlet.enabled[0] = true;
        assertStates(Player.PREFETCHED, Player.PREFETCHED, Player.PREFETCHED);
    }
}
