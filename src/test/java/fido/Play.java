package fido;

/** Test helper: moves over the front-end menu, starts games from it and holds keys in play. */
final class Play {

    private Play() {}

    static int selected(GameScreen menu) throws Exception {
        // The menu's cursor, read by reflection.
        return (Integer) Emulator.get(menu, "selected");
    }

    /** Moves the menu's cursor to the entry with 6 and opens it with 5. */
    static void open(GameScreen menu, int entry) throws Exception {
        // Ten 6s are more than a full wrap of the menu, so a missing entry throws instead of
        // looping.
        for (int i = 0; i < 10 && selected(menu) != entry; i++) Emulator.tap('6');
        if (selected(menu) != entry) throw new AssertionError("no entry " + entry);
        Emulator.tap('5');
    }

    static Runner world() throws Exception {
        return (Runner) Emulator.get(Emulator.midlet().game, "world");
    }

    /** Starts the MIDlet and a game on the stage the stage pick shows first. */
    static PMIDlet start() throws Exception {
        PMIDlet midlet = Emulator.start();
        Emulator.tap('5');
        Emulator.tap('5');
        newGame(midlet);
        return midlet;
    }

    /** From the main menu: new game, 5 on the stage shown, 5 after the staged load. */
    static void newGame(PMIDlet midlet) throws Exception {
        open(midlet.frontEnd, 1);
        chooseStage();
    }

    /**
     * 5 on the stage pick, held, as a player's press is, until the staged load has made the world,
     * then 5 after the load, which shows the stage banner and starts play.
     */
    static void chooseStage() throws Exception {
        Emulator.press('5');
        Emulator.waitFor(() -> world() != null);
        Emulator.release('5');
        Emulator.waitFor(() -> (Boolean) Emulator.get(GameScreen2.class, "loadDone"));
        Emulator.tap('5');
        // State 6 is play.
        Emulator.waitFor(() -> GameScreen2.state == 6);
    }

    /** Holds a key until the condition holds. */
    static void hold(int key, Emulator.Condition until) throws Exception {
        Emulator.press(key);
        Emulator.waitFor(until);
        Emulator.release(key);
    }

    /**
     * On the ground, in any state up to braking.
     */
    static final Emulator.Condition ON_THE_GROUND = () -> !Runner.airborne && Runner.state[0] <= Runner.E_FRENANDO;

    /**
     * Waits in play for the rider, not crashed, to be ready for the key, then holds the key until
     * the condition holds. A crash on the way (state 14) is restarted with 5 and the key tried
     * again.
     */
    static void holdWhen(Emulator.Condition ready, int key, Emulator.Condition until) throws Exception {
        for (int tries = 0; tries < 20; tries++) {
            // && binds before ||, so this waits for a crash (state 14), or for the rider not
            // crashed with ready holding.
            Emulator.waitFor(() -> GameScreen2.state == 14 || Runner.state[0] != Runner.E_HOSTION && ready.holds());
            if (GameScreen2.state != 14) {
                // The hold also ends on a crash, so the key is not held through the crash screen.
                hold(key, () -> GameScreen2.state == 14 || until.holds());
                if (GameScreen2.state != 14) return;
            }
            // 5 is held until play resumes, then the next try begins.
            hold('5', () -> GameScreen2.state == 6);
        }
        throw new AssertionError("crashed at every try");
    }

    static void holdInPlay(int key, Emulator.Condition until) throws Exception {
        holdWhen(() -> true, key, until);
    }
}
