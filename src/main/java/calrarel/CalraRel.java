package calrarel;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import calrarel.misc.PublicKeys;

/**
 * Shell services the program calls: logging, the record of loaded classes, key routing and
 * loading of images, resources and record stores. The caller arguments name the calling class.
 */
public abstract class CalraRel
{
	/**
	 * Shared stream for diagnostic output; it is the same object as System.out.
	 */
	public static final PrintStream out = System.out;

	/**
	 * Names of the classes loaded so far, each once, in load order.
	 */
	private static final Vector loadedClasses = new Vector();

	/**
	 * Vector locks each method separately, so the contains check and the add share one lock to
	 * keep each name once when threads race.
	 */
	public static void classLoaded(String className){
		synchronized (loadedClasses) {
			if (!loadedClasses.contains(className))
				loadedClasses.addElement(className);
		}
	}

	/**
	 * The canvas must implement PublicKeys, or this cast throws ClassCastException.
	 */
	public static void globalKeyPressed(Canvas canvas, int keyCode){
		((PublicKeys) canvas).__keyPressed(keyCode);
	}

	public static void globalKeyRepeated(Canvas canvas, int keyCode){
		((PublicKeys) canvas).__keyRepeated(keyCode);
	}

	public static void globalKeyReleased(Canvas canvas, int keyCode){
		((PublicKeys) canvas).__keyReleased(keyCode);
	}

	public static Image createImage(String path, String caller) throws IOException{
		return Image.createImage(path);
	}

	public static InputStream getResourceAsStream(Class owner, String name, String caller){
		return owner.getResourceAsStream(name);
	}

	public static RecordStore openRecordStore(String name, boolean create, String caller) throws RecordStoreException{
		return RecordStore.openRecordStore(name, create);
	}
}
