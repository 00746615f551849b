package calrarel.misc;

/**
 * The key handlers of a canvas, which CalraRel's global key routines hand each key to.
 */
public interface PublicKeys
{
	/**
	 * Receives the key code the canvas was given, passed on unchanged.
	 */
	public void __keyPressed(int keyCode);

	public void __keyRepeated(int keyCode);

	public void __keyReleased(int keyCode);
}
