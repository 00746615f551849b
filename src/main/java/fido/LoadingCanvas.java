/*
 * Shows a loading screen with a progress bar filled from midlet.step. Each paint draws the bar and
 * then calls midlet.advance, so loading moves on one call per repaint. Key events go to the
 * CalraRel global handler.
 */
package fido;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public final class LoadingCanvas extends Canvas implements PublicKeys {
    
    private PMIDlet midlet;

    static {
        CalraRel.classLoaded("fido.j");
    }

    public LoadingCanvas(PMIDlet midlet) {
        super();
        setFullScreenMode(true);
        this.midlet = midlet;
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0xAAAAAA);
        // Fill width is 27 pixels per step, so step 5 gives 135 pixels, filling the 136-pixel
        // outline.
        g.fillRect(20, 104, 27 * midlet.step, 7);
        g.setColor(0xFFFFFF);
        g.drawRect(20, 104, 136, 7);
        g.drawString("FIDO DIDO", 88, 52, 17);
        g.setColor(0xCCCCCC);
        g.drawString("LOADING...", 88, 156, 17);
        // Clears any area below row 208, then leaves the clip on the top 50 rows.
        g.setClip(0, 208, 176, 208);
        g.setColor(0);
        g.fillRect(0, 208, 176, 208);
        g.setClip(0, 0, 176, 50);
        // Loading moves on one call per paint.
        midlet.advance();
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("fido.j");
    }

    /**
     * Keys go to the CalraRel global handler; the __ methods are left empty so this screen ignores
     * input itself.
     */
    public void keyPressed(int keyCode) {
        CalraRel.globalKeyPressed(this, keyCode);
    }

    public void __keyPressed(int keyCode) {
    }

    public void keyRepeated(int keyCode) {
        CalraRel.globalKeyRepeated(this, keyCode);
    }

    public void __keyRepeated(int keyCode) {
    }

    public void keyReleased(int keyCode) {
        CalraRel.globalKeyReleased(this, keyCode);
    }

    public void __keyReleased(int keyCode) {
    }

    public static void staticSuperCleaningRoutine() {
    }
}
