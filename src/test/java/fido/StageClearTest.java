package fido;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class StageClearTest {

    /**
     * Rides to the end of the stage (state 10) holding 6 on the ground and no key in the air, where
     * 6 would spin the rider, restarting after crashes and keeping the clock from running out;
     * returns the last score seen before the end.
     */
    private static int rideToTheEnd() throws Exception {
        int score = 0;
        boolean held = false;
        // Fails after fifteen minutes (900000 ms) instead of hanging.
        long end = System.currentTimeMillis() + 15 * 60000;
        while (GameScreen2.state != 10) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the stage did not end");
            score = GameScreen2.score;
            boolean onTheGround = GameScreen2.state == 6 && !Runner.airborne;
            // Presses or releases only on a change, so no key event repeats.
            if (onTheGround != held) {
                if (onTheGround) Emulator.press('6');
                else Emulator.release('6');
                held = onTheGround;
            }
            // State 14 follows a crash; 5 is held until riding (state 6) resumes.
            if (GameScreen2.state == 14) Play.hold('5', () -> GameScreen2.state == 6);
            // Keeps at least 10 on the clock so the time-out path never starts.
            if (GameScreen2.state == 6 && GameScreen2.timer < 10) GameScreen2.timer = 10;
            Thread.sleep(5);
        }
        if (held) Emulator.release('6');
        return score;
    }

    @Test
    public void theFourthQuarterEndsTheStageWithItsBonusAndTheNextStageOrTheClosingFollows() throws Exception {
        PMIDlet midlet = Play.start();
        int before = rideToTheEnd();
        assertEquals(4, GameScreen2.tick);
        Emulator.frames(1000);
        // For example, level 2 with 30 left on the timer adds at least 60.
        int bonus = GameScreen2.level * GameScreen2.timer;
        int score = GameScreen2.score;
        assertTrue(score >= before + bonus);
        Emulator.frames(1000);
        assertEquals(score, GameScreen2.score);

        // -6, the left soft key, saves the stage reached in records 1 and 2.
        Emulator.tap(-6);
        assertEquals(1, Emulator.record(1)[2]);
        assertArrayEquals(new byte[] {1}, Emulator.record(2));
        assertEquals(1, GameScreen2.stage);
        assertEquals(5, GameScreen2.state);
        Emulator.waitFor(() -> (Boolean) Emulator.get(GameScreen2.class, "loadDone"));
        Emulator.tap('5');
        Emulator.waitFor(() -> GameScreen2.state == 6);
        // Integer division: 7800 / 160 = 48.
        assertEquals(200 * 39 / 160, GameScreen2.timerStart);
        assertEquals(Player.STARTED, Emulator.song(1).getState());

        rideToTheEnd();
        // this stage is the last one; set only now, as the terrain's hardness follows maxStages
        GameScreen2.maxStages = 2;
        Emulator.tap(-6);
        assertEquals(11, GameScreen2.state);
        assertEquals(0, MainCanvas.pageIndex);
        Emulator.tap('6');
        assertEquals(1, MainCanvas.pageIndex);
        Emulator.tap('6');
        // the score step of a time out follows
        assertEquals(0, midlet.canvas.state);
        // Slot -1: the score beat no entry, so the menu (2) follows, not name entry (10).
        assertEquals(GameScreen2.selectedSlot == -1 ? 2 : 10, midlet.frontEnd.state);
    }
}
