/*
 * Drives Runner directly on a rider and a terrain built for each test. It calls the private
 * spawnEntity by reflection and reads private fields through Emulator. Runner keeps much of its
 * state in statics (airborne, ready, state, ignoreHeading), and GameScreen2's statics hold the
 * game state, score and timer. Each test therefore sets those it depends on before calling
 * setState or updateAll.
 */
package fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runner's rules on a rider and track of their own; the MIDlet stays on its splash. */
public class RunnerTest {

    private static PMIDlet midlet;
    private static Graphics graphics;
    private Runner world;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Emulator.start();
        graphics = Image.createImage(176, 208).getGraphics();
    }

    /**
     * Runs before each test and is also called inside tests to reset the rider between landings;
     * afterwards the entity table is empty, so spawns start at slot 1.
     */
    @Before
    public void newRider() throws Exception {
        world = new Runner(midlet);
        world.terrain = new TerrainScene(midlet);
        world.terrain.init();
        world.clearEntities(0);
        // state 10, the bonus screen, takes no keys and spawns nothing
        GameScreen2.state = 10;
    }

    /**
     * Returns the slot spawnEntity chose for an entity of the given type at 0, 0, or -1 when no
     * slot is free.
     */
    private int spawn(int type) throws Exception {
        Method spawn = Runner.class.getDeclaredMethod("spawnEntity", int.class, int.class, int.class, byte.class);
        spawn.setAccessible(true);
        return (Integer) spawn.invoke(world, type, 0, 0, (byte) 1);
    }

    @Test
    public void entitiesTakeTheFreeSlotsAfterThePlayerAndNoneWhenTheTableIsFull() throws Exception {
        for (int slot = 1; slot < 15; slot++) {
            assertEquals(slot, spawn(Runner.TYPE_WEAPON));
        }
        // Slot 0 is the player's, so fourteen entities fill the table and a fifteenth is refused.
        assertEquals(-1, spawn(Runner.TYPE_COIN));
    }

    @Test
    public void aMarkerOrRingDueWhileEverySlotIsBusyWaitsForAFreeSlot() throws Exception {
        for (int slot = 1; slot < 15; slot++) {
            spawn(Runner.TYPE_WEAPON);
            world.xPos[slot] = 1 << 30;
        }
        GameScreen2.state = 6;
        GameScreen2.tick = 0;
        world.terrain.sectionLength = 0;
        Emulator.set(world, "nextSpawnScore", -1000);
        // every random pick is 87: the ring pattern
        Object random = Emulator.get(PMIDlet.class, "random");
        Emulator.set(PMIDlet.class, "random", new java.util.Random() {
            public int nextInt() { return 2 * 87; }
        });
        try {
            world.updateAll(graphics);
            // With no free slot the due pattern is held back, so the section length is still 0;
            // once slot 14 is freed, the next update places the marker there.
            assertEquals(0, world.terrain.sectionLength);
            ((boolean[]) Emulator.get(world, "active"))[14] = false;
            world.updateAll(graphics);
            assertEquals(Runner.TYPE_CHK, ((byte[]) Emulator.get(world, "type"))[14]);
        } finally {
            // PMIDlet.random is static, so the original generator is put back even if an assertion
            // fails.
            Emulator.set(PMIDlet.class, "random", random);
        }
    }

    /** Drops the rider, falling with the heading given, onto the track five segments in. */
    private void land(int heading) throws Exception {
        Runner.airborne = true;
        Runner.ready = true;
        world.setState(0, Runner.E_GIRANDO);
        Emulator.set(world, "heading", heading);
        // Half a unit past five whole units puts the rider in the middle of segment 5.
        world.xPos[0] = 5 * world.terrain.unitLength + world.terrain.unitLength / 2;
        world.yPos[0] = 1000 << 12;
        world.updateAll(graphics);
        assertFalse(Runner.airborne);
    }

    @Test
    public void aLandingUprightOrTiltedKeepsGoingAndOneUpsideDownCrashes() throws Exception {
        land(270);
        assertFalse(Runner.ready);
        assertEquals(Runner.E_MOVIENDOSE, Runner.state[0]);
        // With a heading of 270 or 90 the rider rides on and ready is cleared, while 269 already
        // crashes, so the boundary lies between 269 and 270.
        newRider();
        land(90);
        assertFalse(Runner.ready);
        newRider();
        land(269);
        assertEquals(Runner.E_HOSTION, Runner.state[0]);
        // * accepts any angle, but not upside down
        Runner.ignoreHeading = true;
        newRider();
        land(180);
        // ignoreHeading is static and is cleared before the assertion, so a failing check cannot
        // leave it set for later tests.
        Runner.ignoreHeading = false;
        assertEquals(Runner.E_HOSTION, Runner.state[0]);
    }

    @Test
    public void chainedTricksPayPointsAndSecondsOnLanding() throws Exception {
        int[] tricks = {1, 3, 5, 7};
        // The trick count goes into spare. Per these cases a single trick pays nothing, 3 pay 3 ×
        // 35 = 105, 5 pay 175 and 7 pay 7 × 35 + 6 × 40 = 485, and heading 0 lands without a
        // crash.
        int[] points = {0, 3 * 35, 5 * 35, 7 * 35 + 6 * 40};
        int[] seconds = {0, 4, 16, 30};
        for (int i = 0; i < tricks.length; i++) {
            newRider();
            GameScreen2.score = 0;
            GameScreen2.timer = 0;
            GameScreen2.spare = tricks[i];
            land(0);
            assertEquals(points[i], GameScreen2.score);
            assertEquals(seconds[i], GameScreen2.timer);
            assertEquals(0, GameScreen2.spare);
        }
    }

    @Test
    public void aCrashStopsTheRiderAndASpinCountsAfresh() throws Exception {
        for (String field : new String[] {"verticalSpeed", "impulse", "totalSpeed", "tiltAccum"}) {
            Emulator.set(world, field, 4096);
        }
        Emulator.set(world, "targetVelY", 4096L);
        // Entering the spin zeroes only tiltAccum; the speeds set just above survive it.
        world.setState(0, Runner.E_GIRANDO);
        assertEquals(0, Emulator.get(world, "tiltAccum"));
        assertEquals(4096, Emulator.get(world, "verticalSpeed"));
        world.setState(0, Runner.E_HOSTION);
        assertEquals(0, Emulator.get(world, "verticalSpeed"));
        assertEquals(0, Emulator.get(world, "impulse"));
        assertEquals(0, Emulator.get(world, "totalSpeed"));
        assertEquals(0L, Emulator.get(world, "targetVelY"));
        // setting the state it already has resets nothing
        Emulator.set(world, "verticalSpeed", 4096);
        world.setState(0, Runner.E_HOSTION);
        assertEquals(4096, Emulator.get(world, "verticalSpeed"));
    }
}
