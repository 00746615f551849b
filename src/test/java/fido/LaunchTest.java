/*
 * Launches fresh and checks that the canvas is shown and that both the canvas and the front end
 * are in state 0. It also checks that the store holds eight records: flags 1, 0, 0; a zero byte;
 * five default scores read through loadColors; and five identical three-byte names.
 */
package fido;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LaunchTest {

    @Test
    public void firstLaunchLoadsInSixStagesAndWritesTheDefaultRecords() throws Exception {
        PMIDlet midlet = Emulator.start();
        assertSame(midlet.canvas, Emulator.display().getCurrent());
        assertEquals(0, midlet.canvas.state);
        assertEquals(0, midlet.frontEnd.state);

        assertEquals(8, Emulator.records());
        assertArrayEquals(new byte[] {1, 0, 0}, Emulator.record(1));
        assertArrayEquals(new byte[] {0}, Emulator.record(2));
        assertArrayEquals(new int[] {75000, 50000, 25000, 10000, 5000}, RecordStorage.loadColors(3, 5));
        for (int id = 4; id <= 8; id++) {
            assertArrayEquals(new byte[] {0xd, 0xa, 0x1b}, Emulator.record(id));
        }
    }
}
