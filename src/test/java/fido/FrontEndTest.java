/*
 * Starts one MIDlet for all tests and reaches the menu, state 2. Each test opens an entry with
 * Play.open and its entry number, then checks the state reached and the keys that lead back. Side
 * effects are read from PMIDlet's statics, record 1, SoundPlayer's song 0 or the menu's private
 * fields.
 */
package fido;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import calrarel.ClassManager;

/** The main menu's entries, each test starting and ending on the menu. */
public class FrontEndTest {

    private static PMIDlet midlet;
    private static GameScreen menu;

    @BeforeClass
    public static void startAtTheMenu() throws Exception {
        midlet = Emulator.start();
        menu = midlet.frontEnd;
        // Two taps of 5 move the front end from its launch state 0 to the menu.
        Emulator.tap('5');
        Emulator.tap('5');
    }

    @Test
    public void fourAndSixWrapAroundTheMenuSkippingDisabledEntries() throws Exception {
        Play.open(menu, 1);
        Emulator.tap(-6);
        assertEquals(2, menu.state);
        // Selections after each step right, taken alternately with key 6 and key code -4; entries
        // 5 and 8 never come up, and after 9 the selection wraps to 1.
        int[] right = {2, 3, 4, 6, 7, 9, 1};
        for (int i = 0; i < right.length; i++) {
            Emulator.tap(i % 2 == 0 ? '6' : -4);
            assertEquals(right[i], Play.selected(menu));
        }
        // Going left with 4 and -3 alternately visits the same entries in reverse, wrapping from 1
        // to 9.
        int[] left = {9, 7, 6, 4, 3, 2, 1};
        for (int i = 0; i < left.length; i++) {
            Emulator.tap(i % 2 == 0 ? '4' : -3);
            assertEquals(left[i], Play.selected(menu));
        }
    }

    @Test
    public void soundEntryFlipsTheFlagAndSavesItForTheNextLaunch() throws Exception {
        // Entry 4 toggles PMIDlet.enabled[0], the sound flag, which starts off; the first byte of
        // record 1 and the state of song 0 are expected to follow it.
        Play.open(menu, 4);
        assertFalse(PMIDlet.enabled[0]);
        assertEquals(0, Emulator.record(1)[0]);
        assertEquals(Player.PREFETCHED, Emulator.song(0).getState());
        Emulator.tap('5');
        assertTrue(PMIDlet.enabled[0]);
        assertEquals(1, Emulator.record(1)[0]);
        assertEquals(Player.STARTED, Emulator.song(0).getState());

        // a later launch starts with the flags cleared and reads them back from record 1
        ClassManager.reinitClass("fido.PMIDlet");
        assertFalse(PMIDlet.enabled[0]);
        menu.load();
        assertTrue(PMIDlet.enabled[0]);
    }

    @Test
    public void helpPagesForwardToTheMenuAndBackToTheMenu() throws Exception {
        // Help is state 3; MainCanvas.busy is true only on the last page, page 2. Keys 6 and -7 go
        // forward, 4 and -6 go back, and 4 on page 0 returns to the menu.
        Play.open(menu, 2);
        assertEquals(3, menu.state);
        assertFalse(MainCanvas.busy);
        Emulator.tap('6');
        assertEquals(1, MainCanvas.pageIndex);
        assertFalse(MainCanvas.busy);
        Emulator.tap(-7);
        assertEquals(2, MainCanvas.pageIndex);
        assertTrue("last page", MainCanvas.busy);
        Emulator.tap('4');
        Emulator.tap(-6);
        assertEquals(0, MainCanvas.pageIndex);
        Emulator.tap('4');
        assertEquals(2, menu.state);

        // Taps of 5 reopen help and step through its pages, and one more 5 on the last page
        // returns to the menu.
        Emulator.tap('5');
        Emulator.tap('5');
        Emulator.tap('5');
        assertEquals(3, menu.state);
        Emulator.tap('5');
        assertEquals(2, menu.state);
    }

    @Test
    public void controlsGoBackWithFourOrTheLeftSoftKey() throws Exception {
        Play.open(menu, 3);
        assertEquals(4, menu.state);
        Emulator.tap(-6);
        assertEquals(2, menu.state);
        Emulator.tap('5');
        assertEquals(4, menu.state);
        Emulator.tap('4');
        assertEquals(2, menu.state);
    }

    @Test
    public void creditsRollUpTwoPixelsAFrameAndBackRestartsTheMusic() throws Exception {
        // Credits are state 5. After 300 ms the private scroll field has grown by an even amount,
        // and song 0 is stopped by hand so that the back key's restart of the music can be seen.
        Play.open(menu, 6);
        assertEquals(5, menu.state);
        int first = (Integer) Emulator.get(menu, "scroll");
        Emulator.frames(300);
        int later = (Integer) Emulator.get(menu, "scroll");
        assertTrue(later > first);
        assertEquals(0, (later - first) % 2);
        Emulator.song(0).stop();
        Emulator.tap(-6);
        assertEquals(2, menu.state);
        assertNull(Emulator.get(menu, "creditLines"));
        assertEquals(Player.STARTED, Emulator.song(0).getState());
    }

    @Test
    public void scoreTableShowsTheSavedScoresAndNamesAndBackClearsIt() throws Exception {
        // Scores are state 6 and show the five default scores with their three-byte names. The
        // first score appears as the digits 7, 5, 0, 0, 0 and holds floating-text slot 0 until -6
        // frees it and returns to entry 1.
        Play.open(menu, 7);
        assertEquals(6, menu.state);
        assertArrayEquals(new int[] {75000, 50000, 25000, 10000, 5000}, PMIDlet.counts);
        for (int i = 0; i < 5; i++) {
            assertArrayEquals(new byte[] {0xd, 0xa, 0x1b}, PMIDlet.buffers[i]);
        }
        assertArrayEquals(new byte[] {7, 5, 0, 0, 0}, ((byte[][]) Emulator.get(menu, "scoreDigits"))[0]);
        assertTrue(((boolean[]) Emulator.get(MainCanvas.class, "slotUsed"))[0]);
        Emulator.tap(-6);
        assertEquals(2, menu.state);
        assertEquals(1, Play.selected(menu));
        assertFalse(((boolean[]) Emulator.get(MainCanvas.class, "slotUsed"))[0]);
    }
}
