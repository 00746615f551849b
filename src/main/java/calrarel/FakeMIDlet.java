package calrarel;

import javax.microedition.midlet.MIDlet;

/**
 * Base of the program's MIDlet. It is the host's MIDlet, so the host starts the subclass directly
 * and getAppProperty, platformRequest and notifyDestroyed are the host's own.
 */
public abstract class FakeMIDlet extends MIDlet
{
}
