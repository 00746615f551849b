/*
 * Stand-in for the handset's media manager (JSR-135), not a real one: every player it creates is
 * silent and only keeps the JSR-135 states. It comes ahead of MicroEmulator's jar on the
 * classpath, whose MIDI player finds no audio line here and which makes no player for
 * "audio/amr".
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager
{
	private Manager(){
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException{
		if (stream == null)
			throw new IllegalArgumentException("no stream");
		stream.close();
		return new SilentPlayer();
	}

	/**
	 * UNREALIZED -> REALIZED -> PREFETCHED -> STARTED; stop goes back to PREFETCHED.
	 */
	private static final class SilentPlayer implements Player
	{
		private int state = UNREALIZED;

		public void realize(){
			if (state == UNREALIZED)
				state = REALIZED;
		}

		public void prefetch(){
			realize();
			if (state == REALIZED)
				state = PREFETCHED;
		}

		public void start(){
			prefetch();
			// Stays STARTED until stop(), whereas a real player returns to PREFETCHED when its
			// media ends.
			state = STARTED;
		}

		public void stop(){
			if (state == STARTED)
				state = PREFETCHED;
		}

		public long setMediaTime(long now){
			if (state == UNREALIZED)
				throw new IllegalStateException("unrealized");
			return now < 0 ? 0 : now;
		}

		public void setLoopCount(int count){
			if (state == STARTED)
				throw new IllegalStateException("started");
			if (count == 0)
				throw new IllegalArgumentException("loop count 0");
		}

		public int getState(){
			return state;
		}
	}
}
