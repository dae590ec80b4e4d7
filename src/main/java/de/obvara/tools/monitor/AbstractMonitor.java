/*
 * Collects run figures for a named monitor. attach puts a new Trace on the current thread and
 * raises the active count. detach takes the thread's trace back off and adds its elapsed time to
 * count, total, minimum and maximum. Each attach must be matched by a detach on the same thread.
 * All figures are shared between threads and guarded by this object's lock, and every logCycle-th
 * run writes them to the log.
 */
package de.obvara.tools.monitor;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

/**
 * A monitor counting runs and their durations (total, minimum, maximum). Every "log cycle"
 * runs the figures are logged at the monitor's level (never when the cycle is not positive).
 */
public abstract class AbstractMonitor implements IMonitor {

	private int active;

	private long count;

	private Level level = Level.DEBUG;

	private final ILogger log;

	private int logCycle = 100;

	private long maxMillis;

	/**
	 * Starts at Long.MAX_VALUE so the first run always becomes the minimum; getMinMillis reports 0
	 * until a run is counted.
	 */
	private long minMillis = Long.MAX_VALUE;

	private final String name;

	private long totalMillis;

	protected AbstractMonitor(String name) {
		super();
		this.name = name;
		this.log = LogTools.getLogger("monitor." + name); //$NON-NLS-1$
	}

	@Override
	public ITrace attach() {
		Trace trace = new Trace(name, log);
		Trace.attach(trace);
		synchronized (this) {
			active++;
		}
		return trace;
	}

	@Override
	public void detach() {
		Trace trace = Trace.detach();
		// A detach with no attached trace still counts as a run, lasting 0 ms.
		long elapsed = trace == null ? 0 : trace.getElapsedMillis();
		boolean logNow;
		synchronized (this) {
			// The active count never drops below zero, even when detach calls outnumber attach
			// calls.
			if (active > 0) {
				active--;
			}
			count++;
			totalMillis += elapsed;
			minMillis = Math.min(minMillis, elapsed);
			maxMillis = Math.max(maxMillis, elapsed);
			// With logCycle 100, the figures are logged after runs 100, 200 and so on; zero or a
			// negative cycle never logs.
			logNow = logCycle > 0 && count % logCycle == 0;
		}
		// Logging runs after the lock is released.
		if (logNow) {
			logFigures();
		}
	}

	public synchronized int getActive() {
		return active;
	}

	public synchronized long getCount() {
		return count;
	}

	public synchronized Level getLevel() {
		return level;
	}

	public synchronized int getLogCycle() {
		return logCycle;
	}

	public synchronized long getMaxMillis() {
		return maxMillis;
	}

	public synchronized long getMinMillis() {
		return count == 0 ? 0 : minMillis;
	}

	@Override
	public String getName() {
		return name;
	}

	public synchronized long getTotalMillis() {
		return totalMillis;
	}

	/**
	 * Writes the figures to the log at the monitor's level.
	 */
	public void logFigures() {
		if (log.isLoggable(getLevel())) {
			log.log(getLevel(), "{}", toString()); //$NON-NLS-1$
		}
	}

	@Override
	public synchronized void reset() {
		// The active count is left as it is; only the run figures start over.
		count = 0;
		totalMillis = 0;
		maxMillis = 0;
		minMillis = Long.MAX_VALUE;
	}

	public synchronized void setLevel(Level level) {
		this.level = level;
	}

	public synchronized void setLogCycle(int logCycle) {
		this.logCycle = logCycle;
	}

	@Override
	public synchronized String toString() {
		return "monitor " + name + ": " + count + " runs, " + active + " active, total " + totalMillis + " ms, min " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				+ getMinMillis() + " ms, max " + maxMillis + " ms"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
