package de.obvara.swt.context;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * Holds the display provider of the application. Unless set, the SWT default display is used
 * (the display of the application's UI thread). {@link #setToEmbeddedOrSpawned()} selects, for a
 * program hosted by another (e.g. called through JNI), the platform's embedded provider where the
 * host supports it, else a display running in a thread of its own.
 */
public class DisplayProvider {

	/**
	 * Provides the SWT default display.
	 */
	public static class DefaultDisplayProvider extends CommonDisplayProvider {

		@Override
		public Display getDisplay() {
			return Display.getDefault();
		}
	}

	/**
	 * Provides a display made in, and run by, a thread of its own.
	 */
	public static class SpawnedDisplayProvider extends CommonDisplayProvider {

		private Display display;

		private Thread thread;

		private volatile boolean stopping;

		@Override
		public synchronized Display getDisplay() {
			if (display == null || display.isDisposed()) {
				try {
					// a disposed display (e.g. a finalized module's) is made anew once its thread ended
					while (thread != null && thread.isAlive() && thread != Thread.currentThread()) {
						// Waiting releases the monitor so the old thread's closing setTerminated
						// can run. The thread is not awaited when called from itself, which could
						// never end.
						wait(100);
					}
					display = null;
					// A terminate before this would leave stopping set and end the new loop at
					// once.
					stopping = false;
					setTerminated(false);
					thread = new Thread(this::run, "display"); //$NON-NLS-1$
					// As a daemon thread, the display thread does not keep the JVM running.
					thread.setDaemon(true);
					thread.start();
					// Waiting releases the monitor that run() needs to publish the display. If the
					// thread dies before that (the Display constructor throws), the loop ends and
					// null is returned.
					while (display == null && thread.isAlive()) {
						wait(100);
					}
				} catch (InterruptedException e) {
					// The interrupt flag is restored for the caller, who then gets null.
					Thread.currentThread().interrupt();
					return null;
				}
			}
			return display;
		}

		protected void run() {
			// Made on this thread, so this thread is the display's UI thread and its widgets
			// belong to it.
			Display created = new Display();
			synchronized (this) {
				display = created;
				notifyAll();
			}
			try {
				// stopping is volatile and checked after each dispatch or sleep; terminate() wakes
				// the sleep so this check runs.
				while (!created.isDisposed() && !stopping) {
					if (!created.readAndDispatch()) {
						created.sleep();
					}
				}
			} finally {
				// Disposed here because only the creating thread may dispose an SWT display.
				if (!created.isDisposed()) {
					created.dispose();
				}
				setTerminated(true);
			}
		}

		@Override
		public void terminate() {
			Display current;
			Thread running;
			synchronized (this) {
				current = display;
				running = thread;
				stopping = true;
			}
			// With no live thread, nothing else would set the terminated state, so it is set here.
			// Otherwise run()'s finally block does it.
			if (running == null || !running.isAlive()) {
				super.terminate();
			} else if (current != null && !current.isDisposed()) {
				// wake() ends created.sleep() so the loop sees stopping.
				current.wake();
			}
		}
	}

	private static final ILogger Log = PACKAGE.Log;

	private static IDisplayProvider ACTIVE;

	/**
	 * The embedded provider factory of this platform, or null.
	 */
	protected static IEmbeddedDisplayProviderFactory createEmbeddedFactory() {
		String platform = SWT.getPlatform();
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT); //$NON-NLS-1$ //$NON-NLS-2$
		String name;
		// GTK on Linux maps to the package "linux_gtk"; any other platform uses the SWT name as
		// is, e.g. "win32" gives de.obvara.swt.win32.EmbeddedDisplayProviderFactory.
		if ("gtk".equals(platform) && os.contains("linux")) { //$NON-NLS-1$ //$NON-NLS-2$
			name = "linux_gtk"; //$NON-NLS-1$
		} else {
			name = platform;
		}
		try {
			Class<?> clazz = Class.forName("de.obvara.swt." + name + ".EmbeddedDisplayProviderFactory"); //$NON-NLS-1$ //$NON-NLS-2$
			return (IEmbeddedDisplayProviderFactory) clazz.getConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
			Log.log(Level.DEBUG, "no embedded display provider for " + name + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}

	public static synchronized IDisplayProvider get() {
		// A set(null) before this reverts to the default provider here.
		if (ACTIVE == null) {
			ACTIVE = new DefaultDisplayProvider();
		}
		return ACTIVE;
	}

	/**
	 * Set the provider (null: the SWT default display).
	 */
	public static synchronized void set(IDisplayProvider provider) {
		ACTIVE = provider;
	}

	/**
	 * Use the embedded display provider of the platform if the host supports it, else a display in
	 * a thread of its own.
	 */
	public static void setToEmbeddedOrSpawned() {
		IEmbeddedDisplayProviderFactory factory = createEmbeddedFactory();
		boolean supported = false;
		if (factory != null) {
			try {
				// isSupported may fail while linking native code; any such failure counts as
				// unsupported.
				supported = factory.isSupported();
			} catch (LinkageError | RuntimeException e) {
				Log.log(Level.DEBUG, "embedded display not supported: " + e); //$NON-NLS-1$
			}
		}
		set(supported ? factory.createEmbeddedDisplayProvider() : new SpawnedDisplayProvider());
	}

	private DisplayProvider() {
	}
}
