/*
 * Passes the name DemoShellActivator to CalraRel.classLoaded on class initialisation and from
 * staticClinitSuperClone; staticSuperCleaningRoutine does nothing.
 */
package unnamed;

import calrarel.CalraRel;

public final class DemoShellActivator
{
	static
	{
		CalraRel.classLoaded("DemoShellActivator");
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("DemoShellActivator");
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
