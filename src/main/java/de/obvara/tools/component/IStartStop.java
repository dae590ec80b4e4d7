package de.obvara.tools.component;

import java.util.Set;

/**
 * A component with a start/stop lifecycle.
 */
public interface IStartStop {

	public boolean isStarted();

	/**
	 * CommonStartStop ignores start when started and stop when stopped.
	 */
	public void start() throws ComponentException;

	public void stop() throws ComponentException;

	/**
	 * Ask if the component agrees to stop; <code>reasons</code> holds what the stop is requested
	 * for (e.g. the ids of the components stopping).
	 * 
	 * @return true if the component may be stopped
	 */
	@SuppressWarnings("rawtypes")
	public boolean stopRequested(Set reasons);

}
