/*
 * Runs the in-game screen as a state machine kept in the static byte state. The states are a
 * staged load (5), the stage banner (13), play (6), the pause menu (1), two confirmation prompts
 * (4 and 7), the score entry (2), the stage tally (10), the end-of-game message (11) and state 14,
 * which selectAction leaves by spending a life. handleKey routes input: during play it hands keys
 * to GameTimer.pendingKey, and in other states it sends soft keys and '4', '5' and '6' to advance,
 * commitAction and selectAction. handleGameKey applies one key code to the Runner world. paint
 * draws the current state, runs one load step per frame, counts down the timer and moves the
 * camera before the world updates and draws. Most fields are static so that other classes can read
 * score, stage, timer and the camera; staticClinitSuperClone restores their starting values and
 * staticSuperCleaningRoutine zeroes them.
 */
package fido;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class GameScreen2
{

    /**
     * Passes the same tag to CalraRel.classLoaded that staticClinitSuperClone passes again when it
     * restores the statics.
     */
    static
    {
        CalraRel.classLoaded("fido.k");
    }

    /**
     * Owner that supplies the canvas, its frame timer, the exit call and the slot for the rebuilt
     * front end.
     */
    private final PMIDlet midlet;
    private static boolean initialized = false;
    /**
     * Both labels are read from the text table when the class loads, so PMIDlet.textResource must
     * be filled before then; staticClinitSuperClone reads them again.
     */
    public static byte okLabel[] = PMIDlet.textResource.words[17];
    public static byte backLabel[] = PMIDlet.textResource.words[16];
    /**
     * When true, paint skips updateCamera and world.updateAll and only redraws the frozen scene;
     * pausing and each load step set it.
     */
    public static boolean redrawing = false;
    private static boolean keyHandled = false;
    /**
     * Stays null until load step 1 builds it, and advance drops it again when leaving for the
     * front end.
     */
    private Runner world;
    /**
     * Index in the score table where the last score was inserted, or -1 when it beat no entry;
     * advance reads it to choose the front end's opening state.
     */
    public static int selectedSlot = -1;
    /**
     * Set when a load is queued and cleared when selectAction finishes that load.
     */
    public static boolean needsReset = true;
    /**
     * True only after paint has run every load step, and selectAction's case 5 waits for it before
     * leaving the load screen.
     */
    private static boolean loadDone = false;
    /**
     * Five pause-menu texts; entries 1 and 2 are re-picked from PMIDlet.enabled on every menu
     * draw.
     */
    private byte menuLabels[][];
    /**
     * Menu entries the cycling loops may stop on; entries 0, 3 and 4 stay enabled, which keeps
     * those loops finite.
     */
    private final boolean menuEnabled[] = new boolean[5];
    /**
     * Current pause-menu entry, always within 0..4 because both cycling loops wrap.
     */
    private static int menuIndex = 0;
    public static int score = 0;
    /**
     * Shown score; drawHUD raises it by 5 per draw while it is below score, so it can end up to 4
     * above (score 12 shows 0, 5, 10, 15).
     */
    private static int displayScore = 0;
    /**
     * Load progress from 0 to 10; paint performs the step for the current value and then
     * increments it.
     */
    private static int loadStep = 0;
    /**
     * Multiplier for the stage time bonus: on entering state 10, score gains level * timer.
     */
    public static int level = 0;
    /**
     * Tally animation counter in state 10; it climbs to level << 2 and is shown divided by 4.
     */
    private static int animFrame = 0;
    /**
     * Zero-based stage index, shown as stage + 1; commitAction advances it until it reaches
     * maxStages - 1.
     */
    public static int stage = 0;
    /**
     * The constructor sets 9, which no switch here handles, so the screen does nothing until reset
     * sets 5.
     */
    public static byte state = 1;
    public static int maxStages = 10;
    /**
     * Top-left corner of the view in world pixels, computed by updateCamera.
     */
    public static int cameraX = 0;
    public static int cameraY = 0;
    private static int maxLives = 3;
    private static int lives = 3;
    /**
     * drawHUD treats it as the number of terrain quarters already passed, and the progress bar
     * fills within the current quarter.
     */
    public static int tick;
    /**
     * Countdown shown in the status bar; during play it drops by one every 20 frames and reaching
     * below zero ends the game.
     */
    public static int timer;
    public static int timerStart;
    /**
     * Frames painted in state 6 since the last completed load; the timer ticks on each multiple of
     * 20.
     */
    private static long frameCounter;
    public static int spare;
    /**
     * Four widths handed to the hud strip's constructor through hudWidthsRef.
     */
    private static byte hudWidths[] = new byte[] {
        26, 22, 19, 26
    };

    static
    {
        byte altHudWidths[] = new byte[] {
            21, 17, 15, 38
        };
    }

    private static byte hudWidthsRef[] = hudWidths;
    private final ImageStrip hud;

    /**
     * Creates the HUD strip, clears score and load progress, and fills the pause menu with the
     * on/off texts that match the current flags.
     */
    public GameScreen2(PMIDlet midlet)
    {
        // The strip is built with hudWidthsRef, which is the same array object as hudWidths.
        hud = new ImageStrip("mc", 4, 1, 0, 9, hudWidthsRef, null, false, null);
        this.midlet = midlet;
        score = 0;
        displayScore = 0;
        loadStep = 0;
        state = 9;
        menuLabels = new byte[5][];
        menuLabels[0] = PMIDlet.textResource.words[0];
        // Entry 1 shows word 4 or 5 according to PMIDlet.enabled[0], the flag that selecting this
        // entry toggles.
        menuLabels[1] = PMIDlet.textResource.words[PMIDlet.enabled[0] ? 4 : 5];
        menuLabels[2] = PMIDlet.textResource.words[PMIDlet.enabled[1] ? 6 : 7];
        menuLabels[3] = PMIDlet.textResource.words[37];
        menuLabels[4] = PMIDlet.textResource.words[9];
        // Every entry starts enabled; entry 1 then follows PMIDlet.musicOn and entry 2 is turned
        // off, so the cycling loops skip it.
        for(byte slot = 0; slot < 5; slot++)
            menuEnabled[slot] = true;

        menuEnabled[1] = PMIDlet.musicOn;
        menuEnabled[2] = false;
        // A failure to load the image is ignored, so construction still succeeds.
        try {
            CalraRel.createImage("/fido/png/ic.png", "fido.k");
        }
        catch(IOException e)
        {
        }
    }

    /**
     * Handles the "next" key ('6', or the select key in states 4 and 7). In the menu it moves to
     * the next enabled entry, wrapping from 4 to 0; for example, with entry 1 disabled, index 0
     * moves to 3, because entry 2 is always skipped too.
     */
    private final void advance()
    {
        switch(state)
        {
        case 1: // '\001'
            do
                if(++menuIndex == 5)
                    menuIndex = 0;
            while(!menuEnabled[menuIndex]);
            break;

        // MainCanvas.busy holds what drawMessage returned on the last paint of state 11. While it
        // is false the key turns the page; once it is true the key ends the message by going to
        // state 2 and committing, which records the score and returns to the front end.
        case 11: // '\013'
            if(!MainCanvas.busy)
                MainCanvas.pageIndex++;
            else
            {
                state = 2;
                commitAction();
            }
            break;

        // Exit confirmed: the midlet handles shutting the application down.
        case 4: // '\004'
            midlet.exitGame();
            break;

        // Quit confirmed: the game world is released and a fresh GameScreen front end is built,
        // set to state 2 and loaded.
        case 7: // '\007'
            try
            {
                // Dropping the world and running gc frees memory before the front end and its
                // screen are built.
                world.terrain = null;
                world = null;
            }
            catch(RuntimeException e)
            {
                e.printStackTrace();
            }
            System.gc();
            MainCanvas.clearSlots(null);
            midlet.frontEnd = new GameScreen(midlet, true);
            midlet.canvas.state = 0;
            midlet.frontEnd.state = 2;
            midlet.frontEnd.load();
            // selectedSlot other than -1 means a new table entry was written, so the front end
            // opens in state 10 instead of 2.
            if(selectedSlot != -1)
            {
                // A new high-score entry opens the front end in state 10, with its frame timer
                // running.
                MainCanvas.loadImage((byte)2);
                midlet.frontEnd.state = 10;
                midlet.canvas.frameTimer.paused = false;
            }
            midlet.canvas.repaint();
            SoundPlayer.play((byte)0, 0);
            break;
        }
    }

    /**
     * Handles the left soft key (-6). In state 10 it advances to the next stage, or to the final
     * message after the last stage. In state 2 it files the score and leaves for the front end. In
     * states 4 and 7 it backs out to the menu.
     */
    private final void commitAction()
    {
        switch(state)
        {
        case 10: // '\n'
            try
            {
                byte[] highScore = new byte[1];

                MainCanvas.clearSlots(null);
                // Sets flag 2 and stores all flags in record 1 before the next stage loads.
                PMIDlet.enabled[2] = true;
                RecordStorage.saveFlags((byte)1, PMIDlet.enabled);
                MainCanvas.loadImage((byte)2);
                // With maxStages at 10, stages 0 to 8 advance; finishing stage 9 shows the final
                // message, page 0 of state 11.
                if(stage < maxStages - 1)
                {
                    stage++;
                    // The best stage reached is stored as one byte in record 2, and only when it
                    // is higher: for example, moving from stage 3 to 4 while the record holds 2
                    // writes 4.
                    highScore[0] = (byte) stage;
                    byte[] MostStages = RecordStorage.loadBytes(2, 1);
                    if(highScore[0] > MostStages[0])
                        RecordStorage.saveBytes((byte)2, highScore);
                    // Queues the staged load for the new stage with full lives; paint then runs it
                    // from step 0.
                    loadStep = 0;
                    needsReset = true;
                    state = 5;
                    lives = maxLives;
                } else
                {
                    MainCanvas.pageIndex = 0;
                    state = 11;
                }
                // Both branches rewind the terrain cursor and tick, so the progress bar starts
                // empty.
                world.terrain.cursor = 0;
                tick = 0;
            }
            catch(RuntimeException e)
            {
                e.printStackTrace();
            }
            break;

        case 2: // '\002'
            selectedSlot = -1;
            // Reads the score table from record 3 and finds the first entry the score strictly
            // beats, so a tie ranks below the existing entry.
            PMIDlet.counts = RecordStorage.loadColors(3, 5);
            for(int i = 0; i < PMIDlet.counts.length; i++)
                if(score > PMIDlet.counts[i])
                {
                    selectedSlot = i;
                    break;
                }

            if(selectedSlot != -1)
            {
                // Shifts entries down from the end so that each one is copied before it is
                // overwritten; the last entry drops out. For example, {500,400,300,200,100} with
                // score 350 becomes {500,400,350,300,200}.
                for(int j = PMIDlet.counts.length - 1; j > selectedSlot; j--)
                    PMIDlet.counts[j] = PMIDlet.counts[j - 1];

                PMIDlet.counts[selectedSlot] = score;
                RecordStorage.saveColors((byte)3, PMIDlet.counts);
            }
            world.terrain.cursor = 0;
            // Goes straight to state 7 and calls advance, so the score screen hands over to the
            // front end without waiting for another key.
            state = 7;
            advance();
            break;

        case 4: // '\004'
        case 7: // '\007'
            state = 1;
            break;
        }
    }

    /**
     * Handles the select keys (-7, -5 and '5'): it starts play, runs the chosen menu entry,
     * confirms a prompt, retries after state 14, or leaves a finished load.
     */
    private final void selectAction()
    {
        switch(state)
        {
        default:
            break;

        case 13: // '\r'
            try
            {
                state = 6;
                midlet.canvas.frameTimer.clockEnabled = true;
                // The play clock restarts from (stage + 1) * 12 + 55: 67 on the first stage and
                // 175 on the tenth.
                midlet.canvas.frameTimer.reset(0, (stage + 1) * 12 + 55);
                // Music starts only while lives still equal maxLives, that is on a stage's first
                // attempt and not after a retry.
                if(lives == maxLives)
                    SoundPlayer.play((byte)1, 0);
                System.currentTimeMillis();
            }
            catch(RuntimeException e)
            {
                e.printStackTrace();
            }
            break;

        case 1: // '\001'
            switch(menuIndex)
            {
            case 0: // '\0'
                // Resume: back to play with the frame timer running and world updates re-enabled.
                state = 6;
                redrawing = false;
                midlet.canvas.frameTimer.clockEnabled = true;
                midlet.canvas.frameTimer.paused = false;
                System.currentTimeMillis();
                break;

            case 1: // '\001'
                // Toggles flag 0, stores the flags in record 1, and starts or stops the sound to
                // match; menu entry 2 has no case here.
                PMIDlet.enabled[0] = !PMIDlet.enabled[0];
                RecordStorage.saveFlags((byte)1, PMIDlet.enabled);
                if(PMIDlet.enabled[0])
                    SoundPlayer.play((byte)1, 0);
                else
                    SoundPlayer.stop2();
                break;

            // Entries 3 and 4 open confirmation prompts 7 and 4, which a second select confirms
            // through advance.
            case 3: // '\003'
                state = 7;
                break;

            case 4: // '\004'
                state = 4;
                break;
            }
            break;

        case 4: // '\004'
        case 7: // '\007'
            advance();
            break;

        case 14: // '\016'
            // Spends a life, restarts the run and snaps the camera; MainCanvas.inited makes the
            // banner of state 13 rebuild its slot.
            lives--;
            state = 13;
            world.restartRun();
            updateCamera(true);
            MainCanvas.inited = true;
            break;

        case 5: // '\005'
            // The key is ignored until paint has finished all load steps.
            if(loadDone)
            {
                midlet.canvas.frameTimer.paused = false;
                MainCanvas.inited = true;
                redrawing = false;
                needsReset = false;
                frameCounter = 0L;
                MainCanvas.clearSlots(null);
                // Leaves the load for the stage banner, with the frame counter zeroed so the timer
                // ticks from a clean count.
                MainCanvas.loadImage((byte)-1);
                state = 13;
                updateCamera(true);
            }
            break;
        }
    }

    /**
     * Starts a new game at the stage the caller has set, through the same staged load that
     * commitAction uses for the next stage.
     */
    public final void reset()
    {
        score = 0;
        displayScore = 0;
        loadStep = 0;
        needsReset = true;
        lives = maxLives;
        // State 5 makes the next paint start the staged load at step 0.
        state = 5;
    }

    /**
     * Dispatches a raw key code by state and requests a repaint at the end; during play, keys
     * other than -6 and -7 return early without that repaint.
     */
    public final void handleKey(int keyCode)
    {
        keyHandled = false;
        if(state == 6)
        {
            // During play, keyCode -6 and -7 open the pause menu. Key 48 ('0') is swallowed. Every
            // other key goes to GameTimer as a game key and also unpauses.
            if(keyCode != -6 && keyCode != -7)
            {
                if(keyCode != 48)
                {
                    midlet.canvas.frameTimer.paused = false;
                    redrawing = false;
                    GameTimer.pendingKey = keyCode;
                }
                return;
            }
            // Pausing starts the menu at entry 0, freezes the scene through redrawing, and stops
            // both the frame timer and its clock.
            menuIndex = 0;
            state = 1;
            redrawing = true;
            midlet.canvas.frameTimer.paused = true;
            midlet.canvas.frameTimer.clockEnabled = false;
        } else
        {
            // Outside play, -6 commits and -7 or -5 selects; the number keys below are checked as
            // well.
            if(keyCode == -6)
                commitAction();
            else
            if(keyCode == -7 || keyCode == -5)
                selectAction();
            switch(keyCode)
            {
            default:
                break;

            case 53: // '5'
                selectAction();
                break;

            case 52: // '4'
                switch(state)
                {
                default:
                    break;

                case 1: // '\001'
                    // '4' in the menu moves to the previous enabled entry, wrapping from 0 to 4.
                    do
                        if(--menuIndex < 0)
                            menuIndex = 4;
                    while(!menuEnabled[menuIndex]);
                    break;
                }
                break;

            case 54: // '6'
                advance();
                break;
            }
        }
        midlet.canvas.repaint();
    }

    public final void syncStatus(int keyCode)
    {
        // Clears the key pending for GameTimer, so this key is used only once.
        GameTimer.pendingKey = 0;
        byte playerState;
        // E_AGACHADO (crouching) becomes E_SALTANDO and the method returns. Movement modes 3 and 4
        // (set by keys '6' and '4') are cleared on every other call, so they last until the next
        // status sync.
        if((playerState = Runner.state[0]) == Runner.E_AGACHADO)
        {
            world.setState(0, Runner.E_SALTANDO);
            return;
        }

        if(playerState == Runner.E_AGACHADO && Runner.airborne)
        {
            if(world.velX[0] >> 12 > 0L)
            {
                world.setState(0, Runner.E_MOVIENDOSE);
                return;
            }
            if(world.velX[0] >> 12 < 0L)
            {
                world.setState(0, Runner.E_FRENANDO);
                return;
            }
            if(Runner.state[0] != Runner.E_HOSTION)
            {
                world.setState(0, Runner.E_PARADO);
                return;
            }
            return;
        }
        if(world.moveMode[0] == 3 || world.moveMode[0] == 4)
            world.moveMode[0] = 0;
    }

    /**
     * Does nothing before load step 1 has created the world. While the player is E_HOSTION, every
     * key only syncs the status.
     */
    public final void handleGameKey(int keyCode)
    {
        if(world == null)
            return;
        if(Runner.state[0] == Runner.E_HOSTION)
        {
            syncStatus(keyCode);
            return;
        }
        switch(keyCode)
        {
        default:
            break;

        case 35: // '#'
            // '#' flips the terrain's paused and active flags together.
            world.terrain.paused = !world.terrain.paused;
            world.terrain.active = !world.terrain.active;
            syncStatus(keyCode);
            break;

        case 55: // '7'
            world.invincible = !world.invincible;
            syncStatus(keyCode);
            break;

        case 42: // '*'
            Runner.ignoreHeading = !Runner.ignoreHeading;
            syncStatus(keyCode);
            break;

        case 49: // '1'
            // '1' picks which setting keys '9' and '3' change; combo cycles from 0 up to
            // world.lives and then back to 0.
            if(world.combo < world.lives)
                world.combo++;
            else
                world.combo = 0;
            syncStatus(keyCode);
            break;

        case 57: // '9'
            // '9' lowers the setting chosen by combo (4 to 8), and '3' raises it. For combos 0 to
            // 3, '3' toggles a world flag and '9' does nothing.
            switch(world.combo)
            {
            case 4: // '\004'
                // 4096 is one whole unit in the 12-bit fixed point that the positions use.
                Runner.baseSpeed -= 4096;
                break;

            case 5: // '\005'
                world.terrain.spacing -= world.terrain.accelStep;
                break;

            case 6: // '\006'
                // gain and speed are lowered only while they are above zero; tilt and spacing have
                // no lower bound here.
                if(world.terrain.gain > 0)
                {
                    TerrainScene terrain = world.terrain;
                    terrain.gain = terrain.gain - 2;
                }
                break;

            case 7: // '\007'
                if(world.terrain.speed > 0L)
                {
                    world.terrain.speed -= world.terrain.lenStep;
                }
                break;

            case 8: // '\b'
                {
                    TerrainScene terrain = world.terrain;
                    terrain.tilt = terrain.tilt - 15;
                }
                break;
            }
            break;

        case 51: // '3'
            switch(world.combo)
            {
            case 0: // '\0'
                world.canSpin = !world.canSpin;
                break;

            case 1: // '\001'
                world.steering = !world.steering;
                break;

            case 2: // '\002'
                world.autoRotate = !world.autoRotate;
                break;

            case 3: // '\003'
                world.canAccelerate = !world.canAccelerate;
                break;

            case 4: // '\004'
                Runner.baseSpeed += 4096;
                break;

            case 5: // '\005'
                world.terrain.spacing += world.terrain.accelStep;
                break;

            case 6: // '\006'
                {
                    TerrainScene terrain = world.terrain;
                    terrain.gain = terrain.gain + 2;
                }
                break;

            case 7: // '\007'
                world.terrain.speed += world.terrain.lenStep;
                break;

            case 8: // '\b'
                {
                    TerrainScene terrain = world.terrain;
                    terrain.tilt = terrain.tilt + 15;
                }
                break;
            }
            break;

        case 50: // '2'
        case 53: // '5'
        case 56: // '8'
            // 0x23000 is 35 pixels in 12-bit fixed point. While falling (E_SALTANDO or E_GIRANDO)
            // more than 35 pixels above groundY, the key sets E_DOBLESALTO. Closer to the ground,
            // and only when velY is positive, it sets E_AGACHADO.
            if(Runner.state[0] != Runner.E_SALTANDO && Runner.state[0] != Runner.E_GIRANDO || Runner.groundY - world.yPos[0] <= 0x23000)
            {
                if(Runner.state[0] == Runner.E_PARADO || Runner.state[0] == Runner.E_MOVIENDOSE || Runner.state[0] == Runner.E_FRENANDO || Runner.state[0] == Runner.E_AGACHADO || (Runner.state[0] == Runner.E_SALTANDO || Runner.state[0] == Runner.E_GIRANDO) && Runner.groundY - world.yPos[0] < 0x23000 && world.velY[0] > 0L)
                {
                    world.setState(0, Runner.E_AGACHADO);
                    // tiltInput counts the presses that lead to E_AGACHADO, up to 8.
                    if(world.tiltInput < 8)
                        world.tiltInput++;
                }
            } else
            {
                world.setState(0, Runner.E_DOBLESALTO);
            }
            syncStatus(keyCode);
            break;

        case 54: // '6'
            // '6' and '4' set movement modes 3 and 4. After a crash, syncStatus runs first, and it
            // clears the mode just set unless the player is E_AGACHADO.
            world.moveMode[0] = 3;
            if(world.crashed)
            {
                syncStatus(keyCode);
                world.crashed = false;
            }
            break;

        case 52: // '4'
            world.moveMode[0] = 4;
            if(world.crashed)
            {
                syncStatus(keyCode);
                world.crashed = false;
            }
            break;
        }
    }

    /**
     * Aims the view so the player sits at (88, 104), half of the 176x208 screen, pushed ahead by
     * velocity. Positions and velocities use 12-bit fixed point.
     */
    private final void updateCamera(boolean snap)
    {
        int playerX = world.xPos[0] >> 12;
        int playerY = world.yPos[0] >> 12;
        int leadX = 8;
        if(Runner.bonusPending)
            leadX = 6;
        // The horizontal lead is 8 frames of velocity, or 6 while bonusPending is set: at 2 px per
        // frame (8192), the lead is 16 px.
        int offsetX = (int)(world.velX[0] * leadX) >> 12;
        int leadY = 3;
        if(Runner.ready)
            leadY = 8;
        int offsetY = (int)(world.velY[0] * leadY) >> 12;
        // For example, playerX 300 with a 16 px lead gives targetX 228. Only X is clamped at 0, so
        // cameraY may go negative.
        int targetX = (playerX - 88) + offsetX;
        int targetY = (playerY - 104) + offsetY;
        if(targetX < 0)
            targetX = 0;
        if(snap)
        {
            cameraX = targetX;
            cameraY = targetY;
        } else
        {
            // Eases 1/5 of the gap in X and 1/8 in Y each frame. Integer division leaves the
            // camera up to 4 px (X) or 7 px (Y) short; a gap of 4 gives 4 / 5 = 0.
            cameraX += (targetX - cameraX) / 5;
            cameraY += (targetY - cameraY) / 8;
        }
    }

    public final void paint(Graphics g)
    {
        switch(state)
        {
        default:
            break;

        // The stage banner lasts one paint: it builds its text slot once and then feeds itself key
        // '5', which selectAction turns into the start of play.
        case 13: // '\r'
            {
                if(MainCanvas.inited)
                {
                    MainCanvas.inited = false;
                    MainCanvas.clearSlots(null);
                    MainCanvas.addSlot(14, -50, 14, 174, 60, MainCanvas.concat(MainCanvas.concat(PMIDlet.textResource.words[78], new byte[] {
                            100
                    }, false), MainCanvas.formatNumber(stage + 1, 1), false), 0xdddddd, (byte)1, false);
                }

                handleKey(53);
            }
            break;

        // Each paint performs one load step: 0 draws the background, 1 builds the Runner, 2 builds
        // the terrain, 3 initializes it, 5 clears the entities, 6 sets the timer and loads the
        // background, and 7 loads image 2. Steps 4, 8 and 9 only advance.
        case 5: // '\005'
            {
                boolean loadFailed = false;
                loadDone = false;
                if(loadStep < 1)
                {
                    MainCanvas.clearSlots(null);
                    MainCanvas.inited = true;
                    midlet.canvas.frameTimer.clockEnabled = false;
                    MainCanvas.drawBackground(g);
                    MainCanvas.loadImage((byte)-1);
                } else
                if(loadStep < 2)
                {
                    try
                    {
                        if(world == null)
                            world = new Runner(midlet);
                    }
                    catch(RuntimeException e)
                    {
                        // A failed step only turns the box red for that frame; the load still
                        // moves on to the next step.
                        loadFailed = true;
                        e.printStackTrace();
                    }
                } else
                if(loadStep < 3)
                {
                    try
                    {
                        if(world.terrain == null)
                            world.terrain = new TerrainScene(midlet);
                    }
                    catch(RuntimeException e)
                    {
                        loadFailed = true;
                        e.printStackTrace();
                    }
                } else
                if(loadStep < 4)
                {
                    try
                    {
                        world.terrain.init();
                    }
                    catch(RuntimeException e)
                    {
                        loadFailed = true;
                        e.printStackTrace();
                    }
                    System.gc();
                } else
                if(loadStep >= 5)
                {
                    if(loadStep < 6)
                    {
                        try
                        {
                            world.clearEntities(stage);
                        }
                        catch(RuntimeException e)
                        {
                            loadFailed = true;
                            e.printStackTrace();
                        }
                    } else
                    if(loadStep < 7)
                    {
                        // The stage timer is 200 * (40 - stage) / 160: 50 on stage 0 and 38 on
                        // stage 9, since 6200 / 160 truncates.
                        timer = timerStart = (200 * (40 - stage)) / 160;
                        tick = 0;
                        level = 0;
                        try
                        {
                            world.terrain.loadBackground(stage);
                        }
                        catch(RuntimeException e)
                        {
                            loadFailed = true;
                            e.printStackTrace();
                        }
                    } else
                    if(loadStep < 8)
                    {
                        MainCanvas.loadImage((byte)2);
                    }
                }
                // While steps remain, the frame timer stays paused and the repaint below drives
                // the next step, so the load runs one step per paint.
                if(loadStep < 10)
                {
                    loadStep++;
                    System.gc();
                    if(MainCanvas.inited)
                    {
                        MainCanvas.inited = false;
                        MainCanvas.clearSlots(null);
                        MainCanvas.addSlot(176, -50, 176, 34, -1, MainCanvas.concat(MainCanvas.concat(PMIDlet.textResource.words[78], new byte[] {
                                100
                        }, false), MainCanvas.formatNumber(stage + 1, 1), false), 0xdddddd, (byte)1, false);
                    }
                    g.setColor(0x5c5aa9);
                    if(loadFailed)
                        g.setColor(16711680);
                    g.fillRect(14, 87, 148, 34);
                    g.setColor(0);
                    g.drawRect(14, 87, 148, 34);
                    // after the last step (441 * 10) >> 5 nearly fills the 138 px bar
                    int progress = 441 * loadStep;
                    // Centers the caption and the 8 px bar in the 34 px box. The shift applies to
                    // the whole difference, so with a 10 px font (34 - 22) >> 1 = 6 and barY =
                    // 107.
                    int barY = (34 - (MainCanvas.smallFont.frameHeight + 8 + 4) >> 1) + 87 + 4 + MainCanvas.smallFont.frameHeight;
                    MainCanvas.drawText(g, PMIDlet.textResource.words[39], 88, barY - 4, (byte)18, MainCanvas.smallFont);
                    g.setColor(10066329);
                    g.fillRect(19, barY, 138, 8);
                    g.setColor(16777215);
                    g.fillRect(19, barY, progress >> 5, 8);
                    midlet.canvas.frameTimer.paused = true;
                    redrawing = true;
                } else
                {
                    MainCanvas.drawBackground(g);
                    midlet.canvas.frameTimer.paused = false;
                    loadDone = true;
                    MainCanvas.drawHint(g, true);
                }
                if(midlet.canvas.frameTimer.paused)
                    midlet.canvas.repaint();
            }
            break;

        case 11: // '\013'
            MainCanvas.drawBackground(g);
            // The message's return value is kept in MainCanvas.busy for advance to read on the
            // next key.
            MainCanvas.busy = MainCanvas.drawMessage(g, PMIDlet.textResource.words[68], false);
            MainCanvas.drawButtons(g, null, okLabel);
            break;

        case 6: // '\006'
            // The && lets the timer drop only on every 20th frame. A timer of 50 reaches 0 at
            // frame 1000 and ends the game at frame 1020.
            if(((++frameCounter % 20L) == 0L) && --timer < 0)
            {
                timer = 0;
                state = 2;
                redrawing = true;
                // The game ends with no lives left and moves to score entry; MainCanvas.inited
                // makes drawHUD build the banner for state 2.
                lives = 0;
                MainCanvas.inited = true;
            }
            // fall through

        case 2: // '\002'
        case 10: // '\n'
        case 14: // '\016'
            // States 6, 2, 10 and 14 update the camera and world unless redrawing is set, then
            // fall through to draw the scene the same way the frozen states 1, 4 and 7 do.
            if(!redrawing)
            {
                updateCamera(false);
                world.updateAll(g);
            }
            // fall through

        case 1: // '\001'
        case 4: // '\004'
        case 7: // '\007'
            g.setColor(0x2d4376);
            g.fillRect(0, 0, 176, 208);
            // Layers paint from back to front: terrain background, entities, terrain, then both
            // effect layers. A failure here is caught, so the HUD still draws over it.
            try
            {
                world.terrain.paintBackground(g);
                world.drawEntities(g);
                world.terrain.paintTerrain(g);
                world.updateEffects(g);
                world.effects.updateEffects(g);
            }
            catch(RuntimeException e)
            {
                e.printStackTrace();
            }
            drawHUD(g);
            world.effects.drawRewards(g);
            break;
        }
    }

    /**
     * Resets every static to the value it held when the class first loaded, including fresh
     * hudWidths arrays and re-read labels, so a new session starts clean.
     */
    public static void staticClinitSuperClone()
    {
        CalraRel.classLoaded("fido.k");
        initialized = false;
        okLabel = PMIDlet.textResource.words[17];
        backLabel = PMIDlet.textResource.words[16];
        redrawing = false;
        keyHandled = false;
        selectedSlot = -1;
        needsReset = true;
        loadDone = false;
        menuIndex = 0;
        score = 0;
        displayScore = 0;
        loadStep = 0;
        level = 0;
        animFrame = 0;
        stage = 0;
        state = 1;
        maxStages = 10;
        cameraX = 0;
        cameraY = 0;
        maxLives = 3;
        lives = 3;
        tick = 0;
        timer = 0;
        timerStart = 0;
        frameCounter = 0L;
        spare = 0;
        hudWidths = (new byte[] {
            26, 22, 19, 26
        });
        byte altHudWidths[] = (new byte[] {
            21, 17, 15, 38
        });
        hudWidthsRef = hudWidths;
    }

    /**
     * Draws the overlay for the current state. Only states 6, 10 and 14 go on to the status bar;
     * 1, 2, 4 and 7 draw their own text and buttons and return, and every other state draws
     * nothing.
     */
    private final void drawHUD(Graphics g)
    {
        g.setClip(0, 0, 176, 208);
        byte primaryLabel[] = PMIDlet.textResource.words[14];
        byte secondaryLabel[] = PMIDlet.textResource.words[15];
        switch(state)
        {
        default:
            return;

        case 6: // '\006'
            break;

        case 4: // '\004'
            MainCanvas.drawText(g, PMIDlet.textResource.words[13], 88, 104, (byte)17, MainCanvas.smallFont);
            MainCanvas.drawButtons(g, secondaryLabel, primaryLabel);
            return;

        case 7: // '\007'
            MainCanvas.drawText(g, PMIDlet.textResource.words[38], 88, 104, (byte)17, MainCanvas.smallFont);
            MainCanvas.drawButtons(g, secondaryLabel, primaryLabel);
            return;

        case 10: // '\n'
            {
                byte s1[];
                byte s2[];

                // On the first tally draw, the time bonus level * timer is added to score once,
                // and the counter restarts.
                if(MainCanvas.inited)
                {
                    animFrame = 0;
                    score += level * timer;
                    MainCanvas.inited = false;
                    MainCanvas.clearSlots(null);
                    MainCanvas.addSlot(88, -50, 88, 156, -1, PMIDlet.textResource.words[42], 0, (byte)18, false);
                    MainCanvas.addSlot(88, -50, 88, 160, -1, PMIDlet.textResource.words[44], 0, (byte)16, false);
                }
                s1 = MainCanvas.formatNumber(animFrame >> 2, 1);
                s1 = MainCanvas.concat(MainCanvas.concat(s1, PMIDlet.textResource.words[50], false), MainCanvas.formatNumber(timer, 1), false);
                s1 = MainCanvas.concat(s1, PMIDlet.textResource.words[64], false);
                MainCanvas.drawText(g, s1, 88, 58, (byte)17, MainCanvas.smallFont);
                s2 = MainCanvas.formatNumber(level * timer, 1);
                s2 = MainCanvas.concat(PMIDlet.textResource.words[73], s2, false);
                s2 = MainCanvas.concat(s2, PMIDlet.textResource.words[74], false);
                MainCanvas.drawText(g, s2, 88, 78, (byte)17, MainCanvas.smallFont);
                // The counted value climbs 4 frames per unit up to level; with level 3, animFrame
                // runs to 12 and shows 0..3, and only then does the button appear.
                if(animFrame < level << 2)
                    animFrame++;
                else
                    MainCanvas.drawButtons(g, primaryLabel, null);
            }
            break;

        case 1: // '\001'
            // Re-picked on each draw so that a toggle shows at once.
            menuLabels[1] = PMIDlet.textResource.words[PMIDlet.enabled[0] ? 4 : 5];
            menuLabels[2] = PMIDlet.textResource.words[PMIDlet.enabled[1] ? 6 : 7];

            MainCanvas.drawText(g, MainCanvas.concat(menuLabels[menuIndex], new byte[0], true), 88, 138, (byte)17, MainCanvas.smallFont);
            MainCanvas.drawText(g, PMIDlet.textResource.words[11], 88, 104, (byte)17, MainCanvas.largeFont);
            MainCanvas.drawButtons(g, null, primaryLabel);
            return;

        case 2: // '\002'
            if(MainCanvas.inited)
            {
                MainCanvas.inited = false;
                MainCanvas.clearSlots(null);
                MainCanvas.addSlot(88, -50, 88, 104, -1, PMIDlet.textResource.words[12], 0, (byte)17, false);
            }
            MainCanvas.drawButtons(g, primaryLabel, null);
            return;

        case 14: // '\016'
            MainCanvas.drawHint(g, false);
            break;
        }

        // status bar: timer, score and stage progress
        hud.drawFrame(g, 1, 88, 4, 0, (byte)16);
        // The timer is centered under strip frame 1; the score sits at the left under frame 0.
        MainCanvas.drawText(g, MainCanvas.formatNumber(timer, 1), 88, 8 + hud.frameHeight, (byte)16, MainCanvas.headingFont);
        // displayScore catches up with score 5 points per draw instead of jumping.
        if(displayScore < score)
            displayScore += 5;
        hud.drawFrame(g, 0, 5, 4, 0, (byte)0);
        ImageStrip imageHUD = MainCanvas.largeFont;
        MainCanvas.drawText(g, MainCanvas.formatNumber(displayScore, 5), 5, 8 + hud.frameHeight, (byte)0, imageHUD);
        // The bar shows progress within the current quarter of the terrain. For example, with 400
        // segments, tick 1 and cursor 150, progress is 50 of 100, so the bar is 22 of 44 px.
        int quarter = world.terrain.segmentCount / 4;
        int progress = (world.terrain.cursor - quarter * tick);
        int barWidth = 44;
        // Once the cursor passes the last segment, the bar is drawn full.
        if(world.terrain.cursor > world.terrain.segmentCount)
            barWidth = 44;
        else
            barWidth = progress * barWidth / quarter;
        MainCanvas.drawText(g, new byte[] {
            (byte)tick, 58, 4
        }, 171, 12 + hud.frameHeight + 5, (byte)32, MainCanvas.smallFont);
        hud.drawFrame(g, 3, 171, 4, 0, (byte)32);
        g.setColor(0xee0000);
        g.fillRect(127, 8 + hud.frameHeight, barWidth, 5);
        g.setColor(0);
        g.drawRect(127, 8 + hud.frameHeight, 44, 5);
    }

    /**
     * Sets every listed static to zero or false, including maxStages, maxLives and selectedSlot,
     * unlike their starting values; labels and HUD arrays are left alone, and
     * staticClinitSuperClone sets the values back.
     */
    public static void staticSuperCleaningRoutine()
    {
        initialized = false;
        redrawing = false;
        keyHandled = false;
        selectedSlot = 0;
        needsReset = false;
        loadDone = false;
        menuIndex = 0;
        score = 0;
        displayScore = 0;
        loadStep = 0;
        level = 0;
        animFrame = 0;
        stage = 0;
        state = 0;
        maxStages = 0;
        cameraX = 0;
        cameraY = 0;
        maxLives = 0;
        lives = 0;
        tick = 0;
        timer = 0;
        timerStart = 0;
        frameCounter = 0L;
        spare = 0;
    }
}
