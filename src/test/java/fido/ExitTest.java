/*
 * Taps from the launch screen to front-end state 11 and checks that the left soft key (-6) returns
 * to state 2 and that 5 reopens 11. It then sends the right soft key (-7) and waits for the MIDlet
 * to end, expecting sound stopped and the menu song left prefetched.
 */
package fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void leftSoftKeyReturnsAndRightSoftKeyStopsTheSoundAndEndsTheMidlet() throws Exception {
        PMIDlet midlet = Emulator.start();
        Emulator.tap('5');
        Emulator.tap('5');
        Emulator.tap('4');
        Emulator.tap('5');
        assertEquals(11, midlet.frontEnd.state);
        Emulator.tap(-6);
        assertEquals(2, midlet.frontEnd.state);
        Emulator.tap('5');
        assertEquals(11, midlet.frontEnd.state);
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());

        // the MIDlet's event queue ends with it
        Emulator.display().keyPressed(-7);
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertFalse(SoundPlayer.playing);
        assertEquals(Player.PREFETCHED, Emulator.song(0).getState());
    }
}
