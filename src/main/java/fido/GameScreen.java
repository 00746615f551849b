/*
 * Runs the title screens, the main menu and the screens reached from it as a state machine keyed
 * on the byte state. handleKey turns each key into moveUp, moveDown, select, incrementDigit or
 * decrementDigit; each branches on state and changes state, selected and the other cursors, and
 * paint then draws whatever state now holds, loading images and title slots through MainCanvas.
 * The static label and enabled tables are filled by the constructor, so staticClinitSuperClone
 * must recreate them after staticSuperCleaningRoutine before another GameScreen is built. Text is
 * drawn from byte arrays taken from PMIDlet.textResource.words, not from Strings.
 */
package fido;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

final class GameScreen {
   
    /**
     * Owner that gives access to the canvas, its frameTimer, the game object and the more-games
     * action.
     */
    private final PMIDlet midlet;

    /**
     * Lines of scrolling text built by select for menu entry 6; it is null otherwise, so state 5
     * must only be painted after that entry was chosen.
     */
    private byte[][] creditLines = null;
    /**
     * Five-digit score images, one row per slot, refilled by select for menu entry 7 and drawn
     * beside the stored names in state 6.
     */
    private byte[][] scoreDigits = new byte[5][5];

    /**
     * Main-menu cursor, an index into menuLabels and enabledItems; it is kept on an enabled
     * entry by the wrap-around loops.
     */
    private int selected = 1;
    /**
     * Ten menu label arrays indexed by selected; the constructor fills every index.
     */
    private static byte[][] menuLabels;
    /**
     * Entries the menu cursor may stop on; the constructor and load both set index 0 to false, so
     * the wrap loops step over it.
     */
    private static boolean[] enabledItems;

    /**
     * Current screen: 0 and 1 are title screens, 2 the main menu, 3 a paged message, 4 a key
     * legend, 5 scrolling text, 6 the score table, 10 name entry, 11 and 17 prompts, 12 a message,
     * 14 the stage picker and 16 the level picker.
     */
    public byte state;

    /**
     * Level picked in state 16, kept between 0 and 3 and shown as words[53 + level].
     */
    private byte level = 1;

    /**
     * Stage picked in state 14; select copies it to GameScreen2.stage when a game starts.
     */
    private byte pickedStage = 0;

    /**
     * Position in nameGlyphs being edited in state 10, kept between 0 and 2.
     */
    private byte nameCursor = 0;

    /**
     * Three glyph values for a high-score name, each wrapped between 0 and 35 by the digit
     * methods.
     */
    private byte[] nameGlyphs = new byte[3];

    private boolean fromGame = false;

    /**
     * Pixels the state 5 text has scrolled; select sets it to 34 and each state 5 paint adds 2.
     */
    private int scroll = 0;

    /**
     * Highest stage that can be picked in state 14; pickedStage wraps between 0 and this value.
     */
    private byte highestStage = 0;

    static {
        // Builds empty ten-entry tables; the constructor fills them, and staticClinitSuperClone
        // repeats this same setup.
        CalraRel.classLoaded("fido.i");
        menuLabels = new byte[10][];
        enabledItems = new boolean[10];
    }

    /**
     * fromGame, set when a game has just ended, picks which background image is loaded first.
     */
    GameScreen(PMIDlet midlet, boolean fromGame) {
        // Each name glyph starts at value 10 before any editing.
        nameGlyphs[0] = 10;
        nameGlyphs[1] = 10;
        nameGlyphs[2] = 10;
        this.fromGame = fromGame;
        if (this.fromGame) {
            MainCanvas.loadImage((byte) 1);
        } else {
            MainCanvas.loadImage((byte) 0);
        }
        this.midlet = midlet;
        // Fills all ten menu entries; entries 1, 2, 3, 6, 7 and 9 are always enabled, so each wrap
        // loop always finds an entry to stop on.
        menuLabels[0] = PMIDlet.textResource.words[0];
        enabledItems[0] = false;
        menuLabels[1] = PMIDlet.textResource.words[1];
        enabledItems[1] = true;
        menuLabels[2] = PMIDlet.textResource.words[2];
        enabledItems[2] = true;
        menuLabels[3] = PMIDlet.textResource.words[3];
        enabledItems[3] = true;
        // Entries 4 and 5 take their text from toggleLabel() while drawn, which swaps words 4/5 and
        // 6/7 with the current flag; these stored words are only a fallback.
        menuLabels[4] = PMIDlet.textResource.words[5];
        // With musicOn false, entry 4 is skipped by the cursor and its toggle cannot be reached.
        enabledItems[4] = PMIDlet.musicOn;
        menuLabels[5] = PMIDlet.textResource.words[7];
        enabledItems[5] = false;
        menuLabels[6] = PMIDlet.textResource.words[8];
        enabledItems[6] = true;
        menuLabels[8] = PMIDlet.textResource.words[65];
        // Entry 8 can only be selected when a more-games address is present.
        enabledItems[8] = midlet.moreGamesUrl != null;
        menuLabels[9] = PMIDlet.textResource.words[9];
        enabledItems[9] = true;
        menuLabels[7] = PMIDlet.textResource.words[10];
        enabledItems[7] = true;
    }

    public final void load() {
        // Reloads the stored flags from record 1 with the same length; the highest stage is read
        // from record 2 only when flag 2 says it was saved.
        PMIDlet.enabled = RecordStorage.loadFlags(1, PMIDlet.enabled.length);
        enabledItems[0] = false;
        if (PMIDlet.enabled[2]) {
            // The byte is taken as is; a stored negative value leaves pickedStage below zero until
            // moveDown resets it.
            highestStage = RecordStorage.loadBytes(2, 1)[0];
            pickedStage = highestStage;
        }
        if (enabledItems[0]) {
            selected = 0;
        } else {
            selected = 1;
        }
        // Restarts the frame loop so the menu is animated again.
        midlet.canvas.frameTimer.paused = false;
    }

    public final void handleKey(int key) {
        // States 0 and 1 react only to Canvas.KEY_NUM5 (0x35); every other state shares the
        // general key routing below.
        switch (state) {
            // First title screen: switches to image 1 and unpauses the timer at 100 ms per frame,
            // since paint in state 0 pauses it.
            case 0:
                if (0x35 == key) {
                    MainCanvas.loadImage((byte) 1);
                    state = 1;
                    midlet.canvas.frameTimer.paused = false;
                    midlet.canvas.frameTimer.delay = 100;
                    break;
                }
                break;
            // Second title screen: opens the main menu and starts sound 0.
            case 1:
                if (0x35 == key) {
                    midlet.canvas.frameTimer.paused = false;
                    midlet.canvas.frameTimer.delay = 100;
                    state = 2;
                    SoundPlayer.play((byte)0, 0);
                }
                break;
            default:
                if (key == -7) {
                    select();
                } else {
                    // Mapped code 5 or KEY_NUM6 means moveDown; mapped codes are paired with
                    // keypad digits throughout this chain.
                    if (5 == midlet.canvas.mapKeyCode(key) || 0x36 == key) {
                        moveDown();
                    } else {
                        // Key -6 is handled per state here and returns at once, so none of the
                        // other key actions run for it.
                        if (key == -6) {
                            // Soft key: leave the current screen
                            switch (state) {
                                // In these states -6 acts as moveUp, which goes back to the menu;
                                // in state 3 it first pages back while pageIndex is above 0.
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 11:
                                case 17:
                                    moveUp();
                                    break;
                                // Saves the edited name into the chosen slot and its record 4 +
                                // slot, then opens the score table through select with selected 7,
                                // which reloads every slot from storage.
                                case 10:
                                    // The nameGlyphs array itself is stored, not a copy, so later
                                    // edits to nameGlyphs also change this buffer.
                                    PMIDlet.buffers[GameScreen2.selectedSlot] = nameGlyphs;
                                    RecordStorage.saveBytes((byte)(4 + GameScreen2.selectedSlot), PMIDlet.buffers[GameScreen2.selectedSlot]);
                                    state = 2;
                                    selected = 7;
                                    select();
                                    break;
                                // Leaves the stage picker: load rereads the flags and highest
                                // stage, and inited lets the next title slot be added again.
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
                            // Repaints here because the early return skips the repaint at the end.
                            midlet.canvas.repaint();
                            return;
                        }
                        // Mapped code 2 or KEY_NUM4 means moveUp.
                        if (2 == midlet.canvas.mapKeyCode(key) || 0x34 == key) {
                            moveUp();
                        } else {
                            // KEY_NUM5 or mapped code 8 confirms, the same as key -7.
                            if (0x35 == key || 8 == midlet.canvas.mapKeyCode(key)) {
                                select();
                            } else {
                                // KEY_NUM2 or mapped code 1 raises the value under the cursor;
                                // KEY_NUM8 or mapped code 6 lowers it.
                                if (0x32 == key || 1 == midlet.canvas.mapKeyCode(key)) {
                                    incrementDigit();
                                } else {
                                    if (6 == midlet.canvas.mapKeyCode(key) || 0x38 == key) {
                                        decrementDigit();
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
        // Every other key also repaints, even when no state changed.
        midlet.canvas.repaint();
    }
    /**
     * Picks the on/off label: sound true gives words 4/5 for entry 4, false gives 6/7 for entry 5.
     */
    private final byte[] toggleLabel(boolean on, boolean sound) {
        if (sound) {
            return PMIDlet.textResource.words[on ? 4 : 5];
        }
        return PMIDlet.textResource.words[on ? 6 : 7];
    }

    /**
     * Forward action for each state; states with no case ignore it.
     */
    private final void moveDown() {
        switch (state) {
            case 2:
                // Steps forward, wrapping past the last entry, until an enabled one is found: from
                // 9 it goes to 0, which is disabled, and stops at 1.
                do {
                    selected++;
                    if (selected == enabledItems.length) {
                        selected = 0;
                    }
                } while (!enabledItems[selected]);
                return;
            case 14:
                // Wraps to the first stage: with highestStage 3, pickedStage 3 goes to 0.
                if (pickedStage < highestStage) {
                    pickedStage++;
                    return;
                }
                pickedStage = 0;
                return;
            // busy holds the last drawMessage result from paint; while it is false the page index
            // advances, otherwise the screen goes back to the menu with image 1.
            case 3:
                if (!MainCanvas.busy) {
                    MainCanvas.pageIndex++;
                } else {
                    state = 2;
                    MainCanvas.loadImage((byte) 1);
                }
                return;
            // Plays sound 100 before exiting; a RuntimeException from it is only printed so
            // exitGame still runs.
            case 11:
                try {
                    SoundPlayer.play((byte)100);
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
                midlet.exitGame();
                return;
            case 10:
                // Stops at the last glyph instead of wrapping.
                if (nameCursor < nameGlyphs.length - 1) {
                    nameCursor++;
                }
                return;
            case 17:
                midlet.openMoreGames();
                return;
            // In the level picker the forward key raises the level, like incrementDigit.
            case 16:
                incrementDigit();
                return;
        }
    }

    /**
     * Backward action for each state; states 3 to 6, 11 and 17 use it to return to the menu.
     */
    private final void moveUp() {
        switch (state) {
            case 2:
                // Steps back with wrap: from 1 it goes to 0, which is disabled, then to 9.
                do {
                    selected--;
                    if (selected < 0) {
                        selected = enabledItems.length - 1;
                    }
                } while (!enabledItems[selected]);
                return;
            case 14:
                if (pickedStage > 0) {
                    pickedStage--;
                } else {
                    // Wraps from the first stage to highestStage.
                    pickedStage = highestStage;
                }
                return;
            case 3:
                // Clearing busy lets moveDown turn pages again after stepping back.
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
                // Leaving the score table clears its title slot, forgets the chosen slot and puts
                // the cursor on entry 1 before sharing the menu return below.
                MainCanvas.clearSlots(null);
                GameScreen2.selectedSlot = -1;
                selected = 1;
                // falls through to return to the main menu
            case 5:
                // Drops the text lines so select rebuilds them, and restores the 100 ms menu delay
                // and sound 0.
                creditLines = null;
                state = 2;
                midlet.canvas.frameTimer.delay = 100;
                SoundPlayer.play((byte)0, 0);
                MainCanvas.loadImage((byte) 1);
                return;
            case 10:
                // Stops at the first glyph instead of wrapping.
                if (nameCursor > 0) {
                    nameCursor--;
                }
                return;
            case 16:
                decrementDigit();
                return;
        }
    }

    /**
     * Raises the level up to 3, or the glyph under the cursor with wrap: 35 (0x23) plus one
     * becomes 0.
     */
    private final void incrementDigit() {
        switch (state) {
            case 16:
                if (level < 3) {
                    level++;
                }
                return;
            case 10:
                nameGlyphs[nameCursor]++;
                if (nameGlyphs[nameCursor] > 0x23) {
                    nameGlyphs[nameCursor] = 0;
                }
                return;
        }
    }

    /**
     * Lowers the level down to 0, or the glyph under the cursor with wrap: 0 minus one becomes 35.
     */
    private final void decrementDigit() {
        switch (state) {
            case 16:
                if (level > 0) {
                    level--;
                }
                return;
            case 10:
                nameGlyphs[nameCursor]--;
                if (nameGlyphs[nameCursor] < 0) {
                    nameGlyphs[nameCursor] = 35;
                }
                return;
        }
    }

    private final void select() {
        // In the menu the action depends on the entry under the cursor; in other states it depends
        // on state.
        if (state == 2) {
            switch (selected) {
                case 1:
                    // Opens the stage picker; inited makes paint add its title slot once.
                    MainCanvas.loadImage((byte) 2);
                    state = 14;
                    MainCanvas.inited = true;
                    return;
                case 2:
                    MainCanvas.loadImage((byte) 2);
                    state = 3;
                    // The paged message always starts from its first page.
                    MainCanvas.pageIndex = 0;
                    MainCanvas.busy = false;
                    return;
                case 3:
                    MainCanvas.loadImage((byte) 2);
                    state = 4;
                    return;
                case 4:
                    // Entry 4 flips flag 0, stopping with sound 100 or starting sound 0, and saves
                    // all flags to record 1 at once.
                    if (PMIDlet.enabled[0]) {
                        PMIDlet.enabled[0] = false;
                        SoundPlayer.play((byte)100);
                    } else {
                        PMIDlet.enabled[0] = true;
                        SoundPlayer.play((byte)0, 0);
                    }
                    RecordStorage.saveFlags((byte)1, PMIDlet.enabled);
                    return;
                case 5:
                    // Entry 5 flips flag 1 with no sound and saves the flags the same way.
                    PMIDlet.enabled[1] = !PMIDlet.enabled[1];
                    RecordStorage.saveFlags((byte)1, PMIDlet.enabled);
                    return;
                case 6: {
                    MainCanvas.loadImage((byte) 2);
                    // Builds fifteen lines, with a one-byte spacer line reused between groups;
                    // words[24] appears twice.
                    creditLines = new byte[15][];
                    byte[] spacer = new byte[]{0x64};
                    creditLines[0] = PMIDlet.textResource.words[41];
                    creditLines[1] = spacer;
                    creditLines[2] = PMIDlet.textResource.words[24];
                    creditLines[3] = PMIDlet.textResource.words[25];
                    creditLines[4] = PMIDlet.textResource.words[26];
                    creditLines[5] = PMIDlet.textResource.words[27];
                    creditLines[6] = spacer;
                    creditLines[7] = PMIDlet.textResource.words[30];
                    creditLines[8] = PMIDlet.textResource.words[31];
                    creditLines[9] = PMIDlet.textResource.words[32];
                    creditLines[10] = PMIDlet.textResource.words[33];
                    creditLines[11] = PMIDlet.textResource.words[24];
                    creditLines[12] = PMIDlet.textResource.words[34];
                    creditLines[13] = spacer;
                    creditLines[14] = PMIDlet.textResource.words[35];
                    state = 5;
                    scroll = 34;
                    midlet.canvas.frameTimer.delay = 100;
                    SoundPlayer.play((byte)0);
                    return;
                }
                case 7: {
                    MainCanvas.inited = true;
                    MainCanvas.loadImage((byte) 2);
                    state = 6;
                    // The slot count is the length of the current counts array, and the reloaded
                    // array is requested with that same length.
                    int numSlots = PMIDlet.counts.length;
                    PMIDlet.counts = RecordStorage.loadColors(3, numSlots);
                    int i = 0;
                    while (i < numSlots) {
                        // Each name is read from record i + 4 as three bytes, the same record
                        // numbering state 10 saves to.
                        PMIDlet.buffers[i] = RecordStorage.loadBytes(i + 4, 3);
                        // Each count becomes a five-digit image for the score column.
                        scoreDigits[i] = MainCanvas.formatNumber(PMIDlet.counts[i], 5);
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
            // The prompt in state 11 is confirmed by the same path as moveDown, which exits the
            // game.
            case 3:
            case 11:
                moveDown();
                return;
            // Starts a game: the timer switches to GameTimer.speed, the chosen stage is handed
            // over, the game is reset and canvas state 1 gives control to it; state goes back to 2
            // so the menu shows on return.
            case 14:
                MainCanvas.clearSlots(null);
                midlet.canvas.frameTimer.delay = GameTimer.speed;
                state = 2;
                GameScreen2.stage = pickedStage;
                midlet.game.reset();
                midlet.canvas.state = 1;
                return;
            case 10:
            case 16:
                return;
        }
    }

    /**
     * Each paint first clears the 176 by 208 area to black and sets white for text.
     */
    public final void paint(Graphics g) {
        byte[] backLabel = GameScreen2.backLabel;
        byte[] okLabel = GameScreen2.okLabel;
        byte[] empty = new byte[0];
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0xFFFFFF);
        switch (state) {
            case 0:
                // Draws the first title image, then loads image 1 ahead and pauses the timer, so
                // this screen only redraws on key repaints.
                MainCanvas.loadImage((byte) 0);
                MainCanvas.drawBackground(g);
                MainCanvas.loadImage((byte) 1);
                midlet.canvas.frameTimer.paused = true;
                return;
            case 1:
                MainCanvas.drawBackground(g);
                // The hint is drawn only on frames where blinkOn is set, so it flashes.
                if (MainCanvas.blinkOn) {
                    MainCanvas.drawHint(g, false);
                }
                return;
            case 2:
                MainCanvas.drawBackground(g);
                // Only the selected entry's label is drawn; entries 4 and 5 show the label for the
                // current flag value.
                MainCanvas.drawText(g, MainCanvas.concat(selected == 4 ? toggleLabel(PMIDlet.enabled[0], true) : selected == 5 ? toggleLabel(PMIDlet.enabled[1], false) : menuLabels[selected], empty, true), 88, 156, (byte)16, MainCanvas.largeFont);
                return;
            case 3:
                MainCanvas.drawBackground(g);
                // The drawMessage result is kept in busy for moveDown to decide between paging and
                // leaving.
                MainCanvas.busy = MainCanvas.drawMessage(g, PMIDlet.textResource.words[46], false);
                MainCanvas.drawButtons(g, backLabel, okLabel);
                return;
            case 4: {
                MainCanvas.drawBackground(g);
                // Three text and key pairs are drawn as a list.
                byte[][] text = new byte[][]{PMIDlet.textResource.words[21], PMIDlet.textResource.words[20], PMIDlet.textResource.words[23]};
                byte[] keys = new byte[]{6, 4, 5};
                MainCanvas.drawEntries(g, text, keys, 29, 17);
                MainCanvas.drawButtons(g, backLabel, null);
                return;
            }
            case 5: {
                MainCanvas.drawBackground(g);
                // Line i is at y = 208 + lineHeight * i - scroll and is drawn only while 34 < y <
                // 174; at 100 ms frames the 2-pixel step moves the text 20 pixels a second.
                int lineHeight = 5 + MainCanvas.smallFont.frameHeight;
                int i = 0;
                while (i < creditLines.length) {
                    if (208 + lineHeight * i - scroll - 34 > 0 && 208 + lineHeight * i - scroll < 208 - 34) {
                        MainCanvas.drawText(g, creditLines[i], 88, 208 + lineHeight * i - scroll, (byte)17, MainCanvas.smallFont);
                    }
                    i++;
                }
                scroll += 2;
                MainCanvas.drawButtons(g, backLabel, null);
                return;
            }
            case 6:
                MainCanvas.drawBackground(g);
                // inited makes the title slot get added only on the first paint after entering the
                // screen.
                if (MainCanvas.inited) {
                    MainCanvas.inited = false;
                    MainCanvas.clearSlots(null);
                    MainCanvas.addSlot(88, -50, 88, 20, -1, PMIDlet.textResource.words[10], 0xDDDDDD, (byte)16, false);
                }
                // Draws the stored name glyphs and the score digits side by side.
                MainCanvas.drawColumns(g, PMIDlet.buffers, scoreDigits, 52, 78);
                MainCanvas.drawButtons(g, backLabel, null);
                return;
            case 10: {
                MainCanvas.drawBackground(g);
                if (MainCanvas.inited) {
                    MainCanvas.inited = false;
                    MainCanvas.clearSlots(null);
                    MainCanvas.addSlot(88, -50, 88, 20, -1, PMIDlet.textResource.words[40], 0xDDDDDD, (byte)16, false);
                }
                // Markers go only in the cursor column; the other positions keep the value 100,
                // the same value as the spacer line.
                byte[] topLine = new byte[]{100, 100, 100};
                byte[] bottomLine = new byte[]{100, 100, 100};
                topLine[nameCursor] = 0x3C;
                bottomLine[nameCursor] = 0x3D;
                MainCanvas.drawText(g, nameGlyphs, 88, 104, (byte)17, MainCanvas.smallFont);
                // The markers above and below the edited glyph appear only on blinkPhase frames.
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
                // The stage is shown counting from 1: pickedStage 0 displays as 1.
                MainCanvas.drawText(g, MainCanvas.concat(MainCanvas.concat(PMIDlet.textResource.words[78], new byte[]{100}, false), MainCanvas.formatNumber(pickedStage + 1, 1), true), 88, 138, (byte)17, MainCanvas.smallFont);
                MainCanvas.drawButtons(g, backLabel, okLabel);
                return;
            case 16:
                MainCanvas.drawBackground(g);
                if (MainCanvas.inited) {
                    MainCanvas.inited = false;
                    MainCanvas.clearSlots(null);
                    MainCanvas.addSlot(88, -50, 88, 20, -1, PMIDlet.textResource.words[52], 0xDDDDDD, (byte)16, false);
                }
                // Shows words 53 to 56 for levels 0 to 3.
                MainCanvas.drawText(g, MainCanvas.concat(PMIDlet.textResource.words[53 + level], empty, true), 88, 138, (byte)17, MainCanvas.smallFont);
                MainCanvas.drawButtons(g, backLabel, okLabel);
                return;
            case 17:
                MainCanvas.drawBackground(g);
                MainCanvas.drawMessage(g, PMIDlet.textResource.words[66], false);
                MainCanvas.drawButtons(g, PMIDlet.textResource.words[15], PMIDlet.textResource.words[14]);
                return;
        }
    }

    /**
     * After this, building a GameScreen throws NullPointerException until staticClinitSuperClone
     * recreates the tables.
     */
    public static void staticSuperCleaningRoutine() {
        menuLabels = null;
        enabledItems = null;
    }

    /**
     * Recreates the empty tables exactly as the static initializer does.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("fido.i");
        menuLabels = new byte[10][];
        enabledItems = new boolean[10];
    }
}
