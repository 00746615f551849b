/*
 * Follows a new game from the menu. Entry 1 opens the stage pick, state 14, whose cursor starts on
 * stage 2 and wraps. Pressing 5 switches the canvas to the game, which loads in ten steps to state
 * 5; tapping 5 then starts play in state 6 with the game song running.
 */
package fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void stagePickStartsOnTheHighestUnlockedStageAndTheLoadStartsPlay() throws Exception {
        PMIDlet midlet = Emulator.start();
        GameScreen menu = midlet.frontEnd;
        Emulator.tap('5');
        Emulator.tap('5');
        // progress saved by earlier games: the first three stages unlocked
        PMIDlet.enabled[2] = true;
        // Record 1 holds the flags and record 2 is set to 2, so the stage pick starts on stage 2.
        RecordStorage.saveFlags((byte) 1, PMIDlet.enabled);
        RecordStorage.saveBytes((byte) 2, new byte[] {2});
        Play.open(menu, 1);
        assertEquals(14, menu.state);
        Emulator.tap(-6);
        assertEquals(2, menu.state);
        Emulator.tap('5');
        assertEquals(2, ((Byte) Emulator.get(menu, "pickedStage")).intValue());
        // From stage 2, the highest unlocked, 6 wraps to 0 and 4 wraps back to 2 and then moves to
        // 1.
        int[] keys = {'6', '4', '4'};
        int[] stages = {0, 2, 1};
        for (int i = 0; i < keys.length; i++) {
            Emulator.tap(keys[i]);
            assertEquals(stages[i], ((Byte) Emulator.get(menu, "pickedStage")).intValue());
        }

        // The key is held until the world exists, so the load proceeds while 5 is down;
        // pickedStage 1 becomes GameScreen2.stage.
        Emulator.press('5');
        assertEquals(1, midlet.canvas.state);
        assertEquals(1, GameScreen2.stage);
        Emulator.waitFor(() -> Play.world() != null);
        Emulator.release('5');
        Emulator.waitFor(() -> (Boolean) Emulator.get(GameScreen2.class, "loadDone"));
        assertEquals(10, Emulator.get(GameScreen2.class, "loadStep"));
        assertEquals(5, GameScreen2.state);
        // 200*39/160 is 48.75, so integer division gives 48.
        assertEquals(200 * 39 / 160, GameScreen2.timerStart);

        Emulator.tap('5');
        Emulator.waitFor(() -> GameScreen2.state == 6);
        assertTrue(GameScreen2.timer <= GameScreen2.timerStart);
        // the frame thread's clock counts its first second a whole second after the start
        Emulator.frames(300);
        assertEquals(79, Emulator.get(midlet.canvas.frameTimer, "seconds"));
        // Song 1, the game song, plays and the menu song 0 is left prefetched.
        assertEquals(Player.STARTED, Emulator.song(1).getState());
        assertEquals(Player.PREFETCHED, Emulator.song(0).getState());
    }
}
