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
  private static int screenWidth;
  private static int screenHeight;
  /**
   * Centres a 176x208 layout on a larger screen; with the default 176x208 both offsets are 0 and
   * no translate happens. Example: a 240x320 screen gives (64>>1, 112>>1) = (32, 56).
   */
  private int offsetX = (screenWidth - 176) >> 1;
  private int offsetY = (screenHeight - 208) >> 1;
  /**
   * Computed once at construction, so later changes to screenWidth or screenHeight do not move an
   * existing canvas.
   */
  private boolean translated = (this.offsetX != 0) || (this.offsetY != 0);
  public static int pageIndex;
  public static boolean busy;
  private static int shakeOffset;
  private static int shakeStep;
  private static boolean shakeEnabled;
  public static boolean blinkOn;
  public static boolean blinkPhase;
  private static boolean pulse;
  private static boolean effectsEnabled;
  /**
   * Five floating-text slots; all slot arrays share the index and must stay the same length.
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
  private static byte imageIndex;
  private static Image currentImage;
  private static byte[] smallWidths;
  private static byte[] largeWidths;
  private static byte[] headingWidths;
  private static byte[] smallWidthsRef;
  public static ImageStrip smallFont;
  private static byte[] largeWidthsRef;
  public static ImageStrip largeFont;
  private static byte[] headingWidthsRef;
  public static ImageStrip headingFont;
  public GameTimer frameTimer;
  public byte state;
  private PMIDlet midlet;
  public static boolean inited;
  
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
    // These local width tables are built but never stored, so only smallWidths, largeWidths and
    // headingWidths reach a font.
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
    // Glyph codes used by drawText index frameWidths, so every code drawn with this font must be
    // below the table length (64 for the small font).
    smallFont = new ImageStrip("a", 0, 5, 7, 8, smallWidthsRef, null, false, null);
    largeWidthsRef = largeWidths;
    largeFont = new ImageStrip("ag", 0, 5, 14, 16, largeWidthsRef, null, false, null);
    headingWidthsRef = headingWidths;
    headingFont = new ImageStrip("n", 0, 5, 0, 32, headingWidthsRef, null, false, null);
    inited = false;
  }
  
  public MainCanvas(PMIDlet paramMIDlet)
  {
    setFullScreenMode(true);
    this.midlet = paramMIDlet;
    this.state = 0;
    this.frameTimer = new GameTimer(this, 100);
    for (int i = 0; i < 5; i++) {
      slotUsed[i] = false;
    }
  }
  
  /**
   * Passing -1 drops the current image; any other value is an index into imageNames and loads only
   * when it differs from the last index. A failed load leaves no image but still records the
   * index, so the same index is not retried.
   */
  public static final void loadImage(byte paramByte)
  {
    if (paramByte == -1) {
      try
      {
        currentImage = null;
      }
      catch (Exception localException)
      {
        CalraRel.out.println(localException);
      }
    } else if (paramByte != imageIndex) {
      try
      {
        currentImage = CalraRel.createImage("/fido/png/" + imageNames[paramByte] + ".png", "fido.b");
      }
      catch (IOException localIOException)
      {
        currentImage = null;
        CalraRel.out.println(localIOException);
      }
    }
    imageIndex = paramByte;
  }
  
  /**
   * Clears the 176x208 area to black, then draws the image centred on (88, 104) with anchor 3
   * (HCENTER | VCENTER).
   */
  public static final void drawBackground(Graphics paramGraphics)
  {
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, 176, 208);
    if (currentImage != null) {
      paramGraphics.drawImage(currentImage, 88, 104, 3);
    }
  }
  
  protected final void paint(Graphics paramGraphics)
  {
    paramGraphics.setColor(0);
    // The clip is 30 pixels larger than the screen so the fill also covers the border outside the
    // translated area.
    paramGraphics.setClip(0, 0, screenWidth + 30, screenHeight + 30);
    // The backdrop is filled only when the game screen exists and GameScreen2.state is none of 5,
    // 6 or 10; in those states the previous frame is left in place.
    if (((this.midlet.game == null) || (GameScreen2.state != 5)) && (this.midlet.game != null) && (GameScreen2.state != 6) && (GameScreen2.state != 10)) {
      paramGraphics.fillRect(0, 0, screenWidth + 30, screenHeight + 30);
    }
    if (this.translated) {
      paramGraphics.translate(this.offsetX, this.offsetY);
    }
    paramGraphics.setClip(0, 0, 176, 208);
    // Assignment, not comparison: blinkOn toggles every frame, blinkPhase every second frame,
    // pulse every fourth. Everything timed by these flags therefore depends on paint frequency.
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
        paramGraphics.fillRect(0, 0, screenWidth + 30, screenHeight + 30);
        this.midlet.frontEnd.paint(paramGraphics);
      }
      catch (RuntimeException localRuntimeException1)
      {
        localRuntimeException1.printStackTrace();
      }
      break;
    case 1: 
      try
      {
        this.midlet.game.paint(paramGraphics);
      }
      catch (RuntimeException localRuntimeException2)
      {
        localRuntimeException2.printStackTrace();
      }
      break;
    }
    if (effectsEnabled) {
      try
      {
        // Slot coordinates are fixed point with 5 fractional bits (value << 5). Each frame a slot
        // moves a fifth of the remaining distance; for example 0 toward 3200 gives 640, then 1152.
        Graphics localGraphics = paramGraphics;
        paramGraphics.setClip(0, 0, 176, 208);
        ImageStrip localImageStrip = largeFont;
        // move each floating text towards its target, then let it fall off screen
        for (int j = 0; j < 5; j++) {
          if (slotUsed[j])
          {
            slotPosX[j] += (slotTargetX[j] - slotPosX[j]) / 5;
            slotPosY[j] += (slotTargetY[j] - slotPosY[j]) / 5;
            int k = slotPosX[j] >> 5;
            int m = slotPosY[j] >> 5;
            try
            {
              // Flagged slots are drawn only on frames where blinkOn is set, so they flash.
              if ((!slotFlag[j]) || (blinkOn)) {
                drawText(localGraphics, slotFrames[j], k + 5, m + 3, slotAlign[j], localImageStrip);
              }
            }
            catch (NullPointerException localNullPointerException) {}
            // A negative hold keeps the slot on screen forever. Otherwise, after hold frames the
            // target drops 800 units (25 pixels) per frame until the text is below y 208 and the
            // slot is freed.
            if (slotHold[j] > -1) {
              if (slotTimer[j] < slotHold[j]) {
                slotTimer[j] += 1;
              } else {
                slotTargetY[j] += 800;
                if (m > 208)
                {
                  slotFrames[j] = null;
                  slotUsed[j] = false;
                }
              }
            }
          }
        }
      }
      catch (RuntimeException localRuntimeException3)
      {
        localRuntimeException3.printStackTrace();
      }
    }
    // The two literals never match, so gc is never called.
    if ("S62".equals("s40")) {
      System.gc();
    }
    Runtime.getRuntime().freeMemory();
    Runtime.getRuntime().totalMemory();
    paramGraphics.setColor(16777215);
    if (this.translated) {
      paramGraphics.translate(-this.offsetX, -this.offsetY);
    }
  }
  
  public void keyPressed(int paramInt)
  {
    CalraRel.globalKeyPressed(this, paramInt);
  }
  
  /**
   * Soft keys -6 and -7 and select (-5) map to 52, 54 and 53. Any other key goes through
   * getGameAction, which returns game-action constants rather than key codes.
   */
  public final int mapKeyCode(int paramInt)
  {
    switch (paramInt)
    {
    case -7: 
      return 54;
    case -6: 
      return 52;
    case -5: 
      return 53;
    }
    return getGameAction(paramInt);
  }
  
  public void keyReleased(int paramInt)
  {
    CalraRel.globalKeyReleased(this, paramInt);
  }
  
  /**
   * Turns game actions UP(1), LEFT(2), RIGHT(5), DOWN(6) and FIRE(8) into the digit codes 50, 52,
   * 54, 56 and 53. Soft keys pass through untouched.
   */
  private int normalizeKey(int paramInt)
  {
    if ((paramInt == -6) || (paramInt == -7)) {
      return paramInt;
    }
    if (2 == mapKeyCode(paramInt)) {
      return 52;
    }
    if (5 == mapKeyCode(paramInt)) {
      return 54;
    }
    if (6 == mapKeyCode(paramInt)) {
      return 56;
    }
    if (1 == mapKeyCode(paramInt)) {
      return 50;
    }
    if (8 == mapKeyCode(paramInt)) {
      return 53;
    }
    return paramInt;
  }
  
  public final void routeKey(int paramInt)
  {
    if ((this.state == 1) && (GameScreen2.state == 6)) {
      this.midlet.game.handleGameKey(paramInt);
    }
  }
  
  /**
   * Returns one glyph code per digit (glyph n is digit n), left-padded with zeros to at least
   * minDigits. A negative number gets glyph 51 in front. Example: (-7, 2) gives {51, 0, 7}.
   * Padding comes from a nine-zero prefix, so minDigits above 9 plus the digit count would throw.
   */
  public static final byte[] formatNumber(int paramInt1, int paramInt2)
  {
    int i = 0;
    int j = 0;
    if (paramInt1 < 0)
    {
      i = 1;
      j = 1;
    }
    // Math.abs(Integer.MIN_VALUE) stays negative, so that value would produce a '-' character and
    // a digit of -1.
    String str1 = String.valueOf(Math.abs(paramInt1));
    int k = Math.max(str1.length(), paramInt2);
    char[] arrayOfChar = new char[k];
    byte[] arrayOfByte = new byte[j + k];
    String str2 = "000000000" + str1;
    str2.getChars(str2.length() - k, str2.length(), arrayOfChar, 0);
    if (i != 0) {
      arrayOfByte[0] = 51;
    }
    // digits follow the sign glyph, if any
    for (int m = 0; m < k; m++) {
      arrayOfByte[j + m] = ((byte)Character.digit(arrayOfChar[m], 10));
    }
    return arrayOfByte;
  }
  
  /**
   * Code 100 is a 4-pixel space. An out-of-range code stops the sum early and adds 4 in its place.
   */
  private static int measureText(byte[] paramArrayOfByte, ImageStrip paramImageStrip)
  {
    int i = paramArrayOfByte.length;
    int j = 0;
    try
    {
      for (int k = 0; k < i; k++)
      {
        int m;
        if ((m = paramArrayOfByte[k]) == 100) {
          j += 4;
        } else {
          j += paramImageStrip.frameWidths[m];
        }
      }
    }
    catch (RuntimeException localRuntimeException)
    {
      j += 4;
    }
    return j;
  }
  
  /**
   * The align byte carries horizontal anchoring in the high nibble (0 left, 1 centre, 2 right) and
   * a value in the low nibble that is passed to drawFrame. Example: 18 is 0x12, meaning centred
   * with 2.
   */
  public static final void drawText(Graphics paramGraphics, byte[] paramArrayOfByte, int paramInt1, int paramInt2, byte paramByte, ImageStrip paramImageStrip)
  {
    // Shake advances only on blinkOn frames, bouncing between -2 and 2. Glyphs 42 and 43 move in
    // opposite directions, which makes concat's bracket pair wobble.
    if ((shakeEnabled) && (blinkOn))
    {
      if (Math.abs(shakeOffset) > 1) {
        shakeStep = -shakeStep;
      }
      shakeOffset += shakeStep;
    }
    int i = paramArrayOfByte.length;
    int j = 0;
    int k = 0;
    int m = measureText(paramArrayOfByte, paramImageStrip);
    byte b1 = (byte)(paramByte >> 4 & 0xF);
    byte b2 = (byte)(paramByte & 0xF);
    switch (b1)
    {
    case 1: 
      k = -(m >> 1);
      break;
    case 2: 
      k = -m;
    }
    for (int n = 0; n < i; n++)
    {
      byte b3 = 0;
      try
      {
        b3 = paramArrayOfByte[n];
      }
      catch (RuntimeException localRuntimeException)
      {
        localRuntimeException.printStackTrace();
      }
      if (b3 != 100)
      {
        // Glyph 45 is drawn 3 pixels lower than the others.
        int i1 = b3 == 45 ? 3 : 0;
        int i2 = 0;
        if ((shakeEnabled) && ((b3 == 42) || (b3 == 43))) {
          i2 = b3 == 43 ? -shakeOffset : shakeOffset;
        }
        paramImageStrip.drawFrame(paramGraphics, b3, paramInt1 + k + i2, paramInt2 + i1, 0, b2);
        k += paramImageStrip.frameWidths[b3];
      }
      else
      {
        k += 4;
      }
    }
  }
  
  /**
   * Shows one page of wrapped text. The page holds 140 / (frameHeight + 6) lines; with the small
   * font that is 140/14 = 10. Returns true when this page is the last one or has unused rows. Only
   * the font, the text and the page-number flag are used; the other position arguments are
   * ignored.
   */
  private static boolean drawPagedText(Graphics paramGraphics, byte[] paramArrayOfByte, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, byte paramByte, ImageStrip paramImageStrip, boolean paramBoolean)
  {
    int i = paramImageStrip.frameHeight + 6;
    int j = 140 / i;
    boolean bool = false;
    // Fallback lines shown if splitting the text throws.
    byte[][] arrayOfByte = { { 14, 27, 27, 24, 27 } };
    try
    {
      // split the text into lines of up to 24 glyphs, breaking at glyph 109 or a space
      int k = 24;
      byte[] arrayOfByte2 = paramArrayOfByte;
      int n = paramArrayOfByte.length;
      int i1 = n / k + 5 + k;
      int[] arrayOfInt = new int[i1];
      int i2 = 0;
      int i3 = 0;
      int i4 = 0 + k;
      while (i3 < n)
      {
        int i5;
        // First looks on from the line's start to the 24-glyph limit for a forced break (109). If
        // none is found, the rest of the text is the final line when it fits; else it backs up
        // to a space (100). A run of over 24 glyphs with neither would index below zero and fall
        // back to the default lines.
        for (i5 = i3; (arrayOfByte2[i5] != 109) && (i5 < i4) && (i5 < n - 1); i5++) {}
        if (arrayOfByte2[i5] == 109) {
          i4 = i5;
        } else if (i4 > n - 1) {
          i4 = n - 1;
        } else {
          for (; arrayOfByte2[i4] != 100; i4--) {}
        }
        i3 = i4 + 1;
        arrayOfInt[i2] = i3;
        i2++;
        i4 = i3 + k;
      }
      // Empty text never enters the loop; its single line comes out empty.
      if (i2 < 1) {
        i2 = 1;
      }
      byte[][] arrayOfByte3 = new byte[i2][];
      arrayOfByte3[0] = copyRange(arrayOfByte2, 0, arrayOfInt[0]);
      for (int i6 = 1; i6 < i2; i6++) {
        arrayOfByte3[i6] = copyRange(arrayOfByte2, arrayOfInt[(i6 - 1)], arrayOfInt[i6]);
      }
      arrayOfByte = arrayOfByte3;
    }
    catch (RuntimeException localRuntimeException)
    {
      localRuntimeException.printStackTrace();
    }
    for (int i7 = 0; i7 < j; i7++) {
      if (pageIndex * j + i7 < arrayOfByte.length)
      {
        byte[] arrayOfByte1 = arrayOfByte[(i7 + pageIndex * j)];
        try
        {
          drawText(paramGraphics, arrayOfByte1, 88, 34 + i * i7, (byte)17, paramImageStrip);
        }
        catch (RuntimeException localRuntimeException2) {}
      }
      else
      {
        bool = true;
      }
    }
    // Page footer "n:m" (glyph 58 separator), where m is the line count divided by the page size,
    // rounded up.
    if (paramBoolean)
    {
      byte[] arrayOfByte4 = { 58 };
      byte[] arrayOfByte5 = concat(formatNumber(pageIndex + 1, 1), arrayOfByte4, false);
      int i7 = arrayOfByte.length / j;
      if (arrayOfByte.length % j != 0) {
        i7++;
      }
      arrayOfByte5 = concat(arrayOfByte5, formatNumber(i7, 1), false);
      drawText(paramGraphics, arrayOfByte5, 88, 202, (byte)18, smallFont);
    }
    if ((pageIndex + 1) * j >= arrayOfByte.length) {
      bool = true;
    }
    return bool;
  }
  
  public static final boolean drawMessage(Graphics paramGraphics, byte[] paramArrayOfByte, boolean paramBoolean)
  {
    int i = 0;
    return drawPagedText(paramGraphics, paramArrayOfByte, 88, 34, 147, 140, 6, (byte)17, smallFont, paramBoolean);
  }
  
  public static final void drawEntries(Graphics paramGraphics, byte[][] paramArrayOfByte, byte[] paramArrayOfByte1, int paramInt1, int paramInt2)
  {
    ImageStrip localImageStrip = smallFont;
    int i = paramArrayOfByte.length;
    // Row spacing splits the space between y 17 and the bottom margin evenly across the entries.
    // An empty array divides by zero.
    int k = 208 - (17 + localImageStrip.frameHeight + 12);
    int m = k / i;
    drawLines(paramGraphics, paramArrayOfByte, 29, 17, (byte)0);
    for (int n = 0; n < i; n++) {
      drawText(paramGraphics, formatNumber(paramArrayOfByte1[n], 1), 147, 17 + m * n, (byte)32, localImageStrip);
    }
  }
  
  public static final void drawColumns(Graphics paramGraphics, byte[][] paramArrayOfByte1, byte[][] paramArrayOfByte2, int paramInt1, int paramInt2)
  {
    if (paramArrayOfByte1 != null) {
      drawLines(paramGraphics, paramArrayOfByte1, 52, 78, (byte)0);
    }
    if (paramArrayOfByte2 != null) {
      drawLines(paramGraphics, paramArrayOfByte2, 124, 78, (byte)32);
    }
  }
  
  private static void drawLines(Graphics paramGraphics, byte[][] paramArrayOfByte, int paramInt1, int paramInt2, byte paramByte)
  {
    ImageStrip localImageStrip = smallFont;
    int i = paramArrayOfByte.length;
    // Row pitch is the free height divided by the row count, so an empty array throws
    // ArithmeticException. The row matching GameScreen2.selectedSlot blinks.
    int j = 208 - (paramInt2 + localImageStrip.frameHeight + 12);
    int k = j / i;
    for (int m = 0; m < i; m++) {
      if ((GameScreen2.selectedSlot != m) || (!blinkOn)) {
        drawText(paramGraphics, paramArrayOfByte[m], paramInt1, paramInt2 + k * m, paramByte, localImageStrip);
      }
    }
  }
  
  public static final void drawButtons(Graphics paramGraphics, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    byte[] arrayOfByte1 = { 55, 100 };
    byte[] arrayOfByte2 = { 100, 56 };
    ImageStrip localImageStrip = smallFont;
    if (paramArrayOfByte1 != null) {
      drawText(paramGraphics, paramArrayOfByte1, 5, 202, (byte)2, localImageStrip);
    }
    if (paramArrayOfByte2 != null) {
      drawText(paramGraphics, paramArrayOfByte2, 171, 202, (byte)34, localImageStrip);
    }
  }
  
  public static final void drawHint(Graphics paramGraphics, boolean paramBoolean)
  {
    WordDictionary localWordDictionary = PMIDlet.textResource;
    int i = 36;
    localWordDictionary = localWordDictionary;
    byte[] arrayOfByte = localWordDictionary.words[i];
    ImageStrip localImageStrip = smallFont;
    if (blinkPhase) {
      drawText(paramGraphics, arrayOfByte, 88, 138, (byte)18, localImageStrip);
    }
  }
  
  /**
   * Copies indices from inclusive to exclusive; from > to throws NegativeArraySizeException.
   */
  private static byte[] copyRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    byte[] arrayOfByte = new byte[paramInt2 - paramInt1];
    System.arraycopy(paramArrayOfByte, paramInt1, arrayOfByte, 0, arrayOfByte.length);
    return arrayOfByte;
  }
  
  /**
   * Joins two glyph strings. With wrap set, the result is enclosed as {43,100} + a + b + {100,42}.
   */
  public static final byte[] concat(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, boolean paramBoolean)
  {
    byte[] arrayOfByte1 = { 100, 42 };
    byte[] arrayOfByte2 = { 43, 100 };
    int i = paramArrayOfByte1.length;
    int j = paramArrayOfByte2.length;
    byte[] arrayOfByte3 = new byte[i + j];
    System.arraycopy(paramArrayOfByte1, 0, arrayOfByte3, 0, i);
    System.arraycopy(paramArrayOfByte2, 0, arrayOfByte3, i, j);
    if (paramBoolean) {
      arrayOfByte3 = concat(concat(arrayOfByte2, arrayOfByte3, false), arrayOfByte1, false);
    }
    return arrayOfByte3;
  }
  
  /**
   * Claims the first free slot and returns its index, or -1 when all five are busy, in which case
   * the text is dropped. The target y is raised by 6 pixels. A colour of -1 is replaced by the
   * default. The glyph array is stored by reference, so the caller must not change it while it is
   * shown.
   */
  public static final int addSlot(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, byte[] paramArrayOfByte, int paramInt6, byte paramByte, boolean paramBoolean)
  {
    int i = -1;
    for (int j = 0; j < 5; j++) {
      if (!slotUsed[j])
      {
        slotUsed[j] = true;
        slotPosX[j] = (paramInt1 << 5);
        slotPosY[j] = (paramInt2 << 5);
        slotTargetX[j] = (paramInt3 << 5);
        slotTargetY[j] = (paramInt4 - 6 << 5);
        slotTimer[j] = 0;
        slotHold[j] = paramInt5;
        slotFrames[j] = paramArrayOfByte;
        if (paramInt6 == -1) {
          paramInt6 = 16755200;
        }
        slotColor[j] = paramInt6;
        slotAlign[j] = paramByte;
        slotFlag[j] = paramBoolean;
        i = j;
        break;
      }
    }
    return i;
  }
  
  /**
   * Frees every slot; the argument is not used.
   */
  public static final void clearSlots(byte[] paramArrayOfByte)
  {
    for (int i = 0; i < 5; i++) {
      if (slotUsed[i])
      {
        slotUsed[i] = false;
        slotFrames[i] = null;
      }
    }
  }
  
  public static int echo(int paramInt)
  {
    return paramInt;
  }
  
  /**
   * Repeats the static initializer so the class can be reset after staticSuperCleaningRoutine. The
   * two must be kept in step.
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
  
  public void __keyPressed(int paramInt)
  {
    switch (this.state)
    {
    case 0: 
      this.midlet.frontEnd.handleKey(paramInt);
      break;
    case 1: 
      try
      {
        paramInt = normalizeKey(paramInt);
        int i = paramInt;
        MainCanvas canvas = this;
        // GameTimer.pendingKey holds the direction already down. A held 53 forces the new key to
        // 53. Two orthogonal directions merge into 49, 51, 55 or 57, and notified marks that a
        // diagonal was sent.
        int j = GameTimer.pendingKey;
        int k = i;
        // combine a held direction with the new one into a diagonal key
        if (j == 53)
        {
          i = 53;
          k = 53;
        }
        else if (j != 0)
        {
          switch (i)
          {
          case 50: 
            if (j == 52) {
              k = 49;
            } else if (j == 54) {
              k = 51;
            }
            break;
          case 52: 
            if (j == 50) {
              k = 49;
            } else if (j == 56) {
              k = 55;
            }
            break;
          case 53: 
            // Select cancels every held direction or diagonal before it is passed on.
            canvas.frameTimer.notified = false;
            canvas.__keyReleased(49);
            canvas.__keyReleased(50);
            canvas.__keyReleased(51);
            canvas.__keyReleased(52);
            canvas.__keyReleased(54);
            canvas.__keyReleased(55);
            canvas.__keyReleased(56);
            canvas.__keyReleased(57);
            break;
          case 54: 
            if (j == 50) {
              k = 51;
            } else if (j == 56) {
              k = 57;
            }
            break;
          case 56: 
            if (j == 52) {
              k = 55;
            } else if (j == 54) {
              k = 57;
            }
            break;
          default: 
            if (j != 53) {
              canvas.__keyReleased(j);
            }
            break;
          }
        }
        if (k != i) {
          canvas.frameTimer.notified = true;
        }
        paramInt = k;
        this.midlet.game.handleKey(paramInt);
      }
      catch (RuntimeException localRuntimeException) {}
    }
  }
  
  public void keyRepeated(int paramInt)
  {
    CalraRel.globalKeyRepeated(this, paramInt);
  }
  
  public void __keyRepeated(int paramInt) {}
  
  public void __keyReleased(int paramInt)
  {
    if (this.state == 1)
    {
      paramInt = normalizeKey(paramInt);
      int i = paramInt;
      MainCanvas canvas = this;
      int j = 0;
      // releasing one half of a diagonal leaves the other direction pressed
      if (canvas.frameTimer.notified)
      {
        canvas.frameTimer.notified = false;
        int k = GameTimer.pendingKey;
        switch (i)
        {
        case 50: 
          if (k == 49) {
            j = 52;
          } else if (k == 51) {
            j = 54;
          }
          break;
        case 52: 
          if (k == 49) {
            j = 50;
          } else if (k == 55) {
            j = 56;
          }
          break;
        case 54: 
          if (k == 51) {
            j = 50;
          } else if (k == 57) {
            j = 56;
          }
          break;
        case 56: 
          if (k == 55) {
            j = 52;
          } else if (k == 57) {
            j = 54;
          }
          break;
        }
      }
      int k = j;
      this.midlet.game.syncStatus(paramInt);
      if (k != 0) {
        this.midlet.game.handleKey(k);
      }
    }
  }
  
  /**
   * Nulls the slot arrays and zeroes the dimensions. paint or addSlot before
   * staticClinitSuperClone will throw, and a canvas built in this state gets negative offsets.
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
