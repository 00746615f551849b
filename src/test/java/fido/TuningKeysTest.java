package fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TuningKeysTest {

    @Test
    public void hashStopsTheTerrainStarFreesTheLandingAndOneThreeNineTuneIt() throws Exception {
        Play.start();
        final Runner world = Play.world();
        final TerrainScene terrain = world.terrain;

        // # stops the terrain's animation: its frame count and its eased values stand still
        Play.holdInPlay('#', () -> !terrain.active);
        assertTrue(terrain.paused);
        // tick is the terrain's own frame count, read by reflection.
        Object frame = Emulator.get(terrain, "tick");
        Emulator.frames(300);
        assertEquals(frame, Emulator.get(terrain, "tick"));

        // * sets ignoreHeading, which frees the landing.
        Play.holdInPlay('*', () -> Runner.ignoreHeading);

        // 1 picks the parameter (6: the terrain's gain, 7: its period, 8: its tilt), 3 raises it, 9 lowers it
        for (int combo = 1; combo <= 6; combo++) {
            // Copied to a final local so the lambda can use it; 1 advances combo by one from 0.
            final int next = combo;
            Play.holdInPlay('1', () -> world.combo == next);
        }
        final int gain = terrain.gain;
        Play.holdInPlay('3', () -> terrain.gain > gain);
        int raised = terrain.gain;
        // The gain moves in steps of 2.
        assertEquals(0, (raised - gain) % 2);
        Emulator.frames(300);
        // It holds without a key; only a press changes it.
        assertEquals(raised, terrain.gain);
        Play.holdInPlay('9', () -> terrain.gain < raised);
        assertEquals(0, (raised - terrain.gain) % 2);

        Play.holdInPlay('1', () -> world.combo == 7);
        final long speed = terrain.speed;
        Play.holdInPlay('3', () -> terrain.speed > speed);
        // Speed moves in steps of lenStep, tilt in steps of 15.
        assertEquals(0, (terrain.speed - speed) % terrain.lenStep);
        Play.holdInPlay('1', () -> world.combo == 8);
        final int tilt = terrain.tilt;
        Play.holdInPlay('9', () -> terrain.tilt < tilt);
        assertEquals(0, (tilt - terrain.tilt) % 15);

        // after the last parameter 1 starts again from the first
        Play.holdInPlay('1', () -> world.combo == 9);
        Play.holdInPlay('1', () -> world.combo == 0);

        // # starts the animation again, * restores the landing rule
        Play.holdInPlay('#', () -> terrain.active);
        assertFalse(terrain.paused);
        Play.holdInPlay('*', () -> !Runner.ignoreHeading);
    }
}
