/*
 * Pauses a running game so the frame thread leaves the camera alone, then calls the private
 * updateCamera by reflection on a rider placed by hand. With true it snaps: x 40 minus the
 * half-width 88 would be negative, so cameraX stops at 0, and y 300 gives 196. With false it eases
 * toward targets 100 and 276, a fifth and an eighth of the way: 20 and 206. With a speed of 2 it
 * snaps 16 ahead, to 116.
 */
package fido;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

public class GameScreen2Test {

    @Test
    public void theCameraCentresAheadOfTheRiderStopsAtTheLeftEdgeAndEases() throws Exception {
        PMIDlet midlet = Play.start();
        // paused, the game leaves the camera alone
        Emulator.tap(-7);
        Runner world = Play.world();
        Method update = GameScreen2.class.getDeclaredMethod("updateCamera", boolean.class);
        update.setAccessible(true);
        world.velX[0] = 0;
        world.velY[0] = 0;
        world.xPos[0] = 40 << 12;
        world.yPos[0] = 300 << 12;
        update.invoke(midlet.game, true);
        assertEquals(0, GameScreen2.cameraX);
        assertEquals(300 - 104, GameScreen2.cameraY);

        world.xPos[0] = (88 + 100) << 12;
        world.yPos[0] = (300 - 104 + 104 + 80) << 12;
        update.invoke(midlet.game, false);
        assertEquals(100 / 5, GameScreen2.cameraX);
        assertEquals(300 - 104 + 80 / 8, GameScreen2.cameraY);
        // ahead of the rider by eight times its speed (six while a boost is pending)
        Runner.bonusPending = false;
        world.velX[0] = 2 << 12;
        update.invoke(midlet.game, true);
        assertEquals(100 + 2 * 8, GameScreen2.cameraX);
    }
}
