/*
 * Launches with a JAD file setting Midlet-GetMoreGames, which the MIDlet keeps as moreGamesUrl.
 * Menu entries 9, 8 and 7 are reached going left from 1, and entry 8 opens state 17. Tapping 6
 * there has its request refused by the headless host, so the same MIDlet stays in state 17, and -6
 * returns to the menu.
 */
package fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MoreGamesTest {

    @Test
    public void theEntryIsThereWithTheUrlAndTheMidletStaysWhenTheRequestIsRefused() throws Exception {
        File jad = File.createTempFile("more", ".jad");
        jad.deleteOnExit();
        FileWriter writer = new FileWriter(jad);
        writer.write("Midlet-GetMoreGames: http://localhost/more\n");
        writer.close();
        PMIDlet midlet = Emulator.start("--propertiesjad", jad.getPath());
        assertEquals("http://localhost/more", midlet.moreGamesUrl);
        Emulator.tap('5');
        Emulator.tap('5');
        int[] left = {9, 8, 7};
        for (int entry : left) {
            Emulator.tap('4');
            assertEquals(entry, Play.selected(midlet.frontEnd));
        }
        Play.open(midlet.frontEnd, 8);
        assertEquals(17, midlet.frontEnd.state);

        // MicroEmulator's headless host answers platformRequest with false
        Emulator.tap('6');
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals(17, midlet.frontEnd.state);
        Emulator.tap(-6);
        assertEquals(2, midlet.frontEnd.state);
    }
}
