/*
 * Keeps a terminated flag guarded by the object's monitor, so waitTerminate blocks until a
 * setTerminated call notifies the waiting threads.
 */
package de.obvara.swt.context;

/**
 * The base of the display providers: keeps the terminated state.
 */
public abstract class CommonDisplayProvider implements IDisplayProvider {

	private boolean terminated;

	protected CommonDisplayProvider() {
		super();
	}

	@Override
	public synchronized boolean isTerminated() {
		return terminated;
	}

	protected synchronized void setTerminated(boolean terminated) {
		this.terminated = terminated;
		// Wakes waitTerminate callers, whose loop checks the flag again; after
		// setTerminated(false) they go back to waiting.
		notifyAll();
	}

	@Override
	public void terminate() {
		setTerminated(true);
	}

	@Override
	public synchronized void waitTerminate() throws InterruptedException {
		while (!terminated) {
			wait();
		}
	}
}
