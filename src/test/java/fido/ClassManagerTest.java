/*
 * Checks that ClassManager's cleanClass and reinitClass act on the class named by a fully
 * qualified name. Cleaning fido.b leaves MainCanvas's slotUsed null, and reinitialising it lets
 * addSlot hand out slot 0 again. Cleaning fido.a nulls Runner.state, and reinitialising it
 * rebuilds the array with 15 entries.
 */
package fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import calrarel.ClassManager;

public class ClassManagerTest {

    @Test
    public void cleanAndReinitByNameReachTheNamedClass() throws Exception {
        Emulator.start();

        ClassManager.cleanClass("fido.b");
        assertNull(Emulator.get(MainCanvas.class, "slotUsed"));
        ClassManager.reinitClass("fido.b");
        assertEquals(0, MainCanvas.addSlot(0, 0, 0, 0, -1, new byte[] {1, 2}, -1, (byte) 0, false));

        // Unqualified names are the unnamed package: "a" leaves fido's Runner ("fido.a") alone.
        ClassManager.cleanClass("a");
        assertNotNull(Runner.state);
        ClassManager.cleanClass("fido.a");
        assertNull(Runner.state);
        ClassManager.reinitClass("fido.a");
        assertEquals(15, Runner.state.length);
    }
}
