package fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CrashTest {

    @Test
    public void afterACrashFiveRestartsTheRunWhereItSankWithOneLifeLess() throws Exception {
        Play.start();
        Runner world = Play.world();
        // jumps spun with 4 till one lands across the slope, or brakes till the rider is too slow
        while (GameScreen2.state != 14) {
            Play.hold('8', () -> Runner.airborne && Runner.ready || Runner.state[0] == Runner.E_HOSTION);
            Play.hold('4', () -> !Runner.airborne || Runner.state[0] == Runner.E_HOSTION);
            // Lets each try run for 100 frames before the loop checks for state 14 again.
            Emulator.frames(100);
        }
        assertEquals(Runner.E_HOSTION, Runner.state[0]);
        int lives = (Integer) Emulator.get(GameScreen2.class, "lives");
        int x = world.xPos[0];

        // The key stays down while lives and position are checked, and is released only after.
        Emulator.press('5');
        assertEquals(lives - 1, Emulator.get(GameScreen2.class, "lives"));
        // the same place: a few frames of the new run, against a track 35200 pixels long; the sunk
        // rider still rocks back and forth by a fraction of a pixel before 5 is handled
        assertTrue(Math.abs(world.xPos[0] - x) < 32 << 12);
        assertTrue(Runner.state[0] != Runner.E_HOSTION);
        Emulator.release('5');
        // Slot 0 is checked only once state 6 is reached.
        Emulator.waitFor(() -> GameScreen2.state == 6);
        assertTrue(((boolean[]) Emulator.get(MainCanvas.class, "slotUsed"))[0]);
    }
}
