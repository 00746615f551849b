/*
 * Stand-in for the handset's media player (JSR-135), not a real audio player: it keeps the
 * player states and makes no sound. It comes ahead of MicroEmulator's jar on the classpath,
 * whose MIDI player finds no audio line on these machines. Only the members the game calls.
 */
package javax.microedition.media;

public interface Player
{
	public static final int UNREALIZED = 100;
	public static final int REALIZED = 200;
	public static final int PREFETCHED = 300;
	public static final int STARTED = 400;

	public void realize() throws MediaException;

	public void prefetch() throws MediaException;

	public void start() throws MediaException;

	public void stop() throws MediaException;

	public long setMediaTime(long now) throws MediaException;

	public void setLoopCount(int count);

	public int getState();
}
