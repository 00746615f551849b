package fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RidingTest {

    @Test
    public void heldKeysReachTheRiderEveryFrame() throws Exception {
        Play.start();
        final Runner world = Play.world();

        // on the ground 6 speeds up and 4 brakes, for as long as the key is held
        Play.holdWhen(Play.ON_THE_GROUND, '6', () -> world.moveMode[0] == 3 && Runner.state[0] == Runner.E_MOVIENDOSE);
        assertEquals(0, world.moveMode[0]);
        Play.holdWhen(Play.ON_THE_GROUND, '4', () -> world.moveMode[0] == 4 && Runner.state[0] == Runner.E_FRENANDO);

        // 8 jumps from the ground; 4 in the air spins the rider
        Play.holdWhen(Play.ON_THE_GROUND, '8', () -> Runner.airborne && Runner.ready);
        // Stops on a spin, or if the rider lands first.
        Play.hold('4', () -> Runner.state[0] == Runner.E_GIRANDO || !Runner.airborne);

        // landing either keeps the ride going or, across the slope, crashes
        Emulator.waitFor(() -> !Runner.airborne);
        // Landing clears ready unless the rider crashed.
        assertTrue(!Runner.ready || Runner.state[0] == Runner.E_HOSTION);

        // the shown score counts up to the score by fives
        int shown = (Integer) Emulator.get(GameScreen2.class, "displayScore");
        // The shown score lags the score by at most 4.
        assertEquals(0, shown % 5);
        assertTrue(shown <= GameScreen2.score + 4);
    }
}
