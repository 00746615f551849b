/*
 * Keeps a fixed pool of 30 short-lived screen effects and draws a layered figure built from the
 * cu, pi, tb, cu2 and spl strips. spawnEntity and addEffect claim free slots in the parallel posX,
 * posY, velX, velY, frame, types and active arrays. updateEffects draws every active slot and
 * then, unless GameScreen2.redrawing is set, advances its motion or frame count according to its
 * type; drawRewards draws the type-4 slots separately from the loaded got_1 image. setPosition
 * stores the tb strip's frame and world position in the static focus fields, which render then
 * reads, so setPosition must run before render for that frame to be current.
 */
package fido;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class EffectManager
{
    // positions and velocities are fixed point with 12 fractional bits
    private int[] posX;
    private int[] posY;
    private int[] velX;
    private int[] velY;
    /**
     * Per-slot counter whose meaning depends on the type: an animation frame for most types, the
     * number shown for type 3, and the age for type 4.
     */
    private int[] frame;
    /**
     * Effect kind per slot, which selects both the draw branch and the update branch in
     * updateEffects; kinds not listed there fall to the default falling-piece branch.
     */
    public int[] types;
    public boolean[] active;
    /**
     * Spawn tables indexed by the kind passed to spawnEntity, 0 to 3. aimX and aimY give the drift
     * range, spreadX and spreadY the upward speed range, and countMin and countMax the particle
     * count, all in whole pixels before the shift by 12.
     */
    private static int[] aimX = { 2, -3, 7, 1 };
    private static int[] aimY = { -2, -6, 1, 1 };
    private static int[] spreadX = { 12, 6, 7, 4 };
    private static int[] spreadY = { 6, 4, 6, 4 };
    private static int[] countMax = { 9, 8, 6, 1 };
    private static int[] countMin = { 5, 4, 3, 1 };
    /**
     * Whole-pixel x shift added to each spawned particle, shifted into fixed point first.
     */
    private static int[] originOffsetX = { 0, -12, 3, 0 };
    /**
     * Number of type-4 rewards alive; new ones are only created while it is below 3, and it drops
     * only when one falls past y 233.
     */
    private int liveCount;
    private ImageStrip tbSprite;
    private ImageStrip cuSprite;
    private ImageStrip piSprite;
    private ImageStrip cu2Sprite;
    /**
     * Divisor that turns a depth into a row of frameTable, in both render and setPosition.
     */
    private int rowHeight;
    /**
     * Fixed-point vertical lift added to the cu and pi strips while Runner.diving is set; render
     * takes its whole-pixel part with a shift by 12.
     */
    public int offsetY;
    public int offsetX;
    /**
     * Added to the row to form focusFrame while diving.
     */
    public int frameBase;
    /**
     * Per-frame x and y values handed to the tb strip. Once the static initializer has run, each
     * Offsets field refers to the same array as its Base field rather than a copy.
     */
    private static byte[] tbBaseX;
    private static byte[] tbBaseY;
    private static byte[] tbOffsetsX;
    private static byte[] tbOffsetsY;
    public static byte tbStartX;
    private static byte[] cuBaseX = { 39, 35, 29, 34, 39, 35, 29, 34 };
    private static byte[] cuBaseY = { 29, 34, 39, 35, 29, 34, 39, 35 };
    private static byte[] cuOffsetsX;
    private static byte[] cuOffsetsY;
    private static byte[] piBaseX = { 25, 24, 19, 21, 25, 24, 19, 21 };
    private static byte[] piBaseY = { 19, 21, 25, 24, 19, 21, 25, 24 };
    private static byte[] piOffsetsX;
    private static byte[] piOffsetsY;
    private static byte[] cu2BaseX = { 36, 31 };
    private static byte[] cu2BaseY = { 27, 29 };
    private static byte[] cu2OffsetsX;
    private static byte[] cu2OffsetsY;
	/**
	 * Instance initializers run after the static initializer, so splOffsetsX and splOffsetsY are
	 * already set here; splFrame below steps through this strip.
	 */
	private ImageStrip splSprite = new ImageStrip("spl", 3, 3, 0, 0, EffectManager.splOffsetsX, EffectManager.splOffsetsY, false, null);
    private int splFrame;
    private static byte[] splBaseX = { 33, 32, 38 };
    private static byte[] splBaseY = { 20, 19, 19 };
    private static byte[] splOffsetsX;
    private static byte[] splOffsetsY;
	public final ImageStrip burbSprite = new ImageStrip("burb", 4, 4, 0, 0, EffectManager.burbOffsetsX, EffectManager.burbOffsetsY, false, null);
    private static byte[] burbBaseX = { 32, 28, 36, 36 };
    private static byte[] burbBaseY = { 32, 36, 30, 36 };
    private static byte[] burbOffsetsX;
    private static byte[] burbOffsetsY;
	public final ImageStrip chkSprite = new ImageStrip("chk", 3, 3, 0, 0, EffectManager.chkOffsetsX, EffectManager.chkOffsetsY, false, null);
    private static byte[] chkBaseX = { 33, 38, 27 };
    private static byte[] chkBaseY = { 55, 55, 55 };
    private static byte[] chkOffsetsX;
    private static byte[] chkOffsetsY;
    /**
     * Passed straight to brSprite; unlike the other strips there is no separate Base array.
     */
    private static byte[] brOffsetsX = { 17, 19, 20 };
    private static byte[] brOffsetsY = { 18, 20, 18 };
	private final ImageStrip brSprite = new ImageStrip("br", 3, 3, 0, 0, EffectManager.brOffsetsX, EffectManager.brOffsetsY, false, null);
    private static byte[] objBaseX = { 19, 19, 20, 22, 18, 21, 18 };
    private static byte[] objBaseY = { 20, 20, 19, 22, 18, 18, 21 };
    private static byte[] objOffsetsX;
    private static byte[] objOffsetsY;
	public final ImageStrip objSprite = new ImageStrip("obj", 7, 7, 0, 0, EffectManager.objOffsetsX, EffectManager.objOffsetsY, false, null);
    private static byte layoutStartA;
    private static byte layoutStartB;
    /**
     * Ten-entry tables built from the layoutStart values and chosen burb and obj entries;
     * staticSuperCleaningRoutine sets them to null.
     */
    public static byte[] layoutA;
    public static byte[] layoutB;
    private static byte[] expBase = { 14, 18, 20, 24, 24, 24 };
    private static byte[] expOffsets;
    /**
     * This strip gets expOffsets for both its x and y tables.
     */
    private ImageStrip expSprite = new ImageStrip("exp", 6, 6, 0, 0, EffectManager.expOffsets, EffectManager.expOffsets, false, null);
    private static byte[] gotBaseX = { 10, 7, 6, 4 };
    private static byte[] gotBaseY = { 10, 7, 6, 4 };
    private static byte[] gotOffsetsX;
    private static byte[] gotOffsetsY;
	private final ImageStrip gotSprite = new ImageStrip("got_3", 4, 4, 0, 0, EffectManager.gotOffsetsX, EffectManager.gotOffsetsY, false, null);
    /**
     * Added to the x and y passed to render and setPosition before any per-strip shift.
     */
    private int drawOffsetX;
    private int drawOffsetY;
    private final int inset;
    /**
     * Indexed by the 0-or-1 direction chosen in render; the chosen entry is subtracted from the
     * cu2 x position.
     */
    private final int[] dirOffsets;
    /**
     * Image for type-4 rewards; it stays null if loading fails, because the constructor ignores
     * the IOException.
     */
    private Image gotImage;
    // per pose: frame indices, x shifts and y shifts for the cu, pi and tb strips
    private int[][][] frameTable;
    /**
     * Fixed-point world position of the tb strip, written by setPosition and read by render, which
     * shifts it by 12 and subtracts the camera.
     */
    public static int focusX;
    public static int focusY;
    /**
     * tb frame index. Values past the strip's last frame carry an extra step in their quotient,
     * which render splits off.
     */
    public static int focusFrame;

    static {
        // The Offsets arrays must be assigned before layoutA and layoutB are built, since those
        // read burbOffsetsX and objOffsetsX entries; building them earlier would read null arrays.
        CalraRel.classLoaded("fido.h");
        EffectManager.tbBaseX = new byte[]{38, 35, 27, 17, 9, 18, 28, 35, 38, 35, 27, 17, 9, 18, 28, 35};
        EffectManager.tbBaseY = new byte[]{9, 18, 28, 35, 38, 35, 27, 17, 9, 18, 28, 35, 38, 35, 27, 17};
        EffectManager.tbOffsetsX = EffectManager.tbBaseX;
        EffectManager.tbOffsetsY = EffectManager.tbBaseY;
        // tbStartX takes the first tb x value, 38.
        EffectManager.tbStartX = EffectManager.tbOffsetsX[0];
        EffectManager.cuOffsetsX = EffectManager.cuBaseX;
        EffectManager.cuOffsetsY = EffectManager.cuBaseY;
        EffectManager.piOffsetsX = EffectManager.piBaseX;
        EffectManager.piOffsetsY = EffectManager.piBaseY;
        EffectManager.cu2OffsetsX = EffectManager.cu2BaseX;
        EffectManager.cu2OffsetsY = EffectManager.cu2BaseY;
        EffectManager.splOffsetsX = EffectManager.splBaseX;
        EffectManager.splOffsetsY = EffectManager.splBaseY;
        EffectManager.burbOffsetsX = EffectManager.burbBaseX;
        EffectManager.burbOffsetsY = EffectManager.burbBaseY;
        EffectManager.chkOffsetsX = EffectManager.chkBaseX;
        EffectManager.chkOffsetsY = EffectManager.chkBaseY;
        EffectManager.objOffsetsX = EffectManager.objBaseX;
        EffectManager.objOffsetsY = EffectManager.objBaseY;
        EffectManager.layoutStartA = (byte)MainCanvas.echo(18);
        EffectManager.layoutStartB = (byte)MainCanvas.echo(26);
        // layoutA holds, in order: layoutStartA, the first burb x value, obj x values at indices
        // 0, 4 and 3, a zero, and then obj indices 3, 3, 4 and 5. layoutB mirrors it with y
        // values.
        EffectManager.layoutA = new byte[] { EffectManager.layoutStartA, EffectManager.burbOffsetsX[0], EffectManager.objOffsetsX[0], EffectManager.objOffsetsX[4], EffectManager.objOffsetsX[3], 0, EffectManager.objOffsetsX[3], EffectManager.objOffsetsX[3], EffectManager.objOffsetsX[4], EffectManager.objOffsetsX[5] };
		EffectManager.layoutB = new byte[] { EffectManager.layoutStartB, EffectManager.burbOffsetsY[0], EffectManager.objOffsetsY[0], EffectManager.objOffsetsY[4], EffectManager.objOffsetsY[3], 0, EffectManager.objOffsetsY[3], EffectManager.objOffsetsY[3], EffectManager.objOffsetsY[4], EffectManager.objOffsetsY[5] };
        EffectManager.expOffsets = EffectManager.expBase;
        EffectManager.gotOffsetsX = EffectManager.gotBaseX;
        EffectManager.gotOffsetsY = EffectManager.gotBaseY;
    }
    
    /**
     * Starts all 30 slots inactive and builds the strips. The tb, cu, pi and cu2 strips take their
     * frame-count argument from the length of their x tables.
     */
    public EffectManager() {
        this.posX = new int[30];
        this.posY = new int[30];
        this.velX = new int[30];
        this.velY = new int[30];
        this.frame = new int[30];
        this.types = new int[30];
        this.active = new boolean[30];
        this.liveCount = 0;
        this.offsetY = 0;
        this.offsetX = 0;
        this.frameBase = 0;
        this.drawOffsetX = MainCanvas.echo(-15);
        this.drawOffsetY = MainCanvas.echo(0);
        this.inset = MainCanvas.echo(5);
        this.dirOffsets = new int[] { MainCanvas.echo(30), MainCanvas.echo(21) };
        
        // 21 rows, indexed by the row derived from depth. An airborne depth must stay below 21
        // times rowHeight (462) to stay in range, while a grounded non-negative depth always lands
        // in rows 16 to 19.
        this.frameTable = new int[][][] { { { 0, 0, 0 }, { -9, -4, -1 }, { -36, -15, -2 } }, { { 0, 0, 1 }, { -12, -6, -3 }, { -34, -13, -10 } }, { { 0, 1, 2 }, { -12, -5, 4 }, { -37, -18, -21 } }, { { 1, 1, 3 }, { -13, -2, 10 }, { -34, -18, -28 } }, { { 1, 2, 4 }, { -14, 1, 14 }, { -34, -18, -34 } }, { { 2, 2, 5 }, { -14, 6, 9 }, { -31, -19, -34 } }, { { 2, 3, 6 }, { -17, 4, 0 }, { -29, -23, -36 } }, { { 3, 3, 7 }, { -11, 6, -5 }, { -29, -28, -34 } }, { { 3, 4, 8 }, { -9, 7, -9 }, { -32, -31, -34 } }, { { 4, 4, 9 }, { -3, 3, -11 }, { -18, -29, -32 } }, { { 4, 5, 10 }, { -3, 6, -7 }, { -16, -29, -32 } }, { { 5, 5, 11 }, { 0, 1, -5 }, { -24, -28, -31 } }, { { 5, 6, 12 }, { -3, -1, -4 }, { -29, -36, -34 } }, { { 6, 6, 13 }, { 7, -4, -6 }, { -31, -28, -23 } }, { { 7, 7, 14 }, { 0, -4, -6 }, { -28, -24, -16 } }, { { 7, 7, 15 }, { 2, -3, -6 }, { -28, -21, -7 } }, { { 0, 0, 0 }, { -9, -4, -1 }, { -36, -15, -2 } }, { { 0, 0, 1 }, { -10, -5, -2 }, { -32, -13, -10 } }, { { 0, 1, 2 }, { -15, -10, -1 }, { -29, -11, -15 } }, { { 0, 7, 14 }, { -3, 2, -1 }, { -32, -18, -8 } }, { { 0, 7, 15 }, { -7, -1, -1 }, { -32, -16, -5 } } };
        
        this.rowHeight = 22;
        this.tbSprite = new ImageStrip("tb", EffectManager.tbOffsetsX.length, 4, 0, 0, EffectManager.tbOffsetsX, EffectManager.tbOffsetsY, false, null);
        this.cuSprite = new ImageStrip("cu", EffectManager.cuOffsetsX.length, 4, 0, 0, EffectManager.cuOffsetsX, EffectManager.cuOffsetsY, false, null);
        this.piSprite = new ImageStrip("pi", EffectManager.piOffsetsX.length, 4, 0, 0, EffectManager.piOffsetsX, EffectManager.piOffsetsY, false, null);
        this.cu2Sprite = new ImageStrip("cu2", EffectManager.cu2OffsetsX.length, 2, 0, 0, EffectManager.cu2OffsetsX, EffectManager.cu2OffsetsY, false, null);
        
        try {
            this.gotImage = CalraRel.createImage("/fido/png/got_1.png", "fido.h");
        }
        catch (IOException ex) {}
    }
    
    /**
     * Draws the figure for one frame; depth picks the pose row. A negative depth draws only cu2
     * and, when grounded, spl. A non-negative depth draws spl when grounded, then cu, pi and tb.
     */
    public final void render(final Graphics graphics, final int x, final int y, final int depth) {
        // These row rules must match setPosition, which repeats them to pick the tb frame.
        int row = depth / this.rowHeight;
        if (!Runner.airborne) {
            // Rows 3-8 fold to 2, rows above 8 clamp to 14, and 14 folds to 3. So depth 330 gives
            // row 15, then 14, then 3, and finally 19.
            if (row > 2 && row < 9) {
                row = 2;
            }
            else if (row > 8) {
                row = 14;
            }
            if (row > 13) {
                row -= 11;
            }
            row += 16;
        }
        final int drawX = x + this.drawOffsetX;
        final int drawY = y + this.drawOffsetY;
        int frameRow = row;
        int lift = 0;
        if (depth < 0) {
            // Direction 0 is used only while MainCanvas.blinkPhase is on and no redraw is in
            // progress, so a redraw always shows direction 1.
            final int dir = (MainCanvas.blinkPhase && !GameScreen2.redrawing) ? 0 : 1;
            this.cu2Sprite.drawFrame(graphics, dir, drawX + this.inset - this.dirOffsets[dir], drawY + this.inset - 3, 0, (byte)2);
        }
        if (!Runner.airborne) {
            // The spl frame wraps to 0 after the last frame. It is also reset to 0 during a redraw
            // rather than held.
            if (this.splFrame < this.splSprite.frameCount - 1 && !GameScreen2.redrawing) {
                ++this.splFrame;
            }
            else {
                this.splFrame = 0;
            }
            this.splSprite.drawFrame(graphics, this.splFrame, drawX + this.inset, drawY + this.inset, 0, (byte)34);
        }
        if (depth > -1) {
            // While diving, every pose uses row 0 and tb is drawn before cu and pi. Otherwise tb
            // is drawn after them, in the block further down.
            if (Runner.diving) {
                frameRow = 0;
                lift = this.offsetY >> 12;
                int tbRotation = 0;
                int tbFrame = EffectManager.focusFrame;
                // A frame index past the strip's last frame is split into quotient and remainder.
                // With a frameCount of 8, index 14 becomes frame 6 with quotient 1, and the
                // quotient is passed as drawFrame's step argument.
                if (tbFrame > this.tbSprite.frameCount - 1) {
                    tbRotation = tbFrame / this.tbSprite.frameCount;
                    tbFrame %= this.tbSprite.frameCount;
                }
                // tb is placed from the focus fields set by setPosition, not from x and y.
                this.tbSprite.drawFrame(graphics, tbFrame, (EffectManager.focusX >> 12) - GameScreen2.cameraX, (EffectManager.focusY >> 12) - GameScreen2.cameraY, tbRotation, (byte)17);
            }
            // Split the same way as tb. lift stays zero unless diving, so only a diving pose
            // shifts cu and pi vertically.
            int cuFrame = this.frameTable[frameRow][0][0];
            int cuRotation = 0;
            if (cuFrame > this.cuSprite.frameCount - 1) {
                cuRotation = cuFrame / this.cuSprite.frameCount;
                cuFrame %= this.cuSprite.frameCount;
            }
            final int cuShiftX = this.frameTable[frameRow][1][0];
            final int cuShiftY = this.frameTable[frameRow][2][0];
            this.cuSprite.drawFrame(graphics, cuFrame, drawX + cuShiftX, drawY + cuShiftY + lift, cuRotation, (byte)0);
            int piFrame = this.frameTable[frameRow][0][1];
            int piRotation = 0;
            if (piFrame > this.piSprite.frameCount - 1) {
                piRotation = piFrame / this.piSprite.frameCount;
                piFrame %= this.piSprite.frameCount;
            }
            final int piShiftX = this.frameTable[frameRow][1][1];
            final int piShiftY = this.frameTable[frameRow][2][1];
            this.piSprite.drawFrame(graphics, piFrame, drawX + piShiftX, drawY + piShiftY + lift, piRotation, (byte)0);
            if (!Runner.diving) {
                int tbRotation = 0;
                int tbFrame = EffectManager.focusFrame;
                if (tbFrame > this.tbSprite.frameCount - 1) {
                    tbRotation = tbFrame / this.tbSprite.frameCount;
                    tbFrame %= this.tbSprite.frameCount;
                }
                this.tbSprite.drawFrame(graphics, tbFrame, (EffectManager.focusX >> 12) - GameScreen2.cameraX, (EffectManager.focusY >> 12) - GameScreen2.cameraY, tbRotation, (byte)17);
            }
        }
    }
    
    /**
     * Works out which frame the tb strip is drawn with and where, and stores both in focusX,
     * focusY and focusFrame; nothing is written for a negative depth.
     */
    public final void setPosition(final int x, final int y, final int depth) {
        int row = depth / this.rowHeight;
        if (!Runner.airborne) {
            if (row > 2 && row < 9) {
                row = 2;
            }
            else if (row > 8) {
                row = 14;
            }
            if (row > 13) {
                row -= 11;
            }
            row += 16;
        }
        final int drawX = x + this.drawOffsetX;
        final int drawY = y + this.drawOffsetY;
        if (depth > -1) {
            if (Runner.diving) {
                // While diving, the frame is row plus frameBase and the position is x and y plus
                // the camera, shifted into fixed point; the shift binds after the additions. For x
                // 50 and cameraX 10, focusX is 60 << 12, which is 245760.
                final int frameIndex = row + this.frameBase;
                EffectManager.focusX = drawX - this.drawOffsetX + GameScreen2.cameraX << 12;
                EffectManager.focusY = drawY - this.drawOffsetY + GameScreen2.cameraY << 12;
                EffectManager.focusFrame = frameIndex;
                return;
            }
            // Otherwise the tb frame and shifts come from column 2 of the row, and the stored
            // point is the centre of that frame.
            final int shiftX = this.frameTable[row][1][2];
            final int shiftY = this.frameTable[row][2][2];
            final int tbFrame = this.frameTable[row][0][2];
            EffectManager.focusFrame = tbFrame;
            if (tbFrame > this.tbSprite.frameCount - 1) {
                final int rotation = tbFrame / this.tbSprite.frameCount;
                final int baseFrame = tbFrame % this.tbSprite.frameCount;
                // For an index past the last frame, the sizes come from the remainder frame.
                byte width = this.tbSprite.frameWidths[baseFrame];
                byte height = this.tbSprite.frameHeights[baseFrame];
                // odd rotation steps swap the frame's width and height
                if (rotation == 1 || rotation == 3) {
                    width = height;
                    height = this.tbSprite.frameWidths[baseFrame];
                }
                // For drawX 40, shiftX -2, a width of 10 and cameraX 0, this gives (40 - 2 + 5) <<
                // 12, which is 176128.
                EffectManager.focusX = drawX + shiftX + (width >> 1) + GameScreen2.cameraX << 12;
                EffectManager.focusY = drawY + shiftY + (height >> 1) + GameScreen2.cameraY << 12;
                return;
            }
            EffectManager.focusX = drawX + shiftX + (this.tbSprite.frameWidths[tbFrame] >> 1) + GameScreen2.cameraX << 12;
            EffectManager.focusY = drawY + shiftY + (this.tbSprite.frameHeights[tbFrame] >> 1) + GameScreen2.cameraY << 12;
        }
    }
    
    /**
     * Bursts a random number of particles of kind select (0 to 3) from the fixed-point point x, y.
     * x has the camera removed at spawn, and for kind 3 y is made camera-relative as well.
     */
    public final void spawnEntity(final int x, final int y, int select) {
        int startFrame = 0;
        // a negative kind spawns kind 3 with the negated value as its frame
        if (select < 0) {
            startFrame = -select;
            select = 3;
        }
        // Ranges are shifted into fixed point before random values are drawn. For kind 0 the
        // upward speed lies between 6 << 12 and 12 << 12 (24576 to 49152), and the drift lies
        // between -8192 and 8192.
        final int riseMax = EffectManager.spreadX[select] << 12;
        final int riseMin = EffectManager.spreadY[select] << 12;
        final int driftHigh = EffectManager.aimX[select];
        final int driftLow = EffectManager.aimY[select];
        // Both bounds are 1 for kind 3, so a negative select spawns a single label.
        final int count = PMIDlet.randomBetween(EffectManager.countMin[select], EffectManager.countMax[select]);
        final int driftMax = driftHigh << 12;
        final int driftMin = driftLow << 12;
        int slot = 0;
        for (int i = 0; i < count; ++i) {
            final int rise = PMIDlet.randomBetween(riseMin, riseMax);
            final int drift = PMIDlet.randomBetween(driftMin, driftMax);
            // Kinds 0 to 2 start each particle on a random frame from 0 to 3; only frame 0 can
            // later turn into a reward.
            if (select != 3) {
                startFrame = PMIDlet.randomBetween(0, 3);
            }
            // The search resumes at the slot last filled, which is now active and skipped at once.
            // When no free slot remains, the particle is dropped without notice.
            for (int j = slot; j < 30; ++j) {
                if (!this.active[j]) {
                    this.active[j] = true;
                    this.frame[j] = startFrame;
                    this.posX[j] = x - (GameScreen2.cameraX << 12) + (EffectManager.originOffsetX[select] << 12);
                    this.posY[j] = y;
                    this.velX[j] = drift;
                    // velY is negated so the particle starts moving toward smaller y.
                    this.velY[j] = -rise;
                    if (select == 3) {
                        this.posY[j] -= GameScreen2.cameraY << 12;
                        // For kind 3, velX is reset to 0 because updateEffects uses it as that
                        // label's age.
                        this.velX[j] = 0;
                    }
                    this.types[j] = select;
                    slot = j;
                    break;
                }
            }
        }
    }
    
    /**
     * Claims the lowest free slot with the given type at x, y, with frame and velocities zeroed;
     * when all 30 slots are taken, nothing happens. Types 5 to 8 subtract the camera when drawn,
     * so their x and y are world positions.
     */
    public final void addEffect(final int x, final int y, final int type) {
        for (int i = 0; i < 30; ++i) {
            if (!this.active[i]) {
                this.active[i] = true;
                this.types[i] = type;
                this.posX[i] = x;
                this.posY[i] = y;
                this.frame[i] = 0;
                this.velX[i] = 0;
                this.velY[i] = 0;
                break;
            }
        }
    }
    
    /**
     * Each active slot is drawn first and then advanced, so a slot deactivated in its update step
     * was still drawn on this call. During GameScreen2.redrawing, only drawing and off-screen
     * removal happen.
     */
    public final void updateEffects(final Graphics graphics) {
        for (int i = 0; i < 30; ++i) {
            if (this.active[i]) {
                // Type 6 gets a shift of 2 and every other type 1; only the 6 and 8 branch uses
                // it, to scale lifetime.
                final int lifeShift = (this.types[i] == 6) ? 2 : 1;
                final int type = this.types[i];
                int screenX = this.posX[i] >> 12;
                int screenY = this.posY[i] >> 12;
                switch (type) {
                    default: {
                        // Default pieces already had the camera x removed at spawn, so only the
                        // camera y is subtracted here.
                        screenY -= GameScreen2.cameraY;
                        // A piece outside x -25 to 201 or below y 233 is removed here, even during
                        // a redraw.
                        if (screenX >= -25 && screenX <= 201 && screenY <= 233) {
                            this.gotSprite.drawFrame(graphics, this.frame[i], screenX, screenY, 0, (byte)17);
                            break;
                        }
                        this.active[i] = false;
                        break;
                    }
                    case 3: {
                        // Kind 3 shows its frame value, formatted by
                        // MainCanvas.formatNumber(frame, 3) and joined with word 74 of the text
                        // resource. It is drawn at its stored screen position, only on calls where
                        // MainCanvas.blinkOn is set.
                        if (MainCanvas.blinkOn) {
                            final byte[] label = PMIDlet.textResource.words[74];
                            final byte[] text;
                            MainCanvas.concat(text = MainCanvas.formatNumber(this.frame[i], 3), label, false);
                            MainCanvas.drawText(graphics, text, screenX, screenY, (byte)18, MainCanvas.smallFont);
                        }
                        break;
                    }
                    case 8:
                    case 6: {
                        screenX -= GameScreen2.cameraX;
                        screenY -= GameScreen2.cameraY;
                        // For types 6 and 8, velX holds the randomly chosen strip frame, not a
                        // speed.
                        this.brSprite.drawFrame(graphics, this.velX[i], screenX, screenY, 0, (byte)17);
                        break;
                    }
                    // Type-4 rewards are drawn by drawRewards, not here.
                    case 4: {
                        break;
                    }
                    case 7: {
                        screenX -= GameScreen2.cameraX;
                        screenY -= GameScreen2.cameraY;
                        // Frames 0 to 2 map to burb strip frames 3 to 5.
                        this.burbSprite.drawFrame(graphics, 3 + this.frame[i], screenX, screenY, 0, (byte)17);
                        break;
                    }
                    case 5: {
                        screenX -= GameScreen2.cameraX;
                        screenY -= GameScreen2.cameraY;
                        this.expSprite.drawFrame(graphics, this.frame[i], screenX, screenY, 0, (byte)17);
                        break;
                    }
                }
                if (!GameScreen2.redrawing) {
                    switch (type) {
                        default: {
                            this.posX[i] += this.velX[i];
                            this.posY[i] += this.velY[i];
                            // Runner.accel is added to velY after the move, so it takes effect on
                            // the next update.
                            this.velY[i] += Runner.accel;
                            // a falling piece may turn into a reward
                            if (this.frame[i] == 0 && this.velY[i] >> 12 > 0) {
                                // The chance is compared against randomBetween(0, 250) and rises
                                // from 1 to 8 once the piece's x is past 88 pixels.
                                int chance = 1;
                                if ((this.posX[i] >> 12) > 88) {
                                    chance = 8;
                                }
                                // Conversion needs fewer than 3 live rewards and screenX strictly
                                // between 25 and 151. The free-slot search runs down from slot 29,
                                // and the piece stays active if no slot is free.
                                if (this.liveCount < 3 && screenX > 25 && screenX < 151 && PMIDlet.randomBetween(0, 250) < chance) {
                                    for (int j = 29; j > -1; --j) {
                                        if (!this.active[j]) {
                                            this.active[j] = true;
                                            this.active[i] = false;
                                            this.types[j] = 4;
                                            this.posX[j] = this.posX[i];
                                            // posX is already camera-relative, so only y needs the
                                            // camera removed here; drawRewards draws with no
                                            // camera offset.
                                            this.posY[j] = this.posY[i] - (GameScreen2.cameraY << 12);
                                            this.frame[j] = 0;
                                            // The reward starts moving left by 512 to 1024 and
                                            // toward larger y by 1024 to 2048, that is 1/8 to 1/4
                                            // and 1/4 to 1/2 pixel per update.
                                            this.velX[j] = -PMIDlet.randomBetween(512, 1024);
                                            this.velY[j] = PMIDlet.randomBetween(1024, 2048);
                                            ++this.liveCount;
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case 3: {
                            // Only y changes. velX counts updates from 0, so the label is removed
                            // on the update after it reaches 30.
                            this.posY[i] += this.velY[i];
                            if (this.velX[i] < 30) {
                                ++this.velX[i];
                                break;
                            }
                            this.active[i] = false;
                            break;
                        }
                        case 8:
                        case 6: {
                            // Lifetime is frameCount shifted left by lifeShift: with a frameCount
                            // of 3, type 6 runs until frame 12 and type 8 until frame 6.
                            if (this.frame[i] < this.brSprite.frameCount << lifeShift) {
                                ++this.frame[i];
                            }
                            else {
                                this.active[i] = false;
                            }
                            // A new random frame for the next draw is picked on every update.
                            this.velX[i] = PMIDlet.randomBetween(0, this.brSprite.frameCount);
                            break;
                        }
                        case 4: {
                            this.posY[i] += this.velY[i];
                            this.posX[i] += this.velX[i];
                            // Leaving past y 233 is the only path that lowers liveCount.
                            if (this.posY[i] >> 12 > 233) {
                                --this.liveCount;
                                this.active[i] = false;
                            }
                            else if (this.frame[i] < 120) {
                                ++this.frame[i];
                            }
                            else {
                                // After 120 updates, both speeds grow by half on each update, so
                                // -1024 becomes -1536 and then -2304.
                                this.velX[i] += this.velX[i] >> 1;
                                this.velY[i] += this.velY[i] >> 1;
                            }
                            break;
                        }
                        case 7: {
                            // Removed once frame reaches 2, after three draws.
                            if (this.frame[i] < 2) {
                                ++this.frame[i];
                                break;
                            }
                            this.active[i] = false;
                            break;
                        }
                        case 5: {
                            if (this.frame[i] < this.expSprite.frameCount - 1) {
                                ++this.frame[i];
                                break;
                            }
                            this.active[i] = false;
                            break;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Draws at most three active type-4 slots, scanning from slot 0. gotImage is centred on each
     * position, because anchor 3 combines the horizontal and vertical centre flags of Graphics.
     */
    public final void drawRewards(final Graphics graphics) {
        int drawn = 0;
        for (int i = 0; i < 30; ++i) {
            if (drawn < 3) {
                if (this.active[i] && this.types[i] == 4) {
                    graphics.drawImage(this.gotImage, this.posX[i] >> 12, this.posY[i] >> 12, 3);
                    ++drawn;
                }
            }
        }
    }
    
    /**
     * Rebuilds every static table with fresh arrays, including the spawn tables that the static
     * block leaves to their declarations, and re-links each Offsets field to its new Base array.
     * layoutA and layoutB are rebuilt last because they read burb and obj entries.
     */
    public static void staticClinitSuperClone() {
    	CalraRel.classLoaded("fido.h");
        EffectManager.aimX = new int[] { 2, -3, 7, 1 };
        EffectManager.aimY = new int[] { -2, -6, 1, 1 };
        EffectManager.spreadX = new int[] { 12, 6, 7, 4 };
        EffectManager.spreadY = new int[] { 6, 4, 6, 4 };
        EffectManager.countMax = new int[] { 9, 8, 6, 1 };
        EffectManager.countMin = new int[] { 5, 4, 3, 1 };
        EffectManager.originOffsetX = new int[] { 0, -12, 3, 0 };
        EffectManager.tbBaseX = new byte[]{38, 35, 27, 17, 9, 18, 28, 35, 38, 35, 27, 17, 9, 18, 28, 35};
        EffectManager.tbBaseY = new byte[]{9, 18, 28, 35, 38, 35, 27, 17, 9, 18, 28, 35, 38, 35, 27, 17};
        EffectManager.tbOffsetsX = EffectManager.tbBaseX;
        EffectManager.tbOffsetsY = EffectManager.tbBaseY;
        EffectManager.tbStartX = EffectManager.tbOffsetsX[0];
        EffectManager.cuBaseX = new byte[] { 39, 35, 29, 34, 39, 35, 29, 34 };
        EffectManager.cuBaseY = new byte[] { 29, 34, 39, 35, 29, 34, 39, 35 };
        EffectManager.cuOffsetsX = EffectManager.cuBaseX;
        EffectManager.cuOffsetsY = EffectManager.cuBaseY;
        EffectManager.piBaseX = new byte[] { 25, 24, 19, 21, 25, 24, 19, 21 };
        EffectManager.piBaseY = new byte[] { 19, 21, 25, 24, 19, 21, 25, 24 };
        EffectManager.piOffsetsX = EffectManager.piBaseX;
        EffectManager.piOffsetsY = EffectManager.piBaseY;
        EffectManager.cu2BaseX = new byte[] { 36, 31 };
        EffectManager.cu2BaseY = new byte[] { 27, 29 };
        EffectManager.cu2OffsetsX = EffectManager.cu2BaseX;
        EffectManager.cu2OffsetsY = EffectManager.cu2BaseY;
        EffectManager.splBaseX = new byte[] { 33, 32, 38 };
        EffectManager.splBaseY = new byte[] { 20, 19, 19 };
        EffectManager.splOffsetsX = EffectManager.splBaseX;
        EffectManager.splOffsetsY = EffectManager.splBaseY;
        EffectManager.burbBaseX = new byte[] { 32, 28, 36, 36 };
        EffectManager.burbBaseY = new byte[] { 32, 36, 30, 36 };
        EffectManager.burbOffsetsX = EffectManager.burbBaseX;
        EffectManager.burbOffsetsY = EffectManager.burbBaseY;
        EffectManager.chkBaseX = new byte[] { 33, 38, 27 };
        EffectManager.chkBaseY = new byte[] { 55, 55, 55 };
        EffectManager.chkOffsetsX = EffectManager.chkBaseX;
        EffectManager.chkOffsetsY = EffectManager.chkBaseY;
        EffectManager.brOffsetsX = new byte[] { 17, 19, 20 };
        EffectManager.brOffsetsY = new byte[] { 18, 20, 18 };
        EffectManager.objBaseX = new byte[] { 19, 19, 20, 22, 18, 21, 18 };
        EffectManager.objBaseY = new byte[] { 20, 20, 19, 22, 18, 18, 21 };
        EffectManager.objOffsetsX = EffectManager.objBaseX;
        EffectManager.objOffsetsY = EffectManager.objBaseY;
        EffectManager.layoutStartA = (byte)MainCanvas.echo(18);
        EffectManager.layoutStartB = (byte)MainCanvas.echo(26);
        EffectManager.layoutA = new byte[] { EffectManager.layoutStartA, EffectManager.burbOffsetsX[0], EffectManager.objOffsetsX[0], EffectManager.objOffsetsX[4], EffectManager.objOffsetsX[3], 0, EffectManager.objOffsetsX[3], EffectManager.objOffsetsX[3], EffectManager.objOffsetsX[4], EffectManager.objOffsetsX[5] };
		EffectManager.layoutB = new byte[] { EffectManager.layoutStartB, EffectManager.burbOffsetsY[0], EffectManager.objOffsetsY[0], EffectManager.objOffsetsY[4], EffectManager.objOffsetsY[3], 0, EffectManager.objOffsetsY[3], EffectManager.objOffsetsY[3], EffectManager.objOffsetsY[4], EffectManager.objOffsetsY[5] };
        EffectManager.expBase = new byte[] { 14, 18, 20, 24, 24, 24 };
        EffectManager.expOffsets = EffectManager.expBase;
        EffectManager.gotBaseX = new byte[] { 10, 7, 6, 4 };
        EffectManager.gotBaseY = new byte[] { 10, 7, 6, 4 };
        EffectManager.gotOffsetsX = EffectManager.gotBaseX;
        EffectManager.gotOffsetsY = EffectManager.gotBaseY;
    }
    
    /**
     * Zeroes tbStartX and the focus fields and drops layoutA and layoutB, which stay null until
     * staticClinitSuperClone runs again; the other static tables are left in place.
     */
    public static void staticSuperCleaningRoutine() {
        EffectManager.tbStartX = 0;
        EffectManager.layoutA = null;
        EffectManager.layoutB = null;
        EffectManager.focusX = 0;
        EffectManager.focusY = 0;
        EffectManager.focusFrame = 0;
    }
}
