/*
 * Draws frames of one ImageStrip onto a fresh black 100×100 image for each test and measures the
 * lit box around the anchor point (50, 50). The box shows how drawFrame places a frame from its
 * anchor byte and how it treats an out-of-range frame index.
 */
package fido;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** ImageStrip's frames, drawn on an image of their own; the MIDlet stays on its splash. */
public class ImageStripTest {

    /** The HUD strip: four frames, 26, 22, 19 and 26 pixels wide, 9 high, one flat colour. */
    private static ImageStrip strip;
    private Image image;
    private Graphics graphics;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        strip = new ImageStrip("mc", 4, 1, 0, 9, new byte[] {26, 22, 19, 26}, null, false, null);
    }

    @Before
    public void blank() {
        image = Image.createImage(100, 100);
        graphics = image.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 100, 100);
    }

    /**
     * True for any non-black pixel; the top byte is masked off because getRGB returns ARGB.
     */
    private boolean drawn(int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return (pixel[0] & 0xFFFFFF) != 0;
    }

    /** The columns and rows the drawing covers along the row and column through (50, 50). */
    private int[] extent() {
        // Left and right are the first and last lit columns on rows 45, 50 and 55, and top and
        // bottom are the lit rows in the leftmost lit column; each value stays -1 when nothing is
        // lit.
        int[] extent = {-1, -1, -1, -1};
        for (int i = 0; i < 100; i++) {
            if (drawn(i, 50) || drawn(i, 45) || drawn(i, 55)) {
                if (extent[0] < 0) extent[0] = i;
                extent[1] = i;
            }
        }
        for (int i = 0; i < 100; i++) {
            if (extent[0] >= 0 && drawn(extent[0], i)) {
                if (extent[2] < 0) extent[2] = i;
                extent[3] = i;
            }
        }
        return extent;
    }

    private void assertCovers(int left, int right, int top, int bottom) {
        int[] extent = extent();
        assertEquals(left, extent[0]);
        assertEquals(right, extent[1]);
        assertEquals(top, extent[2]);
        assertEquals(bottom, extent[3]);
    }

    @Test
    public void theHighNibbleAlignsAcrossAndTheLowOneDown() {
        // Frame 1 is 22 by 9. With 0x00 it spans 50..71 and 50..58. With 0x11 it is centred,
        // 50-11=39..60 and 50-4=46..54. With 0x22 it ends at the anchor, 28..49 and 41..49.
        strip.drawFrame(graphics, 1, 50, 50, 0, (byte) 0x00);
        assertCovers(50, 71, 50, 58);
        blank();
        strip.drawFrame(graphics, 1, 50, 50, 0, (byte) 0x11);
        assertCovers(39, 60, 46, 54);
        blank();
        strip.drawFrame(graphics, 1, 50, 50, 0, (byte) 0x22);
        assertCovers(28, 49, 41, 49);
    }

    @Test
    public void anIndexPastTheEndDrawsTheLastFrameAndANegativeOneNothing() {
        // Index 9 falls back to frame 3, 26 wide, so the box spans columns 50..75; index -1 leaves
        // the image black.
        strip.drawFrame(graphics, 9, 50, 50, 0, (byte) 0x00);
        assertCovers(50, 75, 50, 58);
        blank();
        strip.drawFrame(graphics, -1, 50, 50, 0, (byte) 0x00);
        assertCovers(-1, -1, -1, -1);
    }
}
