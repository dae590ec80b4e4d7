package de.obvara.tools.monitor;

import de.obvara.tools.yalf.api.Level;

/**
 * The trace of one run through monitored code: samples mark the time at named points.
 */
public interface ITrace {

	/**
	 * Records the time since the trace started at point name; logged at level.
	 */
	public void sample(Level level, String name);
}
