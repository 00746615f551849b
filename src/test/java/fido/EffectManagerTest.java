/*
 * Drives EffectManager instances directly, each test on a fresh one, through the public active and
 * types arrays and the private frame and liveCount fields, which are read or set by reflection.
 * The tests check that the pool holds 30 effects and drops further adds and bursts, and how many
 * effects a burst of each kind adds. They also check the pose chosen for a grounded rider and the
 * cap and count kept for reward effects of type 4.
 */
package fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** EffectManager's pool on a manager of its own; the MIDlet stays on its splash. */
public class EffectManagerTest {

    /**
     * One offscreen 176×208 Graphics shared by all tests; the pixels drawn are never inspected,
     * only the state the calls leave behind.
     */
    private static Graphics graphics;
    private EffectManager effects;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        graphics = Image.createImage(176, 208).getGraphics();
    }

    @Before
    public void newManager() {
        effects = new EffectManager();
    }

    /**
     * Scans all 30 pool slots, the size the first test asserts, and counts the active ones holding
     * the given type.
     */
    private int count(int type) {
        int count = 0;
        for (int i = 0; i < 30; i++) {
            if (effects.active[i] && effects.types[i] == type) count++;
        }
        return count;
    }

    @Test
    public void thePoolHoldsThirtyAndDropsTheRest() {
        // Thirty adds of type 5 take every slot, so the type 7 add and the later kind 1 burst find
        // none free and the count stays at 30.
        for (int i = 0; i < 30; i++) effects.addEffect(0, 0, 5);
        effects.addEffect(0, 0, 7);
        assertEquals(30, count(5));
        assertEquals(0, count(7));
        effects.spawnEntity(0, 0, 1);
        assertEquals(30, count(5));
    }

    @Test
    public void burstsOfKindsZeroToThreeAndANegativeKindIsOneNumber() throws Exception {
        // Inclusive bounds on how many effects a burst of kinds 0 to 3 adds; kind 3 adds exactly
        // one.
        int[] least = {5, 4, 3, 1};
        int[] most = {8, 7, 5, 1};
        for (int kind = 0; kind < 4; kind++) {
            newManager();
            effects.spawnEntity(0, 0, kind);
            int spawned = count(kind);
            assertTrue(spawned >= least[kind] && spawned <= most[kind]);
        }
        newManager();
        // A negative kind becomes one type 3 effect whose frame entry holds the negated value:
        // -150 gives 150.
        effects.spawnEntity(0, 0, -150);
        assertEquals(1, count(3));
        assertEquals(150, ((int[]) Emulator.get(effects, "frame"))[0]);
    }

    @Test
    public void aGroundedRiderTurnedPastTheFrontTakesTheLastGroundedPose() {
        // Runner's flags are static and shared with the rest of the program, so they are set
        // explicitly before the pose is chosen.
        Runner.airborne = false;
        Runner.diving = false;
        effects.setPosition(88, 100, 220);
        assertEquals(14, EffectManager.focusFrame);
        effects.render(graphics, 88, 100, 220);
    }

    @Test
    public void noMoreThanThreeRewardsAndEachLeavesTheCountOnce() throws Exception {
        GameScreen2.redrawing = false;
        GameScreen2.cameraX = 0;
        GameScreen2.cameraY = 0;
        // With liveCount already at 3, no kind 0 burst across 40 frames may add a type 4 reward.
        Emulator.set(effects, "liveCount", 3);
        for (int frame = 0; frame < 40; frame++) {
            if (frame % 4 == 0) effects.spawnEntity(120 << 12, 100 << 12, 0);
            effects.updateEffects(graphics);
            assertEquals(0, count(4));
        }
        newManager();
        Emulator.set(effects, "liveCount", 1);
        // A single reward at (88, 234), shifted 12 bits like every position here, is expected to
        // be gone after two updates and to take liveCount from 1 to 0.
        effects.addEffect(88 << 12, 234 << 12, 4);
        effects.updateEffects(graphics);
        effects.updateEffects(graphics);
        assertFalse(effects.active[0]);
        assertEquals(0, Emulator.get(effects, "liveCount"));
    }
}
