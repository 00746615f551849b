package fido;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Menu and front-end screen driver; state selects the screen (0 splash, 1 press-5 prompt, 2 main
 * menu, 3 help pages, 4 controls, 5 scrolling credits, 6 score table, 10 name entry, 11 exit
 * confirm, 14 stage pick, 16 level pick, 17 more-games prompt).
 */
final class GameScreen {
   
    private final PMIDlet midlet;

    private byte[][] frames = null;
    /**
     * Five rows because the score table loop in select() writes one row per slot; more than five
     * slots would overflow this array.
     */
    private byte[][] digitBuffers = new byte[5][5];

    /**
     * Main-menu cursor, an index into screenImages and enabledItems; it is kept on an enabled
     * entry by the wrap-around loops.
     */
    private int selected = 1;
    private static byte[][] screenImages;
    private static boolean[] enabledItems;

    public byte state;

    private byte level = 1;

    private byte counter = 0;

    private byte digitIndex = 0;

    /**
     * Three name characters; each cycles 0..35 in name entry, and the constructor starts them at
     * 10.
     */
    private byte[] digits = new byte[3];

    private boolean soundOn = false;

    private int scroll = 0;

    /**
     * Highest stage that can be picked in state 14; counter wraps between 0 and this value.
     */
    private byte maxCounter = 0;

    static {
        CalraRel.classLoaded("fido.i");
        (new byte[1])[0] = 60;
        (new byte[1])[0] = 61;
        // Ten menu entries; moveUp and moveDown wrap on this length.
        screenImages = new byte[10][];
        enabledItems = new boolean[10];
    }

    /**
     * v picks which background image is loaded first and is kept as soundOn.
     */
    GameScreen(PMIDlet midlet, boolean v) {
        digits[0] = 10;
        digits[1] = 10;
        digits[2] = 10;
        soundOn = false;
        soundOn = v;
        if (soundOn) {
            MainCanvas.loadImage((byte) 1);
        } else {
            MainCanvas.loadImage((byte) 0);
        }
        this.midlet = midlet;
        screenImages[0] = PMIDlet.textResource.words[0];
        // Entry 0 is disabled here and again in load(), so the cursor never rests on it.
        enabledItems[0] = false;
        screenImages[1] = PMIDlet.textResource.words[1];
        enabledItems[1] = true;
        screenImages[2] = PMIDlet.textResource.words[2];
        enabledItems[2] = true;
        screenImages[3] = PMIDlet.textResource.words[3];
        enabledItems[3] = true;
        // Entries 4 and 5 take their text from getImage() while drawn, which swaps words 4/5 and
        // 6/7 with the current flag; these stored words are only a fallback.
        screenImages[4] = PMIDlet.textResource.words[5];
        enabledItems[4] = PMIDlet.musicOn;
        screenImages[5] = PMIDlet.textResource.words[7];
        enabledItems[5] = false;
        screenImages[6] = PMIDlet.textResource.words[8];
        enabledItems[6] = true;
        screenImages[8] = PMIDlet.textResource.words[65];
        // The more-games entry can be reached only when a URL is known.
        enabledItems[8] = midlet.moreGamesUrl != null;
        screenImages[9] = PMIDlet.textResource.words[9];
        enabledItems[9] = true;
        screenImages[7] = PMIDlet.textResource.words[10];
        enabledItems[7] = true;
    }

    /**
     * Reloads saved flags and the highest unlocked stage; stage selection starts on that stage.
     */
    public final void load() {
        PMIDlet.enabled = RecordStorage.loadFlags(1, PMIDlet.enabled.length);
        enabledItems[0] = false;
        if (PMIDlet.enabled[2]) {
            // The byte is taken as is; a stored negative value leaves counter below zero until
            // moveDown resets it.
            maxCounter = RecordStorage.loadBytes(2, 1)[0];
            counter = maxCounter;
        }
        // enabledItems[0] was just set false, so selected always becomes 1 here.
        if (enabledItems[0]) {
            selected = 0;
        } else {
            selected = 1;
        }
        midlet.gameScreen.keyRepeater.paused = false;
    }

    /**
     * States 0 and 1 react only to key 5 (0x35); every other state goes through the shared
     * navigation below. -6 and -7 are soft-key codes; -7 acts as select and -6 as back.
     */
    public final void handleKey(int key) {
        switch (state) {
            case 0:
                if (0x35 == key) {
                    MainCanvas.loadImage((byte) 1);
                    state = 1;
                    // The repeater is restarted because paint() for state 0 pauses it.
                    midlet.gameScreen.keyRepeater.paused = false;
                    midlet.gameScreen.keyRepeater.delay = 100;
                    break;
                }
                break;
            case 1:
                if (0x35 == key) {
                    midlet.gameScreen.keyRepeater.paused = false;
                    midlet.gameScreen.keyRepeater.delay = 100;
                    state = 2;
                    SoundPlayer.play((byte)0, 0);
                }
                break;
            default:
                if (key == -7) {
                    select();
                } else {
                    // Game action 5 or key 6 (0x36) moves down, which also means "next" or
                    // "confirm" on some screens.
                    if (5 == midlet.gameScreen.mapKeyCode(key) || 0x36 == key) {
                        moveDown();
                    } else {
                        if (key == -6) {
                            // Soft key: leave the current screen
                            switch (state) {
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 11:
                                case 17:
                                    moveUp();
                                    break;
                                case 10:
                                    // The digits array itself is stored, not a copy, so later
                                    // edits to digits also change this buffer.
                                    PMIDlet.buffers[GameScreen2.selectedSlot] = digits;
                                    RecordStorage.saveBytes((byte)(4 + GameScreen2.selectedSlot), PMIDlet.buffers[GameScreen2.selectedSlot]);
                                    state = 2;
                                    // Re-opens the score table (menu item 7) so the saved name is
                                    // shown at once.
                                    selected = 7;
                                    select();
                                    break;
                                case 14:
                                    MainCanvas.clearSlots(null);
                                    state = 2;
                                    load();
                                    MainCanvas.loadImage((byte) 1);
                                    MainCanvas.inited = true;
                                    break;
                                default:
                                    break;
                            }
                            midlet.gameScreen.repaint();
                            // Returns early so the repaint below does not run a second time.
                            return;
                        }
                        if (2 == midlet.gameScreen.mapKeyCode(key) || 0x34 == key) {
                            moveUp();
                        } else {
                            if (0x35 == key || 8 == midlet.gameScreen.mapKeyCode(key)) {
                                select();
                            } else {
                                if (0x32 == key || 1 == midlet.gameScreen.mapKeyCode(key)) {
                                    incrementDigit();
                                } else {
                                    if (6 == midlet.gameScreen.mapKeyCode(key) || 0x38 == key) {
                                        decrementDigit();
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
        midlet.gameScreen.repaint();
    }
    /**
     * Picks the on/off label: b1 true gives words 4/5 for entry 4, false gives 6/7 for entry 5.
     */
    private final byte[] getImage(boolean b, boolean b1) {
        if (b1) {
            return PMIDlet.textResource.words[b ? 4 : 5];
        }
        return PMIDlet.textResource.words[b ? 6 : 7];
    }

    private final void moveDown() {
        switch (state) {
            case 2:
                // Skips disabled entries and wraps at the end; at least one entry must stay
                // enabled or this loops forever.
                do {
                    selected++;
                    if (selected == enabledItems.length) {
                        selected = 0;
                    }
                } while (!enabledItems[selected]);
                return;
            case 14:
                if (counter < maxCounter) {
                    counter++;
                    return;
                }
                counter = 0;
                return;
            case 3:
                // busy comes from drawMessage in paint(); while it is false another page remains,
                // and once it is true moving on returns to the menu.
                if (!MainCanvas.busy) {
                    MainCanvas.pageIndex++;
                } else {
                    state = 2;
                    MainCanvas.loadImage((byte) 1);
                }
                return;
            case 11:
                // A sound failure must not stop the exit.
                try {
                    SoundPlayer.play((byte)100);
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
                midlet.exitGame();
                return;
            case 10:
                // The cursor stops at the last digit instead of wrapping.
                if (digitIndex < digits.length - 1) {
                    digitIndex++;
                }
                return;
            case 17:
                midlet.openMoreGames();
                return;
            case 16:
                incrementDigit();
                return;
        }
    }

    private final void moveUp() {
        switch (state) {
            case 2:
                do {
                    selected--;
                    // Same as moveDown, but wrapping from 0 to the last entry.
                    if (selected < 0) {
                        selected = enabledItems.length - 1;
                    }
                } while (!enabledItems[selected]);
                return;
            case 14:
                if (counter > 0) {
                    counter--;
                } else {
                    counter = maxCounter;
                }
                return;
            case 3:
                // Cleared so the next paint works out again whether more pages follow.
                MainCanvas.busy = false;
                if (MainCanvas.pageIndex > 0) {
                    MainCanvas.pageIndex--;
                } else {
                    MainCanvas.pageIndex = 0;
                    state = 2;
                    MainCanvas.loadImage((byte) 1);
                }
                return;
            case 4:
            case 11:
            case 17:
                state = 2;
                MainCanvas.loadImage((byte) 1);
                return;
            case 6:
                MainCanvas.clearSlots(null);
                GameScreen2.selectedSlot = -1;
                selected = 1;
                // falls through to return to the main menu
            case 5:
                // Dropping the credit lines frees them; select() builds them again each time.
                frames = null;
                state = 2;
                midlet.gameScreen.keyRepeater.delay = 100;
                SoundPlayer.play((byte)0, 0);
                MainCanvas.loadImage((byte) 1);
                return;
            case 10:
                if (digitIndex > 0) {
                    digitIndex--;
                }
                return;
            case 16:
                decrementDigit();
                return;
        }
    }

    private final void incrementDigit() {
        switch (state) {
            case 16:
                // level stays within 0..3, which paint() uses as words 53..56.
                if (level < 3) {
                    level++;
                }
                return;
            case 10:
                digits[digitIndex]++;
                // Wraps 36 values: 35 + 1 becomes 0, and 0 - 1 becomes 35 in decrementDigit.
                if (digits[digitIndex] > 0x23) {
                    digits[digitIndex] = 0;
                }
                return;
        }
    }

    private final void decrementDigit() {
        switch (state) {
            case 16:
                if (level > 0) {
                    level--;
                }
                return;
            case 10:
                digits[digitIndex]--;
                if (digits[digitIndex] < 0) {
                    digits[digitIndex] = 35;
                }
                return;
        }
    }

    /**
     * On the main menu this opens the chosen entry; on other screens it confirms or goes on.
     */
    private final void select() {
        if (state == 2) {
            switch (selected) {
                case 1:
                    MainCanvas.loadImage((byte) 2);
                    state = 14;
                    MainCanvas.inited = true;
                    return;
                case 2:
                    MainCanvas.loadImage((byte) 2);
                    state = 3;
                    MainCanvas.pageIndex = 0;
                    MainCanvas.busy = false;
                    return;
                case 3:
                    MainCanvas.loadImage((byte) 2);
                    state = 4;
                    return;
                case 4:
                    if (PMIDlet.enabled[0]) {
                        PMIDlet.enabled[0] = false;
                        SoundPlayer.play((byte)100);
                    } else {
                        PMIDlet.enabled[0] = true;
                        SoundPlayer.play((byte)0, 0);
                    }
                    // Every toggle is written to storage at once.
                    RecordStorage.saveFlags((byte)1, PMIDlet.enabled);
                    return;
                case 5:
                    PMIDlet.enabled[1] = !PMIDlet.enabled[1];
                    RecordStorage.saveFlags((byte)1, PMIDlet.enabled);
                    return;
                case 6: {
                    MainCanvas.loadImage((byte) 2);
                    frames = new byte[15][];
                    // A one-byte line used as a spacer between credit blocks.
                    byte[] arr = new byte[]{0x64};
                    frames[0] = PMIDlet.textResource.words[41];
                    frames[1] = arr;
                    frames[2] = PMIDlet.textResource.words[24];
                    frames[3] = PMIDlet.textResource.words[25];
                    frames[4] = PMIDlet.textResource.words[26];
                    frames[5] = PMIDlet.textResource.words[27];
                    frames[6] = arr;
                    frames[7] = PMIDlet.textResource.words[30];
                    frames[8] = PMIDlet.textResource.words[31];
                    frames[9] = PMIDlet.textResource.words[32];
                    frames[10] = PMIDlet.textResource.words[33];
                    frames[11] = PMIDlet.textResource.words[24];
                    frames[12] = PMIDlet.textResource.words[34];
                    frames[13] = arr;
                    frames[14] = PMIDlet.textResource.words[35];
                    state = 5;
                    // Starts the roll at an offset that matches the 34-pixel margins in paint();
                    // each frame adds 2.
                    scroll = 34;
                    midlet.gameScreen.keyRepeater.delay = 100;
                    SoundPlayer.play((byte)0);
                    return;
                }
                case 7: {
                    MainCanvas.inited = true;
                    MainCanvas.loadImage((byte) 2);
                    state = 6;
                    // The slot count comes from the current counts array and is taken before that
                    // array is replaced.
                    int numSlots = PMIDlet.counts.length;
                    PMIDlet.counts = RecordStorage.loadColors(3, numSlots);
                    int i = 0;
                    while (i < numSlots) {
                        // Slots are kept in records 4 and up, the same numbering the name-entry
                        // save uses.
                        PMIDlet.buffers[i] = RecordStorage.loadBytes(i + 4, 3);
                        digitBuffers[i] = MainCanvas.formatNumber(PMIDlet.counts[i], 5);
                        i++;
                    }
                    return;
                }
                case 8:
                    MainCanvas.loadImage((byte) 2);
                    state = 17;
                    return;
                case 9:
                    MainCanvas.loadImage((byte) 2);
                    state = 11;
                    return;
                default:
                    return;
            }
        }
        switch (state) {
            case 3:
            case 11:
                moveDown();
                return;
            case 14:
                MainCanvas.clearSlots(null);
                midlet.gameScreen.keyRepeater.delay = GameTimer.speed;
                state = 2;
                // Hands the chosen stage to the game and gives the screen back with game speed on
                // the repeater.
                GameScreen2.stage = counter;
                midlet.mainMenu.reset();
                midlet.gameScreen.state = 1;
                return;
            case 10:
            case 16:
                return;
        }
    }

    public final void paint(Graphics g) {
        byte[] arr = GameScreen2.altIcon;
        byte[] icon = GameScreen2.mainIcon;
        byte[] empty = new byte[0];
        // Fixed 176x208 screen; every layout coordinate below assumes it, with 88 the centre
        // column.
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0xFFFFFF);
        switch (state) {
            case 0:
                // Draws with image 0, then loads image 1 ready for state 1; the repeater pauses
                // until 5 is pressed.
                MainCanvas.loadImage((byte) 0);
                MainCanvas.drawBackground(g);
                MainCanvas.loadImage((byte) 1);
                midlet.gameScreen.keyRepeater.paused = true;
                return;
            case 1:
                MainCanvas.drawBackground(g);
                if (MainCanvas.blinkOn) {
                    MainCanvas.drawHint(g, false);
                }
                return;
            case 2:
                MainCanvas.drawBackground(g);
                MainCanvas.drawText(g, MainCanvas.concat(selected == 4 ? getImage(PMIDlet.enabled[0], true) : selected == 5 ? getImage(PMIDlet.enabled[1], false) : screenImages[selected], empty, true), 88, 156, (byte)16, MainCanvas.largeFont);
                return;
            case 3:
                MainCanvas.drawBackground(g);
                MainCanvas.busy = MainCanvas.drawMessage(g, PMIDlet.textResource.words[46], false);
                MainCanvas.drawButtons(g, arr, icon);
                return;
            case 4: {
                MainCanvas.drawBackground(g);
                byte[][] text = new byte[][]{PMIDlet.textResource.words[21], PMIDlet.textResource.words[20], PMIDlet.textResource.words[23]};
                byte[] keys = new byte[]{6, 4, 5};
                MainCanvas.drawEntries(g, text, keys, 29, 17);
                MainCanvas.drawButtons(g, arr, null);
                return;
            }
            case 5: {
                MainCanvas.drawBackground(g);
                int lineHeight = 5 + MainCanvas.smallFont.frameHeight;
                int i = 0;
                while (i < frames.length) {
                    // A line is drawn only while its y lies strictly between 34 and 174, so text
                    // fades in and out under the top and bottom bars. Line i sits at 208 +
                    // lineHeight*i - scroll.
                    if (208 + lineHeight * i - scroll - 34 > 0 && 208 + lineHeight * i - scroll < 208 - 34) {
                        MainCanvas.drawText(g, frames[i], 88, 208 + lineHeight * i - scroll, (byte)17, MainCanvas.smallFont);
                    }
                    i++;
                }
                scroll += 2;
                MainCanvas.drawButtons(g, arr, null);
                return;
            }
            case 6:
                MainCanvas.drawBackground(g);
                if (MainCanvas.inited) {
                    MainCanvas.inited = false;
                    MainCanvas.clearSlots(null);
                    MainCanvas.addSlot(88, -50, 88, 20, -1, PMIDlet.textResource.words[10], 0xDDDDDD, (byte)16, false);
                }
                MainCanvas.drawColumns(g, PMIDlet.buffers, digitBuffers, 52, 78);
                MainCanvas.drawButtons(g, arr, null);
                return;
            case 10: {
                MainCanvas.drawBackground(g);
                if (MainCanvas.inited) {
                    MainCanvas.inited = false;
                    MainCanvas.clearSlots(null);
                    MainCanvas.addSlot(88, -50, 88, 20, -1, PMIDlet.textResource.words[40], 0xDDDDDD, (byte)16, false);
                }
                byte[] topLine = new byte[]{100, 100, 100};
                byte[] bottomLine = new byte[]{100, 100, 100};
                // 0x3C and 0x3D mark the digit being edited above and below; 100 fills the other
                // places.
                topLine[digitIndex] = 0x3C;
                bottomLine[digitIndex] = 0x3D;
                MainCanvas.drawText(g, digits, 88, 104, (byte)17, MainCanvas.smallFont);
                if (MainCanvas.blinkPhase) {
                    MainCanvas.drawText(g, bottomLine, 88, 98, (byte)18, MainCanvas.smallFont);
                    MainCanvas.drawText(g, topLine, 88, 110, (byte)16, MainCanvas.smallFont);
                }
                MainCanvas.drawButtons(g, PMIDlet.textResource.words[59], null);
                return;
            }
            case 11:
                MainCanvas.drawBackground(g);
                MainCanvas.drawText(g, PMIDlet.textResource.words[13], 88, 104, (byte)17, MainCanvas.smallFont);
                MainCanvas.drawButtons(g, PMIDlet.textResource.words[15], PMIDlet.textResource.words[14]);
                return;
            case 12:
                MainCanvas.drawBackground(g);
                MainCanvas.drawMessage(g, PMIDlet.textResource.words[68], true);
                MainCanvas.drawButtons(g, null, PMIDlet.textResource.words[17]);
                return;
            case 14:
                MainCanvas.drawBackground(g);
                if (MainCanvas.inited) {
                    MainCanvas.inited = false;
                    MainCanvas.clearSlots(null);
                    MainCanvas.addSlot(88, -50, 88, 20, -1, PMIDlet.textResource.words[43], 0xDDDDDD, (byte)16, false);
                }
                // The stage is shown counting from 1: counter 0 displays as 1.
                MainCanvas.drawText(g, MainCanvas.concat(MainCanvas.concat(PMIDlet.textResource.words[78], new byte[]{100}, false), MainCanvas.formatNumber(counter + 1, 1), true), 88, 138, (byte)17, MainCanvas.smallFont);
                MainCanvas.drawButtons(g, arr, icon);
                return;
            case 16:
                MainCanvas.drawBackground(g);
                if (MainCanvas.inited) {
                    MainCanvas.inited = false;
                    MainCanvas.clearSlots(null);
                    MainCanvas.addSlot(88, -50, 88, 20, -1, PMIDlet.textResource.words[52], 0xDDDDDD, (byte)16, false);
                }
                // level 0..3 picks words 53..56.
                MainCanvas.drawText(g, MainCanvas.concat(PMIDlet.textResource.words[53 + level], empty, true), 88, 138, (byte)17, MainCanvas.smallFont);
                MainCanvas.drawButtons(g, arr, icon);
                return;
            case 17:
                MainCanvas.drawBackground(g);
                MainCanvas.drawMessage(g, PMIDlet.textResource.words[66], false);
                MainCanvas.drawButtons(g, PMIDlet.textResource.words[15], PMIDlet.textResource.words[14]);
                return;
        }
    }

    /**
     * Drops the static tables; the constructor would fail until staticClinitSuperClone rebuilds
     * them.
     */
    public static void staticSuperCleaningRoutine() {
        screenImages = null;
        enabledItems = null;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("fido.i");
        (new byte[1])[0] = 60;
        (new byte[1])[0] = 61;
        screenImages = new byte[10][];
        enabledItems = new boolean[10];
    }
}
