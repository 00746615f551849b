/*
 * Plays whole games until the clock runs out and checks the high-score table in record 3 and the
 * name saved for slot 3 in record 7. Both games share the MIDlet, so the second sees the table the
 * first left.
 */
package fido;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimeOutTest {

    private static void runOutOfTime() throws Exception {
        GameScreen2.timer = 0;
        Emulator.waitFor(() -> GameScreen2.state == 2);
        assertTrue(((boolean[]) Emulator.get(MainCanvas.class, "slotUsed"))[0]);
    }

    @Test
    public void aScoreThatBeatsAnEntryIsEnteredWithANameAndOneThatBeatsNoneGoesToTheMenu() throws Exception {
        PMIDlet midlet = Play.start();
        // lower entries shift down; a score equal to an entry goes below it
        GameScreen2.score = 25000;
        runOutOfTime();
        Emulator.tap(-6);
        // 25000 ties the entry already at 25000 and is placed below it, in slot 3.
        assertArrayEquals(new int[] {75000, 50000, 25000, 25000, 10000}, RecordStorage.loadColors(3, 5));
        assertEquals(3, GameScreen2.selectedSlot);
        GameScreen frontEnd = midlet.frontEnd;
        assertEquals(0, midlet.canvas.state);
        assertEquals(10, frontEnd.state);

        // 2 and 8 change the letter (36 symbols, wrapping), 4 and 6 move; the left soft key saves
        byte[] name = (byte[]) Emulator.get(frontEnd, "nameGlyphs");
        Emulator.tap('2');
        Emulator.tap('6');
        for (int i = 0; i < 11; i++) Emulator.tap('8');
        // Glyphs start at 10 and 8 lowers the letter, so eleven taps take 10 down past 0 and wrap
        // to 35.
        assertArrayEquals(new byte[] {11, 35, 10}, name);
        Emulator.tap('6');
        Emulator.tap('6');
        Emulator.tap('2');
        Emulator.tap('4');
        Emulator.tap('4');
        Emulator.tap('4');
        Emulator.tap('2');
        // The cursor stops at both ends: two taps of 6 from the middle reach the last letter, and
        // three of 4 leave it on the first.
        assertArrayEquals(new byte[] {12, 35, 11}, name);
        Emulator.tap(-6);
        assertArrayEquals(new byte[] {12, 35, 11}, Emulator.record(4 + 3));
        assertEquals(6, frontEnd.state);
        assertArrayEquals(new byte[] {12, 35, 11}, PMIDlet.buffers[3]);

        Emulator.tap(-6);
        Play.newGame(midlet);
        runOutOfTime();
        Emulator.tap(-6);
        assertEquals(-1, GameScreen2.selectedSlot);
        assertEquals(2, midlet.frontEnd.state);
        assertArrayEquals(new int[] {75000, 50000, 25000, 25000, 10000}, RecordStorage.loadColors(3, 5));
    }
}
