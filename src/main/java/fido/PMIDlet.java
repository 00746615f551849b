/*
 * Runs the game as a MIDlet: startApp shows a loading canvas, and each call to advance performs
 * one setup stage (stored options, sound, canvas, front end, game screen) before switching the
 * display to the main canvas. The step counter is the only thing that orders these stages, so each
 * stage can rely on the ones before it. Static fields hold option defaults, the text dictionary
 * and a shared Random; staticClinitSuperClone rebuilds them and staticSuperCleaningRoutine
 * releases them.
 */
package fido;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import calrarel.CalraRel;

public class PMIDlet extends MIDlet {

	/**
	 * Holds the Midlet-GetMoreGames property, or null when that property is absent or empty.
	 */
	public String moreGamesUrl = null;
	
	static {
		CalraRel.classLoaded("fido.PMIDlet");
	}

	private static String[] musicNames = new String[]{
		"main",
		"juego"
	};
	
	private static String[] effectNames = new String[]{
		"obj"
	};

	private static boolean[] soundFlags = new boolean[]{
		true,
		true,
		true,
		true,
		true,
		true,
		true,
		true
	};	

	/**
	 * Index of the next loading stage to run in advance; only advance increments it.
	 */
	public int step;

	public MainCanvas canvas;
	public GameScreen frontEnd;
	public GameScreen2 game;
	public static WordDictionary textResource;
	public SoundPlayer soundManager;
	private LoadingCanvas loadingCanvas;

	private static Random random;
	
	public static boolean musicOn;	
	private static boolean[] flags;
	/**
	 * levels and channels are parallel eight-entry arrays; entry b of each is written together as
	 * one record when stored options are reset.
	 */
	private static byte[] levels;
	private static byte[] channels;
	public static boolean[] enabled;
	public static int[] counts;
	public static byte[][] buffers;
	public static boolean ready;

	static {
		textResource = new WordDictionary("/fido/dat/tx", false);
		random = new Random();
		musicOn = SoundPlayer.playing;
		// The first entry copies SoundPlayer.playing as it was when the class loaded.
		flags = new boolean[]{musicOn, false, false};
		levels = new byte[]{3, 1, 5, 3, 3, 3, 3, 3};
		channels = new byte[]{0, 1, 2, 1, 1, 1, 1, 1};
		enabled = new boolean[]{false, false, false};
		counts = new int[]{0, 0, 0, 0, 0};
		buffers = new byte[][]{
			new byte[]{0, 0, 0},
			new byte[]{0, 0, 0},
			new byte[]{0, 0, 0},
			new byte[]{0, 0, 0},
			new byte[]{0, 0, 0}
		};
		ready = false;
	}

	public PMIDlet() {
		Runtime.getRuntime();
		step = 0;
		canvas = null;
		frontEnd = null;
		game = null;
		soundManager = null;
		loadingCanvas = new LoadingCanvas(this);
	}

	public final void pauseApp() {}

	public final void startApp() {
		moreGamesUrl = getAppProperty("Midlet-GetMoreGames");
		if (moreGamesUrl == null || moreGamesUrl.length() == 0) { moreGamesUrl = null; }
		// startApp also runs when the MIDlet resumes, so the loading canvas is set only if no
		// screen is showing yet, which keeps the current screen on resume.
		if (Display.getDisplay(this).getCurrent() == null) {
			Display.getDisplay(this).setCurrent(loadingCanvas);
		}
	}

	public final void openMoreGames() {
		try {
			// When platformRequest returns true, the MIDlet must exit before the request is
			// handled, so it plays a sound and exits. Any exception is swallowed, and the MIDlet
			// keeps running.
			if (platformRequest(moreGamesUrl)) {
				try {
					SoundPlayer.play((byte) 100);
				} catch (RuntimeException runtimeException) {
					runtimeException.printStackTrace();
				}
				this.exitGame();
			}
		} catch (Exception localException) {}
	}

	public final void destroyApp(boolean z) {}

	public final void exitGame() {
		notifyDestroyed();
	}

	/**
	 * Runs one loading stage per call, in order: options, sound, canvas, front end, game screen,
	 * then the switch to the game. Each call increments step, so calls after stage 5 match no case
	 * and only advance the counter.
	 */
	public final void advance() {
		switch (step) {
		case 0:
			new RecordStorage(8);
			// Defaults are written only when RecordStorage reports needsReset; otherwise enabled
			// keeps its all-false initial value.
			if (RecordStorage.needsReset) {
				for (byte b = 0; b < 8; b++) { RecordStorage.appendRecord(channels[b], levels[b]); }
				RecordStorage.saveFlags((byte) 1, flags);
				// Slots used here: 1 holds the flags, 2 a single byte, 3 the five ints, and 4 to 8
				// each get a copy of b1, one slot per entry of i1.
				RecordStorage.saveBytes((byte) 2, new byte[]{0});
				int[] i1 = new int[]{75000, 50000, 25000, 10000, 5000};
				RecordStorage.saveColors((byte) 3, i1);
				byte[] b1 = new byte[]{0xd, 0xa, 0x1b};
				for (int i = 0; i < i1.length; i++) {
					RecordStorage.saveBytes((byte) (4 + i), b1);
				}
				enabled = RecordStorage.loadFlags(1, enabled.length);
			}
			break;
		case 1:
			soundManager = new SoundPlayer(musicNames, effectNames, soundFlags, "/fido/snd/");
			break;
		case 2:
			canvas = new MainCanvas(this);
			break;
		case 3:
			try {
				frontEnd = new GameScreen(this, false);
			} catch (RuntimeException runtimeException) {
				runtimeException.printStackTrace();
			}
			// If the GameScreen constructor throws, the exception is only printed and frontEnd
			// stays null, so this call then throws NullPointerException.
			frontEnd.load(); 
			break;
		case 4:
			game = new GameScreen2(this);
			break;
		case 5:
			// This needs canvas from stage 2, since it is set as the display and given state 0.
			Display.getDisplay(this).setCurrent(canvas);
			canvas.state = 0;
			// Dropping the loading canvas makes the repaint below skip on this call and on every
			// later one.
			loadingCanvas = null;
			break;
		}
		step++;
		try {
			if (loadingCanvas != null) {
				loadingCanvas.repaint(0, 0, 176, 208);
			}
		} catch (RuntimeException runtimeException) {
			runtimeException.printStackTrace();
		}
	}

	public static final int randomBetween(int minInclusive, int maxExclusive) {
		// nextInt() >>> 1 clears the sign bit, so the modulo is non-negative. For example, min 2
		// and max 5 give a range of 3 and results 2 to 4. Equal bounds return that bound and avoid
		// a division by zero.
		return minInclusive == maxExclusive ? maxExclusive : (random.nextInt() >>> 1) % (maxExclusive - minInclusive) + minInclusive;
	}

	// Re-runs the static initialisation of this class.
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("fido.PMIDlet");
		musicNames = new String[]{"main", "juego"};
		effectNames = new String[]{"obj"};
		soundFlags = new boolean[]{true, true, true, true, true, true, true, true};
		textResource = new WordDictionary("/fido/dat/tx", false);
		random = new Random();
		musicOn = SoundPlayer.playing;
		flags = new boolean[]{musicOn, false, false};
		levels = new byte[]{3, 1, 5, 3, 3, 3, 3, 3};
		channels = new byte[]{0, 1, 2, 1, 1, 1, 1, 1};
		enabled = new boolean[]{false, false, false};
		counts = new int[]{0, 0, 0, 0, 0};
		buffers = new byte[][]{
			new byte[]{0, 0, 0},
			new byte[]{0, 0, 0},
			new byte[]{0, 0, 0},
			new byte[]{0, 0, 0},
			new byte[]{0, 0, 0}
		};
		ready = false;
	}

	// Releases the static state of this class.
	public static void staticSuperCleaningRoutine() {
		// Only these fields are cleared; the name arrays, textResource, musicOn and flags keep
		// their values.
		random = null;
		levels = null;
		channels = null;
		enabled = null;
		counts = null;
		buffers = null;
		ready = false;
	}
}
