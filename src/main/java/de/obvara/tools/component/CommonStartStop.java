package de.obvara.tools.component;

import java.util.Set;

/**
 * A lifecycle helper: {@link #start()} and {@link #stop()} run {@link #basicStart()} and
 * {@link #basicStop()} only when the state changes.
 */
public abstract class CommonStartStop implements IStartStop {

	private boolean started;

	protected abstract void basicStart();

	protected abstract void basicStop();

	@Override
	public synchronized boolean isStarted() {
		return started;
	}

	@Override
	public synchronized void start() throws ComponentException {
		if (started) {
			return;
		}
		// started is set only after basicStart returns, so a failing start can be retried.
		basicStart();
		started = true;
	}

	@Override
	public synchronized void stop() throws ComponentException {
		if (!started) {
			return;
		}
		// Cleared before basicStop, so a failing stop still leaves it stopped.
		started = false;
		basicStop();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public boolean stopRequested(Set reasons) {
		return true;
	}
}
