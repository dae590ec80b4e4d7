package de.obvara.tools.monitor;

/**
 * Measures runs through some code: each run is attached (starting a trace for the current
 * thread) and detached; the monitor keeps count and times.
 */
public interface IMonitor {

	/**
	 * Starts a run on the current thread; {@link Trace#get()} returns its trace.
	 */
	public ITrace attach();

	/**
	 * Ends the current thread's run.
	 */
	public void detach();

	/**
	 * The name the monitor was created with; MonitorTools keys monitors by it.
	 */
	public String getName();

	/**
	 * Forgets the collected figures.
	 */
	public void reset();
}
