/*
 * Follows the front end from the splash (state 0) through state 1 to state 2, checking that song 0
 * is prefetched at state 1 and started only at state 2.
 */
package fido;

import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class SplashToMenuTest {

    @Test
    public void fiveTwiceLeadsFromTheSplashToTheMenuAndStartsItsMusic() throws Exception {
        PMIDlet midlet = Emulator.start();
        assertEquals(0, midlet.frontEnd.state);
        Emulator.tap('7');
        assertEquals(0, midlet.frontEnd.state);
        Emulator.tap('5');
        assertEquals(1, midlet.frontEnd.state);
        assertEquals(Player.PREFETCHED, Emulator.song(0).getState());
        Emulator.tap('5');
        assertEquals(2, midlet.frontEnd.state);
        assertEquals(Player.STARTED, Emulator.song(0).getState());
    }
}
