/*
 * Exercises RecordStorage on the emulator's record store. It writes through RecordStorage and
 * reads back either through it or raw with Emulator.record. The store is started once for the
 * class, so records persist from test to test, and each test reads only what it has itself
 * written.
 */
package fido;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordStorageTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void recordsAreNumberedFromOneAndFlagsAndColoursHaveFixedRecords() throws Exception {
        RecordStorage.saveBytes((byte) 5, new byte[] {4, 2});
        assertArrayEquals(new byte[] {4, 2}, RecordStorage.loadBytes(5, 2));
        RecordStorage.saveFlags((byte) 6, new boolean[] {false, true});
        // The flags go to record 1 whatever type byte is passed, each boolean stored as a byte 0
        // or 1.
        assertArrayEquals(new byte[] {0, 1}, Emulator.record(1));
        RecordStorage.saveColors((byte) 7, new int[] {1});
        assertArrayEquals(new byte[] {0, 0, 1}, Emulator.record(3));

        // appended records take the next numbers; a type 2 record holds three bytes an element
        int records = Emulator.records();
        RecordStorage.appendRecord((byte) 2, (byte) 4);
        RecordStorage.appendRecord((byte) 1, (byte) 4);
        assertEquals(records + 2, Emulator.records());
        // A count of 0 returns the whole record: four elements of three bytes make 12.
        assertEquals(12, RecordStorage.loadBytes(records + 1, 0).length);
        assertEquals(4, RecordStorage.loadBytes(records + 2, 0).length);
    }

    @Test
    public void coloursTakeThreeBytesRedFirstAndReadBackUnsigned() throws Exception {
        RecordStorage.saveColors((byte) 3, new int[] {0xFF8000, 75000});
        // Each colour is split big-endian into three bytes: 0xFF8000 gives FF 80 00, and 75000,
        // which is 0x0124F8, gives 01 24 F8.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0x80, 0, 1, 0x24, (byte) 0xF8}, Emulator.record(3));
        assertArrayEquals(new int[] {0xFF8000, 75000}, RecordStorage.loadColors(3, 2));
    }

    @Test
    public void askingForMoreColoursThanTheRecordHoldsThrows() throws Exception {
        RecordStorage.saveColors((byte) 3, new int[] {1, 2});
        try {
            RecordStorage.loadColors(3, 3);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }
}
