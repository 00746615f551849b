package calrarel;

import fido.EffectManager;
import fido.GameScreen2;
import fido.GameTimer;
import fido.ImageStrip;
import fido.LoadingCanvas;
import fido.MainCanvas;
import fido.PMIDlet;
import fido.Runner;
import fido.TerrainScene;
import fido.WordDictionary;

import unnamed.DemoShellActivator;
import unnamed.a;
import unnamed.f;
import unnamed.g;
import unnamed.h;
import unnamed.i;

/**
 * Dispatch is by exact string match, so each supported class must appear here by name; adding a
 * class to the program without a branch here leaves it unreachable through this manager. There is
 * no reflection fallback.
 */
public abstract class ClassManager
//Mimics the effects of a class loader by dispatching re-initialization and de-initialization of classes by their class name.
{
	/**
	 * Re-executes the static initializer routine of the named class and its super classes.
	 * @param className The class name to be re-initialized.
	 */
	public static void reinitClass(String className){
		// Unqualified names select the unnamed package and "fido."-prefixed names select the fido
		// package, so "a" and "fido.a" reach different classes. A name matching no branch does
		// nothing and reports nothing; a null name throws NullPointerException.
		if (className.equals("DemoShellActivator"))
			DemoShellActivator.staticClinitSuperClone();
		else if (className.equals("a"))
			a.staticClinitSuperClone();
		else if (className.equals("f"))
			f.staticClinitSuperClone();
		else if (className.equals("g"))
			g.staticClinitSuperClone();
		else if (className.equals("h"))
			h.staticClinitSuperClone();
		else if (className.equals("i"))
			i.staticClinitSuperClone();
		else if (className.equals("fido.a"))
			Runner.staticClinitSuperClone();
		else if (className.equals("fido.b"))
			MainCanvas.staticClinitSuperClone();
		else if (className.equals("fido.c"))
			TerrainScene.staticClinitSuperClone();
		else if (className.equals("fido.e"))
			WordDictionary.staticClinitSuperClone();
		else if (className.equals("fido.g"))
			ImageStrip.staticClinitSuperClone();
		else if (className.equals("fido.h"))
			EffectManager.staticClinitSuperClone();
		else if (className.equals("fido.j"))
			LoadingCanvas.staticClinitSuperClone();
		else if (className.equals("fido.k"))
			GameScreen2.staticClinitSuperClone();
		else if (className.equals("fido.l"))
			GameTimer.staticClinitSuperClone();
		else if (className.equals("fido.PMIDlet"))
			PMIDlet.staticClinitSuperClone();

	}
	/**
	 * Runs the static cleaning routine of the named class and its super classes, similar to finalize() but for static fields.
	 * @param className The class name to be de-initialized.
	 */
	public static void cleanClass(String className){
		// Same name table as reinitClass, and the two must be kept in step so every class that can
		// be re-initialized can also be cleaned. Unmatched names are ignored silently here too.
		if (className.equals("DemoShellActivator"))
			DemoShellActivator.staticSuperCleaningRoutine();
		else if (className.equals("a"))
			a.staticSuperCleaningRoutine();
		else if (className.equals("f"))
			f.staticSuperCleaningRoutine();
		else if (className.equals("g"))
			g.staticSuperCleaningRoutine();
		else if (className.equals("h"))
			h.staticSuperCleaningRoutine();
		else if (className.equals("i"))
			i.staticSuperCleaningRoutine();
		else if (className.equals("fido.a"))
			Runner.staticSuperCleaningRoutine();
		else if (className.equals("fido.b"))
			MainCanvas.staticSuperCleaningRoutine();
		else if (className.equals("fido.c"))
			TerrainScene.staticSuperCleaningRoutine();
		else if (className.equals("fido.e"))
			WordDictionary.staticSuperCleaningRoutine();
		else if (className.equals("fido.g"))
			ImageStrip.staticSuperCleaningRoutine();
		else if (className.equals("fido.h"))
			EffectManager.staticSuperCleaningRoutine();
		else if (className.equals("fido.j"))
			LoadingCanvas.staticSuperCleaningRoutine();
		else if (className.equals("fido.k"))
			GameScreen2.staticSuperCleaningRoutine();
		else if (className.equals("fido.l"))
			GameTimer.staticSuperCleaningRoutine();
		else if (className.equals("fido.PMIDlet"))
			PMIDlet.staticSuperCleaningRoutine();

	}
	


}
