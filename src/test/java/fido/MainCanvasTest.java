/*
 * Calls MainCanvas's static text helpers on an offscreen 176×208 Graphics and checks their
 * results. It covers formatNumber's glyph bytes, concat's joining, how drawMessage splits glyph
 * text into lines and pages and reports the last page, and the five floating-text slots.
 */
package fido;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** MainCanvas's text rules; the MIDlet stays on its splash screen, which uses none of them. */
public class MainCanvasTest {

    private static Graphics graphics;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        graphics = Image.createImage(176, 208).getGraphics();
    }

    @Test
    public void formatNumberPadsWithZerosAndPutsTheSignGlyphFirst() {
        // Output is padded with zero glyphs up to the width; 1234 keeps all four digits at width
        // 2, and for -7 glyph 51 comes before the padded digits.
        assertArrayEquals(new byte[] {0, 0, 5}, MainCanvas.formatNumber(5, 3));
        assertArrayEquals(new byte[] {1, 2, 3, 4}, MainCanvas.formatNumber(1234, 2));
        assertArrayEquals(new byte[] {51, 0, 7}, MainCanvas.formatNumber(-7, 2));
    }

    @Test
    public void concatJoinsAndCanWrapInBrackets() {
        assertArrayEquals(new byte[] {1, 2, 3}, MainCanvas.concat(new byte[] {1}, new byte[] {2, 3}, false));
        // With the bracket flag set, glyphs 43 and 42 enclose the join, each set off from it by
        // glyph 100, the space glyph of the text helper.
        assertArrayEquals(new byte[] {43, 100, 1, 2, 100, 42}, MainCanvas.concat(new byte[] {1}, new byte[] {2}, true));
    }

    /** n words of two glyphs, each followed by a space: 8 words fill a 24-glyph line. */
    private static byte[] text(int words) {
        byte[] text = new byte[words * 3];
        // Glyphs 10 and 11 are followed by 100, so each word with its space takes three bytes.
        for (int i = 0; i < text.length; i++) text[i] = (byte) (i % 3 == 2 ? 100 : 10 + i % 3);
        return text;
    }

    @Test
    public void drawMessageShowsTenLinesAPageAndTellsTheLastPage() {
        // 82 words need 11 lines of 8, so page 0 is not the last and page 1 is; 77 words fill
        // exactly 10 lines, one page.
        byte[] elevenLines = text(8 * 10 + 2);
        MainCanvas.pageIndex = 0;
        assertFalse(MainCanvas.drawMessage(graphics, elevenLines, true));
        MainCanvas.pageIndex = 1;
        assertTrue(MainCanvas.drawMessage(graphics, elevenLines, true));
        MainCanvas.pageIndex = 0;
        assertTrue(MainCanvas.drawMessage(graphics, text(8 * 9 + 5), false));
        // a break glyph ends a line early
        byte[] broken = text(8 * 9 + 5);
        // Glyph 109 at byte 5 ends the first line after two words, pushing the 77-word text onto
        // an eleventh line.
        broken[5] = 109;
        assertFalse(MainCanvas.drawMessage(graphics, broken, false));
        // each of two breaks in one line's span ends a line, and so does one in the last line
        broken = text(8 * 9 + 2);
        assertTrue(MainCanvas.drawMessage(graphics, broken, false));
        // 74 words need 10 lines; breaks at bytes 2 and 5 each end a line, which takes the text
        // past one page.
        broken[2] = 109;
        broken[5] = 109;
        assertFalse(MainCanvas.drawMessage(graphics, broken, false));
        broken = text(8 * 9 + 2);
        // Byte 218 is the space after the first word of the tenth line, bytes 216 to 221, and a
        // break there pushes the last word onto line eleven.
        broken[218] = 109;
        assertFalse(MainCanvas.drawMessage(graphics, broken, false));
    }

    @Test
    public void aMessageShorterThanALineIsShown() {
        Image page = Image.createImage(176, 208);
        Graphics g = page.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        MainCanvas.pageIndex = 0;
        MainCanvas.drawMessage(g, text(2), false);
        int[] line = new int[176 * 24];
        // Reads the 24-pixel band starting at row 26, where the first line is expected, and
        // requires some ink in it.
        page.getRGB(line, 0, 176, 0, 26, 176, 24);
        int inked = 0;
        for (int pixel : line) if ((pixel & 0xffffff) != 0) inked++;
        assertTrue(inked > 0);
    }

    @Test
    public void fiveFloatingTextSlotsAndNoneWhenAllAreBusy() {
        // After clearSlots(null) addSlot returns indices 0 to 4, then -1 when all five are taken,
        // and 0 again after another clear; the last clear leaves the shared slots free.
        MainCanvas.clearSlots(null);
        for (int i = 0; i < 5; i++) {
            assertEquals(i, MainCanvas.addSlot(0, 0, 0, 0, 10, new byte[] {1, 2}, -1, (byte) 0, false));
        }
        assertEquals(-1, MainCanvas.addSlot(0, 0, 0, 0, 10, new byte[] {1, 2}, -1, (byte) 0, false));
        MainCanvas.clearSlots(null);
        assertEquals(0, MainCanvas.addSlot(0, 0, 0, 0, 10, new byte[] {1, 2}, -1, (byte) 0, false));
        MainCanvas.clearSlots(null);
    }
}
