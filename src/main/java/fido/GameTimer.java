/*
 * Runs the frame loop on its own thread: each pass repaints the canvas, passes pendingKey on while
 * it is nonzero, counts a clock down in whole seconds, then sleeps so a pass takes about delay ms.
 * paused makes the thread spin on yield until it is cleared. speed is the frame delay GameScreen
 * gives the game; 40 ms is 25 frames a second.
 */
package fido;

import calrarel.CalraRel;

public final class GameTimer extends Thread {
    private int sleepMs;
    private MainCanvas canvas;
    private boolean running;
    public volatile boolean paused;
    public int delay;
    private int minutes = 0;
    private int seconds = 0;
    private static int totalSeconds;
    private static long tickCount;
    private long accumulator = 0;
    private long startTime = 0;
    private long lastTime = 0;
    public static int pendingKey;
    public boolean clockEnabled;
    public boolean notified = false;
    private static int frameCount;
    public static int speed;

    static {
        CalraRel.classLoaded("fido.l");
        speed = 40;
        totalSeconds = 0;
        tickCount = 0;
        pendingKey = 0;
        frameCount = 25;
    }

    public GameTimer(MainCanvas canvas, int s) {
        this.canvas = canvas;
        delay = 100;
        sleepMs = 0;
        clockEnabled = true;
        running = true;
        paused = false;
        GameTimer.frameCount = 0;
        GameTimer.totalSeconds = 0;
        tickCount = 0;
        // The thread starts as soon as it is built, so delay and the flags are set first.
        start();
    }

    public final void reset(int minutes, int seconds) {
        GameTimer.frameCount = 0;
        accumulator = 1000;
        this.seconds = seconds;
        this.minutes = 0;
        GameTimer.totalSeconds = seconds + 0;
        startTime = System.currentTimeMillis();
        lastTime = System.currentTimeMillis();
    }

    public final void run() {
        while (running) {
            while (paused) {
                yield();
            }
            canvas.repaint();
            if (tickCount < Long.MAX_VALUE - 1) {
                tickCount++;
            } else {
                tickCount = 0;
            }
            GameTimer.frameCount++;
            if (pendingKey != 0) {
                canvas.routeKey(pendingKey);
            }
            // After these, startTime is minus the time since the last sleep began and lastTime is
            // minus the time spent working since it ended.
            startTime -= System.currentTimeMillis();
            lastTime -= System.currentTimeMillis();
            if (clockEnabled) {
                accumulator += startTime;
                // The accumulator loses the elapsed time each pass; once below zero, one second is
                // counted down and it refills to 1000.
                if (accumulator < 0) {
                    accumulator = 1000;
                    seconds--;
                    totalSeconds--;
                    // If a second held more than 26 or fewer than 24 frames, speed is set back to
                    // 40.
                    if (Math.abs(GameTimer.frameCount - 25) > 1) {
                        speed = 40;
                    }
                    GameTimer.frameCount = 0;
                    if (seconds < 0) {
                        seconds += 60;
                        minutes--;
                    }
                }
            }
            // Sleeps the rest of the frame: with delay 100 and 30 ms of work it sleeps 70; the
            // result is always clamped to between 1 and delay.
            sleepMs = (int)(delay + lastTime);
            if (sleepMs < 0) {
                sleepMs = 1;
            } else if (sleepMs > delay) {
                sleepMs = delay;
            }
            startTime = System.currentTimeMillis();
            try {
                Thread.sleep(sleepMs);
            } catch (InterruptedException ex) {
            }
            lastTime = System.currentTimeMillis();
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("fido.l");
        speed = 40;
        totalSeconds = 0;
        tickCount = 0;
        pendingKey = 0;
        frameCount = 25;
    }

    public static void staticSuperCleaningRoutine() {
        speed = 0;
        totalSeconds = 0;
        tickCount = 0;
        pendingKey = 0;
        frameCount = 0;
    }
}
