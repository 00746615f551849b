/*
 * Draws every frame of the MIDlet's fixed 176×208 layout. paint calls the front-end or game
 * screen's paint according to state, then overlays up to five floating texts. It also turns raw
 * key events into number-key codes for those screens. Text is held as arrays of glyph indices that
 * drawText lays out through an ImageStrip font's per-glyph width table; formatNumber and concat
 * build such arrays, and drawPagedText wraps and pages them. Blink and shake counters are shared
 * statics stepped by paint and drawText, so every helper drawing in one frame sees the same phase.
 * staticSuperCleaningRoutine nulls the slot arrays, so staticClinitSuperClone must run before slot
 * methods are used again.
 */
package fido;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;
import calrarel.misc.PublicKeys;

public final class MainCanvas
  extends Canvas
  implements PublicKeys
{
  private static boolean loaded;
  /**
   * Screen size the 176×208 layout is centred in; both start equal to the layout size, so the
   * offsets below come out 0.
   */
  private static int screenWidth;
  private static int screenHeight;
  /**
   * Computed once per instance from the statics at construction: half the spare width, e.g. a
   * 240-wide screen gives (240 - 176) >> 1 = 32. After staticSuperCleaningRoutine zeroes the size,
   * a new canvas would get -88 and -104.
   */
  private int offsetX = (screenWidth - 176) >> 1;
  private int offsetY = (screenHeight - 208) >> 1;
  /**
   * paint translates only when this is true, and it undoes the same translate at its end so the
   * Graphics origin is left as it was found.
   */
  private boolean translated = (this.offsetX != 0) || (this.offsetY != 0);
  /**
   * Selects the page drawPagedText shows; page p starts at line p × linesPerPage.
   */
  public static int pageIndex;
  public static boolean busy;
  /**
   * shakeOffset swings between -2 and 2, moved one shakeStep per drawText call.
   */
  private static int shakeOffset;
  private static int shakeStep;
  private static boolean shakeEnabled;
  /**
   * Toggled by paint: blinkOn flips every frame, blinkPhase every second frame and pulse every
   * fourth.
   */
  public static boolean blinkOn;
  public static boolean blinkPhase;
  private static boolean pulse;
  private static boolean effectsEnabled;
  /**
   * Five floating-text slots held as parallel arrays indexed by slot number. Positions and targets
   * are fixed point with 5 fraction bits (pixel × 32). slotHold is the number of frames before the
   * text falls, and slotFrames holds the glyph array that is drawn.
   */
  private static boolean[] slotUsed;
  private static int[] slotPosX;
  private static int[] slotPosY;
  private static int[] slotTimer;
  private static int[] slotTargetX;
  private static int[] slotTargetY;
  private static int[] slotHold;
  private static byte[] slotAlign;
  private static byte[][] slotFrames;
  private static int[] slotColor;
  private static boolean[] slotFlag;
  private static String[] imageNames;
  /**
   * Last index passed to loadImage, with -1 meaning no image.
   */
  private static byte imageIndex;
  private static Image currentImage;
  /**
   * Per-glyph pixel widths indexed by glyph number, handed to the fonts below as their
   * frameWidths.
   */
  private static byte[] smallWidths;
  private static byte[] largeWidths;
  private static byte[] headingWidths;
  private static byte[] smallWidthsRef;
  /**
   * Shared fonts for all text helpers; smallFont serves messages, lists, buttons and footers, and
   * largeFont draws the floating texts.
   */
  public static ImageStrip smallFont;
  private static byte[] largeWidthsRef;
  public static ImageStrip largeFont;
  private static byte[] headingWidthsRef;
  public static ImageStrip headingFont;
  /**
   * Its notified flag and the static GameTimer.pendingKey are read and written by the key handlers
   * to track diagonal presses.
   */
  public GameTimer frameTimer;
  /**
   * 0 routes painting and keys to the front end, 1 to the game screen.
   */
  public byte state;
  private PMIDlet midlet;
  public static boolean inited;
  
  /**
   * staticClinitSuperClone repeats every assignment made here, so a value changed here must also
   * be changed there to survive a reset.
   */
  static
  {
    CalraRel.classLoaded("fido.b");
    loaded = false;
    screenWidth = 176;
    screenHeight = 208;
    pageIndex = 0;
    busy = false;
    shakeOffset = 0;
    shakeStep = 1;
    shakeEnabled = true;
    blinkOn = true;
    blinkPhase = true;
    pulse = true;
    effectsEnabled = true;
    slotUsed = new boolean[5];
    slotPosX = new int[5];
    slotPosY = new int[5];
    slotTimer = new int[5];
    slotTargetX = new int[5];
    slotTargetY = new int[5];
    slotHold = new int[5];
    slotAlign = new byte[5];
    slotFrames = new byte[5][];
    slotColor = new int[5];
    slotFlag = new boolean[5];
    imageNames = new String[] { "ps", "ss", "ss2" };
    imageIndex = -1;
    currentImage = null;
    smallWidths = new byte[] {
      7, 5, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 6, 6, 
      7, 7, 5, 7, 7, 7, 8, 7, 7, 7, 7, 7, 7, 6, 7, 7, 
      8, 7, 7, 7, 7, 6, 5, 7, 7, 7, 8, 8, 4, 4, 4, 7, 
      9, 5, 6, 6, 6, 6, 4, 9, 8, 7, 6, 2, 8, 8 };
    byte[] altSmallWidths = {
      6, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 5, 5, 
      6, 6, 5, 6, 6, 6, 7, 6, 6, 6, 6, 6, 6, 5, 6, 6, 
      7, 6, 6, 6, 6, 5, 5, 6, 6, 6, 8, 8, 4, 4, 4, 7, 
      7, 5, 6, 6, 5, 5, 4, 9, 7, 7, 6, 1, 8, 8 };
    largeWidths = new byte[] {
      11, 6, 9, 10, 12, 9, 11, 10, 11, 11, 13, 11, 10, 12, 9, 9, 
      11, 12, 6, 7, 12, 10, 16, 13, 13, 11, 13, 12, 9, 12, 12, 13, 
      18, 12, 12, 11, 13, 10, 8, 13, 12, 13, 13, 13, 6, 11 };
    byte[] altLargeWidths = {
      11, 6, 8, 9, 10, 8, 9, 9, 10, 10, 11, 10, 9, 10, 9, 8, 
      9, 11, 5, 7, 10, 9, 14, 12, 12, 10, 12, 11, 9, 11, 10, 12, 
      16, 11, 11, 10, 12, 9, 7, 11, 10, 12, 11, 11, 5, 11 };
    byte[] largeHeadingWidths = { 36, 17, 32, 27, 34, 27, 31, 28, 31, 31 };
    headingWidths = new byte[] { 25, 12, 22, 19, 25, 19, 22, 20, 22, 22 };
    byte[] smallHeadingWidths = { 18, 9, 15, 15, 19, 14, 17, 16, 17, 17 };
    smallWidthsRef = smallWidths;
    smallFont = new ImageStrip("a", 0, 5, 7, 8, smallWidthsRef, null, false, null);
    largeWidthsRef = largeWidths;
    largeFont = new ImageStrip("ag", 0, 5, 14, 16, largeWidthsRef, null, false, null);
    headingWidthsRef = headingWidths;
    headingFont = new ImageStrip("n", 0, 5, 0, 32, headingWidthsRef, null, false, null);
    inited = false;
  }
  
  /**
   * Marking all five slots free also drops slots left over from an earlier canvas, since the slot
   * arrays are static.
   */
  public MainCanvas(PMIDlet midlet)
  {
    setFullScreenMode(true);
    this.midlet = midlet;
    this.state = 0;
    this.frameTimer = new GameTimer(this, 100);
    for (int i = 0; i < 5; i++) {
      slotUsed[i] = false;
    }
  }
  
  /**
   * -1 drops the image, and an index equal to imageIndex keeps the loaded image without reading
   * the file again. Any other index loads /fido/png/ plus imageNames[index] plus .png. An index
   * outside 0 to 2 throws ArrayIndexOutOfBoundsException, which is not caught here.
   */
  public static final void loadImage(byte index)
  {
    if (index == -1) {
      try
      {
        currentImage = null;
      }
      catch (Exception e)
      {
        CalraRel.out.println(e);
      }
    } else if (index != imageIndex) {
      try
      {
        currentImage = CalraRel.createImage("/fido/png/" + imageNames[index] + ".png", "fido.b");
      }
      catch (IOException e)
      {
        currentImage = null;
        CalraRel.out.println(e);
      }
    }
    // Recorded even when loading failed, so a later call with the same index does not retry and
    // the image stays null.
    imageIndex = index;
  }
  
  /**
   * Clears the layout to black, then centres the image on (88, 104); anchor 3 is HCENTER |
   * VCENTER.
   */
  public static final void drawBackground(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, 176, 208);
    if (currentImage != null) {
      g.drawImage(currentImage, 88, 104, 3);
    }
  }
  
  protected final void paint(Graphics g)
  {
    g.setColor(0);
    // The clip reaches 30 pixels past the screen size so the margin around a centred layout is
    // covered before translating.
    g.setClip(0, 0, screenWidth + 30, screenHeight + 30);
    // The backdrop is filled only when the game screen exists and GameScreen2.state is none of 5,
    // 6 or 10; in those states the previous frame is left in place.
    if (((this.midlet.game == null) || (GameScreen2.state != 5)) && (this.midlet.game != null) && (GameScreen2.state != 6) && (GameScreen2.state != 10)) {
      g.fillRect(0, 0, screenWidth + 30, screenHeight + 30);
    }
    if (this.translated) {
      g.translate(this.offsetX, this.offsetY);
    }
    g.setClip(0, 0, 176, 208);
    // Assignment inside the test: blinkOn flips every paint, and blinkPhase flips only on paints
    // where blinkOn turns true.
    if (blinkOn = !blinkOn) {
      blinkPhase = !blinkPhase;
    }
    if ((blinkPhase) && (blinkOn)) {
      pulse = !pulse;
    }
    switch (this.state)
    {
    case 0: 
      try
      {
        // The front-end frame fills the whole extended area regardless of the earlier check.
        g.fillRect(0, 0, screenWidth + 30, screenHeight + 30);
        this.midlet.frontEnd.paint(g);
      }
      catch (RuntimeException e)
      {
        e.printStackTrace();
      }
      break;
    case 1: 
      try
      {
        this.midlet.game.paint(g);
      }
      catch (RuntimeException e)
      {
        e.printStackTrace();
      }
      break;
    }
    if (effectsEnabled) {
      try
      {
        g.setClip(0, 0, 176, 208);
        ImageStrip font = largeFont;
        // move each floating text towards its target, then let it fall off screen
        for (int slot = 0; slot < 5; slot++) {
          if (slotUsed[slot])
          {
            // Each frame closes one fifth of the remaining distance in fixed point. Example: start
            // 0, target 100 pixels (3200): the first step adds 640, so x = 20; the next adds 512,
            // so x = 36.
            slotPosX[slot] += (slotTargetX[slot] - slotPosX[slot]) / 5;
            slotPosY[slot] += (slotTargetY[slot] - slotPosY[slot]) / 5;
            int x = slotPosX[slot] >> 5;
            int y = slotPosY[slot] >> 5;
            try
            {
              // A slot added with blink set is drawn only on frames where blinkOn is true; a null
              // text throws and is skipped by the empty catch.
              if ((!slotFlag[slot]) || (blinkOn)) {
                drawText(g, slotFrames[slot], x + 5, y + 3, slotAlign[slot], font);
              }
            }
            catch (NullPointerException e) {}
            // A negative hold keeps the text until clearSlots. Otherwise the timer counts frames
            // up to hold, then the target drops 800 (25 pixels) each frame, and the slot is freed
            // once y passes 208.
            if (slotHold[slot] > -1) {
              if (slotTimer[slot] < slotHold[slot]) {
                slotTimer[slot] += 1;
              } else {
                slotTargetY[slot] += 800;
                if (y > 208)
                {
                  slotFrames[slot] = null;
                  slotUsed[slot] = false;
                }
              }
            }
          }
        }
      }
      catch (RuntimeException e)
      {
        e.printStackTrace();
      }
    }
    if ("S62".equals("s40")) {
      System.gc();
    }
    Runtime.getRuntime().freeMemory();
    Runtime.getRuntime().totalMemory();
    g.setColor(16777215);
    if (this.translated) {
      g.translate(-this.offsetX, -this.offsetY);
    }
  }
  
  /**
   * The state-dependent handling lives in __keyPressed.
   */
  public void keyPressed(int keyCode)
  {
    CalraRel.globalKeyPressed(this, keyCode);
  }
  
  /**
   * Three negative device codes become 54, 52 and 53; every other code becomes a MIDP game action
   * via getGameAction.
   */
  public final int mapKeyCode(int keyCode)
  {
    switch (keyCode)
    {
    case -7: 
      return 54;
    case -6: 
      return 52;
    case -5: 
      return 53;
    }
    return getGameAction(keyCode);
  }
  
  public void keyReleased(int keyCode)
  {
    CalraRel.globalKeyReleased(this, keyCode);
  }
  
  /**
   * Game actions UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8 become number-key codes 50, 52, 54, 56
   * and 53, and -6 and -7 pass through. -5 maps to 53 in mapKeyCode, which is no game action, so
   * it comes back unchanged like any unmatched code.
   */
  private int normalizeKey(int keyCode)
  {
    if ((keyCode == -6) || (keyCode == -7)) {
      return keyCode;
    }
    if (2 == mapKeyCode(keyCode)) {
      return 52;
    }
    if (5 == mapKeyCode(keyCode)) {
      return 54;
    }
    if (6 == mapKeyCode(keyCode)) {
      return 56;
    }
    if (1 == mapKeyCode(keyCode)) {
      return 50;
    }
    if (8 == mapKeyCode(keyCode)) {
      return 53;
    }
    return keyCode;
  }
  
  public final void routeKey(int keyCode)
  {
    // Keys reach handleGameKey only in canvas state 1 while GameScreen2.state is 6; otherwise they
    // are dropped.
    if ((this.state == 1) && (GameScreen2.state == 6)) {
      this.midlet.game.handleGameKey(keyCode);
    }
  }
  
  /**
   * Digits become glyphs 0 to 9, and a negative number gets glyph 51 in front. Example
   * formatNumber(-7, 3): width 3, padded "0000000007", last three chars "007", result {51, 0, 0,
   * 7}.
   */
  public static final byte[] formatNumber(int number, int minDigits)
  {
    int negative = 0;
    int signLength = 0;
    if (number < 0)
    {
      negative = 1;
      signLength = 1;
    }
    String digits = String.valueOf(Math.abs(number));
    int width = Math.max(digits.length(), minDigits);
    char[] chars = new char[width];
    byte[] glyphs = new byte[signLength + width];
    // Padding comes from nine leading zeros, so minDigits may exceed the digit count by at most
    // nine.
    String padded = "000000000" + digits;
    padded.getChars(padded.length() - width, padded.length(), chars, 0);
    if (negative != 0) {
      glyphs[0] = 51;
    }
    // digits follow the sign glyph, if any
    for (int d = 0; d < width; d++) {
      glyphs[signLength + d] = ((byte)Character.digit(chars[d], 10));
    }
    return glyphs;
  }
  
  /**
   * Counts glyph 100 as 4 pixels, matching drawText's advance. If a glyph index throws, 4 is added
   * once and the remaining glyphs are not counted.
   */
  private static int measureText(byte[] text, ImageStrip font)
  {
    int length = text.length;
    int width = 0;
    try
    {
      for (int index = 0; index < length; index++)
      {
        int glyph;
        if ((glyph = text[index]) == 100) {
          width += 4;
        } else {
          width += font.frameWidths[glyph];
        }
      }
    }
    catch (RuntimeException e)
    {
      width += 4;
    }
    return width;
  }
  
  /**
   * align packs horizontal placement in its high nibble (1 centres on x, 2 ends at x, other values
   * start at x) and a vertical value in its low nibble that goes to drawFrame. Example: 17 (0x11)
   * is centred with vertical 1, and 34 (0x22) is right-aligned with vertical 2.
   */
  public static final void drawText(Graphics g, byte[] text, int x, int y, byte align, ImageStrip font)
  {
    if ((shakeEnabled) && (blinkOn))
    {
      // The offset runs 0, 1, 2, 1, 0, -1, -2, -1 and repeats. It advances per call, so more text
      // drawn in a frame makes it swing faster.
      if (Math.abs(shakeOffset) > 1) {
        shakeStep = -shakeStep;
      }
      shakeOffset += shakeStep;
    }
    int length = text.length;
    int penX = 0;
    int width = measureText(text, font);
    byte hAlign = (byte)(align >> 4 & 0xF);
    byte vAlign = (byte)(align & 0xF);
    switch (hAlign)
    {
    case 1: 
      // Example: a 30-pixel text centred on x starts 15 pixels left of x.
      penX = -(width >> 1);
      break;
    case 2: 
      penX = -width;
    }
    for (int index = 0; index < length; index++)
    {
      byte glyph = 0;
      try
      {
        glyph = text[index];
      }
      catch (RuntimeException e)
      {
        e.printStackTrace();
      }
      if (glyph != 100)
      {
        // Glyph 45 sits 3 pixels lower; glyphs 43 and 42, the pair concat adds when wrapping,
        // shake in opposite directions.
        int drop = glyph == 45 ? 3 : 0;
        int shake = 0;
        if ((shakeEnabled) && ((glyph == 42) || (glyph == 43))) {
          shake = glyph == 43 ? -shakeOffset : shakeOffset;
        }
        font.drawFrame(g, glyph, x + penX + shake, y + drop, 0, vAlign);
        penX += font.frameWidths[glyph];
      }
      else
      {
        penX += 4;
      }
    }
  }
  
  /**
   * Splits the text on every call and draws the page selected by pageIndex, centred at x 88 from y
   * 34. Returns true once the last page is on screen.
   */
  private static boolean drawPagedText(Graphics g, byte[] text, int x, int y, int width, int height, int gap, byte align, ImageStrip font, boolean showPage)
  {
    // Example: with a frameHeight of 8, lines are 14 pixels apart and 140 / 14 = 10 fit on a page.
    int lineHeight = font.frameHeight + 6;
    int linesPerPage = 140 / lineHeight;
    boolean done = false;
    // Fallback shown if splitting throws; the real lines replace it only when splitting completes.
    byte[][] lines = { { 14, 27, 27, 24, 27 } };
    try
    {
      // split the text into lines of up to 24 glyphs, breaking at glyph 109 or a space
      int maxGlyphs = 24;
      int length = text.length;
      int maxLines = length / maxGlyphs + 5 + maxGlyphs;
      int[] lineEnds = new int[maxLines];
      int lineCount = 0;
      int start = 0;
      int limit = maxGlyphs;
      while (start < length)
      {
        int scan;
        // First looks on from the line's start to the 24-glyph limit for a forced break (109). If
        // none is found, the rest of the text is the final line when it fits; else it backs up
        // to a space (100). A run of over 24 glyphs with neither would index below zero and fall
        // back to the default lines.
        for (scan = start; (text[scan] != 109) && (scan < limit) && (scan < length - 1); scan++) {}
        if (text[scan] == 109) {
          limit = scan;
        } else if (limit > length - 1) {
          limit = length - 1;
        } else {
          for (; text[limit] != 100; limit--) {}
        }
        // Trace for 30 glyphs with a space at 20 and no 109: the scan stops at 24 and limit backs
        // up to 20, so the first line ends at 21 and includes the space. The next scan reaches 29,
        // where limit 45 is cut to 29, so the second line is glyphs 21 to 29.
        start = limit + 1;
        lineEnds[lineCount] = start;
        lineCount++;
        limit = start + maxGlyphs;
      }
      // Empty text never enters the loop; its single line comes out empty.
      if (lineCount < 1) {
        lineCount = 1;
      }
      byte[][] split = new byte[lineCount][];
      // lineEnds holds exclusive end indexes, so line n spans lineEnds[n-1] to lineEnds[n].
      split[0] = copyRange(text, 0, lineEnds[0]);
      for (int line = 1; line < lineCount; line++) {
        split[line] = copyRange(text, lineEnds[(line - 1)], lineEnds[line]);
      }
      lines = split;
    }
    catch (RuntimeException e)
    {
      e.printStackTrace();
    }
    for (int row = 0; row < linesPerPage; row++) {
      if (pageIndex * linesPerPage + row < lines.length)
      {
        byte[] lineText = lines[(row + pageIndex * linesPerPage)];
        try
        {
          drawText(g, lineText, 88, 34 + lineHeight * row, (byte)17, font);
        }
        catch (RuntimeException e) {}
      }
      else
      {
        done = true;
      }
    }
    // Footer is the page number, glyph 58 and the rounded-up page count, e.g. 23 lines at 10 per
    // page give 3.
    if (showPage)
    {
      byte[] separator = { 58 };
      byte[] footer = concat(formatNumber(pageIndex + 1, 1), separator, false);
      int pageCount = lines.length / linesPerPage;
      if (lines.length % linesPerPage != 0) {
        pageCount++;
      }
      footer = concat(footer, formatNumber(pageCount, 1), false);
      drawText(g, footer, 88, 202, (byte)18, smallFont);
    }
    // Example: 23 lines at 10 per page; page index 2 gives 30 >= 23, so done.
    if ((pageIndex + 1) * linesPerPage >= lines.length) {
      done = true;
    }
    return done;
  }
  
  /**
   * The caller moves between pages by changing pageIndex and learns from the result when the last
   * page has been shown.
   */
  public static final boolean drawMessage(Graphics g, byte[] text, boolean showPage)
  {
    return drawPagedText(g, text, 88, 34, 147, 140, 6, (byte)17, smallFont, showPage);
  }
  
  /**
   * Labels start at x 29 and numbers end at x 147, both from y 17 with the pitch drawLines
   * computes for y 17, so each number lines up with its label. numbers needs at least lines.length
   * entries, and an empty lines array makes the division throw.
   */
  public static final void drawEntries(Graphics g, byte[][] lines, byte[] numbers, int x, int y)
  {
    ImageStrip font = smallFont;
    int count = lines.length;
    int free = 208 - (17 + font.frameHeight + 12);
    int pitch = free / count;
    drawLines(g, lines, 29, 17, (byte)0);
    for (int row = 0; row < count; row++) {
      drawText(g, formatNumber(numbers[row], 1), 147, 17 + pitch * row, (byte)32, font);
    }
  }
  
  public static final void drawColumns(Graphics g, byte[][] left, byte[][] right, int x, int y)
  {
    if (left != null) {
      // Either column may be null and is skipped; left text starts at x 52, right text ends at x
      // 124.
      drawLines(g, left, 52, 78, (byte)0);
    }
    if (right != null) {
      drawLines(g, right, 124, 78, (byte)32);
    }
  }
  
  /**
   * Rows are spread over the space left above 12 pixels plus one line height: y 78 with a
   * frameHeight of 8 leaves 110 pixels, so 5 rows sit 22 apart. The row equal to
   * GameScreen2.selectedSlot is hidden while blinkOn is true, so it blinks.
   */
  private static void drawLines(Graphics g, byte[][] lines, int x, int y, byte align)
  {
    ImageStrip font = smallFont;
    int count = lines.length;
    int free = 208 - (y + font.frameHeight + 12);
    int pitch = free / count;
    for (int row = 0; row < count; row++) {
      if ((GameScreen2.selectedSlot != row) || (!blinkOn)) {
        drawText(g, lines[row], x, y + pitch * row, align, font);
      }
    }
  }
  
  /**
   * Labels share y 202; the left starts at x 5, the right ends at x 171, and either may be null.
   */
  public static final void drawButtons(Graphics g, byte[] left, byte[] right)
  {
    ImageStrip font = smallFont;
    if (left != null) {
      drawText(g, left, 5, 202, (byte)2, font);
    }
    if (right != null) {
      drawText(g, right, 171, 202, (byte)34, font);
    }
  }
  
  public static final void drawHint(Graphics g, boolean afterLoad)
  {
    byte[] hint = PMIDlet.textResource.words[36];
    ImageStrip font = smallFont;
    // Text resource word 36 shows only while blinkPhase is true, two of every four paints.
    if (blinkPhase) {
      drawText(g, hint, 88, 138, (byte)18, font);
    }
  }
  
  private static byte[] copyRange(byte[] source, int from, int to)
  {
    // Covers source[from] up to but not including source[to]; to below from throws
    // NegativeArraySizeException.
    byte[] range = new byte[to - from];
    System.arraycopy(source, from, range, 0, range.length);
    return range;
  }
  
  public static final byte[] concat(byte[] a, byte[] b, boolean wrap)
  {
    byte[] close = { 100, 42 };
    byte[] open = { 43, 100 };
    int aLength = a.length;
    int bLength = b.length;
    byte[] joined = new byte[aLength + bLength];
    System.arraycopy(a, 0, joined, 0, aLength);
    System.arraycopy(b, 0, joined, aLength, bLength);
    if (wrap) {
      // Example: {1} and {2} with wrap give {43, 100, 1, 2, 100, 42}.
      joined = concat(concat(open, joined, false), close, false);
    }
    return joined;
  }
  
  /**
   * Takes the lowest free slot and returns its index, or -1 when all five are busy and the text is
   * not shown. The target y is lifted 6 pixels before scaling, as (targetY - 6) << 5, and color -1
   * becomes 16755200. The text array is stored by reference, so later changes to it appear on
   * screen.
   */
  public static final int addSlot(int startX, int startY, int targetX, int targetY, int hold, byte[] text, int color, byte align, boolean blink)
  {
    int slot = -1;
    for (int index = 0; index < 5; index++) {
      if (!slotUsed[index])
      {
        slotUsed[index] = true;
        slotPosX[index] = (startX << 5);
        slotPosY[index] = (startY << 5);
        slotTargetX[index] = (targetX << 5);
        slotTargetY[index] = (targetY - 6 << 5);
        slotTimer[index] = 0;
        slotHold[index] = hold;
        slotFrames[index] = text;
        if (color == -1) {
          color = 16755200;
        }
        slotColor[index] = color;
        slotAlign[index] = align;
        slotFlag[index] = blink;
        slot = index;
        break;
      }
    }
    return slot;
  }
  
  public static final void clearSlots(byte[] unused)
  {
    for (int i = 0; i < 5; i++) {
      if (slotUsed[i])
      {
        slotUsed[i] = false;
        slotFrames[i] = null;
      }
    }
  }
  
  public static int echo(int value)
  {
    return value;
  }
  
  /**
   * Recreates the arrays and fonts with their load-time values; needed after
   * staticSuperCleaningRoutine.
   */
  public static void staticClinitSuperClone()
  {
    CalraRel.classLoaded("fido.b");
    loaded = false;
    screenWidth = 176;
    screenHeight = 208;
    pageIndex = 0;
    busy = false;
    shakeOffset = 0;
    shakeStep = 1;
    shakeEnabled = true;
    blinkOn = true;
    blinkPhase = true;
    pulse = true;
    effectsEnabled = true;
    slotUsed = new boolean[5];
    slotPosX = new int[5];
    slotPosY = new int[5];
    slotTimer = new int[5];
    slotTargetX = new int[5];
    slotTargetY = new int[5];
    slotHold = new int[5];
    slotAlign = new byte[5];
    slotFrames = new byte[5][];
    slotColor = new int[5];
    slotFlag = new boolean[5];
    imageNames = new String[] { "ps", "ss", "ss2" };
    imageIndex = -1;
    currentImage = null;
    smallWidths = new byte[] {
      7, 5, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 6, 6, 
      7, 7, 5, 7, 7, 7, 8, 7, 7, 7, 7, 7, 7, 6, 7, 7, 
      8, 7, 7, 7, 7, 6, 5, 7, 7, 7, 8, 8, 4, 4, 4, 7, 
      9, 5, 6, 6, 6, 6, 4, 9, 8, 7, 6, 2, 8, 8 };
    byte[] altSmallWidths = {
      6, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 5, 5, 
      6, 6, 5, 6, 6, 6, 7, 6, 6, 6, 6, 6, 6, 5, 6, 6, 
      7, 6, 6, 6, 6, 5, 5, 6, 6, 6, 8, 8, 4, 4, 4, 7, 
      7, 5, 6, 6, 5, 5, 4, 9, 7, 7, 6, 1, 8, 8 };
    largeWidths = new byte[] {
      11, 6, 9, 10, 12, 9, 11, 10, 11, 11, 13, 11, 10, 12, 9, 9, 
      11, 12, 6, 7, 12, 10, 16, 13, 13, 11, 13, 12, 9, 12, 12, 13, 
      18, 12, 12, 11, 13, 10, 8, 13, 12, 13, 13, 13, 6, 11 };
    byte[] altLargeWidths = {
      11, 6, 8, 9, 10, 8, 9, 9, 10, 10, 11, 10, 9, 10, 9, 8, 
      9, 11, 5, 7, 10, 9, 14, 12, 12, 10, 12, 11, 9, 11, 10, 12, 
      16, 11, 11, 10, 12, 9, 7, 11, 10, 12, 11, 11, 5, 11 };
    byte[] largeHeadingWidths = { 36, 17, 32, 27, 34, 27, 31, 28, 31, 31 };
    headingWidths = new byte[] { 25, 12, 22, 19, 25, 19, 22, 20, 22, 22 };
    byte[] smallHeadingWidths = { 18, 9, 15, 15, 19, 14, 17, 16, 17, 17 };
    smallWidthsRef = smallWidths;
    smallFont = new ImageStrip("a", 0, 5, 7, 8, smallWidthsRef, null, false, null);
    largeWidthsRef = largeWidths;
    largeFont = new ImageStrip("ag", 0, 5, 14, 16, largeWidthsRef, null, false, null);
    headingWidthsRef = headingWidths;
    headingFont = new ImageStrip("n", 0, 5, 0, 32, headingWidthsRef, null, false, null);
    inited = false;
  }
  
  /**
   * State 0 passes raw keys to the front end. State 1 normalises them to number-key codes, may
   * merge them with the held key into a diagonal, then calls game.handleKey and swallows
   * RuntimeExceptions.
   */
  public void __keyPressed(int keyCode)
  {
    switch (this.state)
    {
    case 0: 
      this.midlet.frontEnd.handleKey(keyCode);
      break;
    case 1: 
      try
      {
        keyCode = normalizeKey(keyCode);
        int key = keyCode;
        int held = GameTimer.pendingKey;
        int sent = key;
        // combine a held direction with the new one into a diagonal key
        if (held == 53)
        {
          key = 53;
          sent = 53;
        }
        else if (held != 0)
        {
          switch (key)
          {
          case 50: 
            // Example: LEFT held (52) plus UP (50) sends 49, the keypad's upper-left key; the four
            // diagonals are 49, 51, 55 and 57.
            if (held == 52) {
              sent = 49;
            } else if (held == 54) {
              sent = 51;
            }
            break;
          case 52: 
            if (held == 50) {
              sent = 49;
            } else if (held == 56) {
              sent = 55;
            }
            break;
          case 53: 
            // Pressing 53 with a direction held clears the diagonal flag and releases every
            // direction and diagonal key before 53 goes out.
            this.frameTimer.notified = false;
            __keyReleased(49);
            __keyReleased(50);
            __keyReleased(51);
            __keyReleased(52);
            __keyReleased(54);
            __keyReleased(55);
            __keyReleased(56);
            __keyReleased(57);
            break;
          case 54: 
            if (held == 50) {
              sent = 51;
            } else if (held == 56) {
              sent = 57;
            }
            break;
          case 56: 
            if (held == 52) {
              sent = 55;
            } else if (held == 54) {
              sent = 57;
            }
            break;
          default: 
            // Any other key first releases the held key; held cannot be 53 here, since that case
            // was taken above.
            if (held != 53) {
              __keyReleased(held);
            }
            break;
          }
        }
        if (sent != key) {
          // Marks that a merged diagonal was sent; __keyReleased reads and clears the flag.
          this.frameTimer.notified = true;
        }
        keyCode = sent;
        this.midlet.game.handleKey(keyCode);
      }
      catch (RuntimeException e) {}
    }
  }
  
  public void keyRepeated(int keyCode)
  {
    CalraRel.globalKeyRepeated(this, keyCode);
  }
  
  public void __keyRepeated(int keyCode) {}
  
  public void __keyReleased(int keyCode)
  {
    // The released key goes to game.syncStatus. If a diagonal was active, the direction still held
    // is pressed again through handleKey.
    if (this.state == 1)
    {
      keyCode = normalizeKey(keyCode);
      int key = keyCode;
      int remaining = 0;
      // releasing one half of a diagonal leaves the other direction pressed
      if (this.frameTimer.notified)
      {
        this.frameTimer.notified = false;
        int held = GameTimer.pendingKey;
        switch (key)
        {
        case 50: 
          // Example: diagonal 49 active and UP (50) released leaves LEFT, so 52 is re-sent.
          if (held == 49) {
            remaining = 52;
          } else if (held == 51) {
            remaining = 54;
          }
          break;
        case 52: 
          if (held == 49) {
            remaining = 50;
          } else if (held == 55) {
            remaining = 56;
          }
          break;
        case 54: 
          if (held == 51) {
            remaining = 50;
          } else if (held == 57) {
            remaining = 56;
          }
          break;
        case 56: 
          if (held == 55) {
            remaining = 52;
          } else if (held == 57) {
            remaining = 54;
          }
          break;
        }
      }
      this.midlet.game.syncStatus(keyCode);
      if (remaining != 0) {
        this.midlet.game.handleKey(remaining);
      }
    }
  }
  
  /**
   * With effectsEnabled false, paint skips the overlay, while addSlot and clearSlots throw
   * NullPointerException until staticClinitSuperClone rebuilds the arrays.
   */
  public static void staticSuperCleaningRoutine()
  {
    loaded = false;
    screenWidth = 0;
    screenHeight = 0;
    pageIndex = 0;
    busy = false;
    shakeOffset = 0;
    shakeStep = 0;
    shakeEnabled = false;
    blinkOn = false;
    blinkPhase = false;
    pulse = false;
    effectsEnabled = false;
    slotUsed = null;
    slotPosX = null;
    slotPosY = null;
    slotTimer = null;
    slotTargetX = null;
    slotTargetY = null;
    slotHold = null;
    slotAlign = null;
    slotFrames = null;
    slotColor = null;
    slotFlag = null;
    imageIndex = 0;
    currentImage = null;
    inited = false;
  }
}
