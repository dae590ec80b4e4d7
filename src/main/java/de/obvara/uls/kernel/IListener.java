package de.obvara.uls.kernel;

import de.obvara.tools.component.IStartStop;

/**
 * A generic interface for objects acting as uls event producers.
 */
public interface IListener extends IStartStop {

	/**
	 * The handler that receives events produced by this listener.
	 */
	void setHandler(IHandler handler);
}
