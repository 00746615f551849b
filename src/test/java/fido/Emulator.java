package fido;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs the real MIDlet in MicroEmulator's headless mode (one per test JVM), presses
 * keys on its canvas as the keypad does, and reads the program's state.
 */
final class Emulator {

    /**
     * A check polled by waitFor. It may throw, so lambdas can read fields by reflection.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    /** The MIDlet's display, kept for the event queue after the MIDlet has ended. */
    private static Display midletDisplay;

    private Emulator() {}

    /** Starts fido.PMIDlet and waits until its loading stages have shown MainCanvas. */
    static PMIDlet start(String... options) throws Exception {
        // The arguments are the class-loader flag first, then any options, then the MIDlet class
        // last. Using the system class loader lets the tests read the same statics the MIDlet runs
        // on, such as PMIDlet.enabled.
        String[] args = new String[options.length + 2];
        args[0] = "--usesystemclassloader";
        System.arraycopy(options, 0, args, 1, options.length);
        args[args.length - 1] = "fido.PMIDlet";
        Headless.main(args);
        // A step past 5 means all six loading stages are done. The canvas being current means
        // MainCanvas is showing.
        waitFor(() -> midlet() != null && midlet().step > 5 && display().getCurrent() == midlet().canvas);
        midletDisplay = Display.getDisplay(midlet());
        return midlet();
    }

    static PMIDlet midlet() {
        return (PMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * Waits until every event queued so far, keys and paints, has been handled. A repaint asked
     * for while handling them is done by the next call.
     */
    static void sync() throws InterruptedException {
        // callSerially runs after every event already queued, so the latch opens only once those
        // are handled.
        final CountDownLatch done = new CountDownLatch(1);
        midletDisplay.callSerially(new Runnable() {
            public void run() { done.countDown(); }
        });
        // After 20 seconds the test fails instead of hanging on a stuck queue.
        if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("event queue stuck");
    }

    static void press(int key) throws InterruptedException {
        display().keyPressed(key);
        sync();
    }

    static void release(int key) throws InterruptedException {
        display().keyReleased(key);
        sync();
    }

    /** Presses and releases a key; a paint after the press has run when it returns. */
    static void tap(int key) throws InterruptedException {
        press(key);
        release(key);
    }

    /** Lets the frame thread paint for the given time. */
    static void frames(long millis) throws InterruptedException {
        Thread.sleep(millis);
        sync();
    }

    static void waitFor(Condition condition) throws Exception {
        // Polls every 20 ms and gives up after one minute.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** A field of the target, an object or, for its static fields, a class. */
    private static Field field(Object target, String name) throws Exception {
        // A Class target means a static field, so get and set then pass a null receiver.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target instanceof Class ? null : target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    /** The player of a song (0 menu, 1 play) that SoundPlayer made. */
    static javax.microedition.media.Player song(int id) throws Exception {
        return ((javax.microedition.media.Player[]) get(SoundPlayer.class, "midiPlayers"))[id];
    }

    /** The number of records in the game's store. */
    static int records() throws Exception {
        // With createIfNecessary false, opening throws if the game has not made its store yet. The
        // store is closed in finally even when reading fails.
        RecordStore store = RecordStore.openRecordStore("11363", false);
        try {
            return store.getNumRecords();
        } finally {
            store.closeRecordStore();
        }
    }

    static byte[] record(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore("11363", false);
        try {
            return store.getRecord(id);
        } finally {
            store.closeRecordStore();
        }
    }
}
