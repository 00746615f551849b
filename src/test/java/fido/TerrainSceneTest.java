/*
 * Calls TerrainScene's geometry helpers, some private and reached by reflection, and drives
 * paintTerrain on one scene set up once for the class. The scene is shared, so a test that moves
 * the cursor or changes speed leaves it that way, and each test sets the fields it reads before
 * painting.
 */
package fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** TerrainScene's geometry and checkpoints, on a scene of its own; the MIDlet stays on its splash. */
public class TerrainSceneTest {

    private static TerrainScene terrain;

    @BeforeClass
    public static void start() throws Exception {
        terrain = new TerrainScene(Emulator.start());
        terrain.init();
    }

    /**
     * Boxes every argument as an int and looks up the method with that many int parameters, so it
     * reaches only methods taking ints and returning int.
     */
    private static int call(String name, int... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = int.class;
            values[i] = args[i];
        }
        Method method = TerrainScene.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return (Integer) method.invoke(terrain, values);
    }

    @Test
    public void angleOfRiseAndRunInEachQuadrant() throws Exception {
        assertEquals(45, call("angleOf", 10, 10));
        assertEquals(135, call("angleOf", 10, -10));
        assertEquals(225, call("angleOf", -10, -10));
        assertEquals(315, call("angleOf", -10, 10));
        assertEquals(180, call("angleOf", 0, -10));
        // a vertical step reads as about 90 degrees; a flat fourth-quadrant step folds 360 to 0
        assertEquals(265, call("angleOf", -10, 0));
        assertEquals(0, call("angleOf", -1, 1000));
    }

    @Test
    public void sineAndCosineInThousandthsInEachQuadrant() {
        int[] angles = {30, 150, 210, 330};
        int[] sines = {500, 500, -500, -500};
        int[] cosines = {866, -866, -866, 866};
        for (int i = 0; i < angles.length; i++) {
            // The last argument is -1 in every call; results are the sine and cosine times 1000,
            // e.g. sin 30 gives 500 and cos 30, about 0.866, gives 866.
            assertEquals(sines[i], terrain.sinOf(angles[i], -1));
            assertEquals(cosines[i], terrain.cosOf(angles[i], -1));
        }
        assertEquals(1000, terrain.sinOf(90, -1));
        assertEquals(0, terrain.cosOf(90, -1));
    }

    @Test
    public void findIndexPicksTheNearestTangent() throws Exception {
        // The result stays within the bounds 0 and 19: a value as large as 40000 gives 19.
        assertEquals(9, call("findIndex", 0, 19, 1000));
        assertEquals(1, call("findIndex", 0, 19, 100));
        assertEquals(2, call("findIndex", 0, 19, 150));
        assertEquals(19, call("findIndex", 0, 19, 40000));
    }

    @Test
    public void moveCursorFollowsTheColumnForwardAndBack() {
        int unit = terrain.unitLength;
        terrain.cursor = 0;
        // The cursor becomes the whole segment under x: 3.5 units gives 3, a smaller offset inside
        // segment 3 keeps 3, and 1.5 units moves it back to 1.
        terrain.moveCursor(3 * unit + unit / 2);
        assertEquals(3, terrain.cursor);
        terrain.moveCursor(3 * unit + unit / 3);
        assertEquals(3, terrain.cursor);
        terrain.moveCursor(unit + unit / 2);
        assertEquals(1, terrain.cursor);
    }

    @Test
    public void theWaveRepeatsEverySpeedOverTheSegmentLength() throws Exception {
        GameScreen2.state = 10;
        GameScreen2.redrawing = false;
        int eightSegments = 8 * terrain.unitLength;
        // speed and targetSpeed are both set to eight segment lengths, so speed over unitLength is
        // 8 and the wave's rise from 7 to 15 must equal its rise from 15 to 23.
        terrain.speed = eightSegments;
        Emulator.set(terrain, "targetSpeed", eightSegments);
        terrain.cursor = 15;
        terrain.paintTerrain(Image.createImage(176, 208).getGraphics());
        assertEquals(terrain.yAt(15) - terrain.yAt(7), terrain.yAt(23) - terrain.yAt(15));
    }

    @Test
    public void eachQuarterAddsTimeAndTheFourthEndsTheStage() throws Exception {
        javax.microedition.lcdui.Graphics g = Image.createImage(176, 208).getGraphics();
        GameScreen2.state = 6;
        GameScreen2.tick = 0;
        GameScreen2.timer = 5;
        GameScreen2.timerStart = 50;
        // A quarter is segmentCount / 4 segments; one segment short of the first quarter, no time
        // is added and tick stays 0.
        int quarter = terrain.segmentCount / 4;
        terrain.cursor = quarter - 1;
        terrain.paintTerrain(g);
        assertEquals(0, GameScreen2.tick);
        for (int passed = 1; passed <= 3; passed++) {
            terrain.cursor = passed * quarter;
            terrain.paintTerrain(g);
            assertEquals(passed, GameScreen2.tick);
            // Each quarter passed adds timerStart: 5 + 50 = 55, then 105, then 155.
            assertEquals(5 + passed * 50, GameScreen2.timer);
            assertEquals(6, GameScreen2.state);
        }
        // inited is cleared first so the check below shows that reaching the fourth quarter sets
        // it.
        MainCanvas.inited = false;
        terrain.cursor = 4 * quarter;
        terrain.paintTerrain(g);
        assertEquals(4, GameScreen2.tick);
        assertEquals(10, GameScreen2.state);
        assertTrue(MainCanvas.inited);
        // The fourth quarter ends the stage without adding time, so the timer stays at 155.
        assertEquals(5 + 3 * 50, GameScreen2.timer);
    }
}
