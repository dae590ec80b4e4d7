package de.obvara.os.linux_gtk;

import de.obvara.nativec.api.ICallback;
import de.obvara.nativec.api.INativeCallback;
import de.obvara.nativec.api.INativeFunction;
import de.obvara.nativec.api.NativeInterface;
import de.obvara.nativec.type.NativeVoid;
import de.obvara.os.linux_gtk.nativec._GLIBNI;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Java access to the glib main loop of the process (glib-2.0 through {@link _GLIBNI}).
 */
public class GLib {

	/**
	 * A GSourceFunc: called by the main loop with the user data; a result of 0 (or null) removes
	 * the source, any other value keeps it.
	 */
	public abstract static class GSourceFuncAdapter implements ICallback {

		/**
		 * One gpointer user data argument; idleAdd passes null, so the adapter receives null.
		 */
		private static final Class<?>[] PARAMETER_TYPES = { NativeVoid.class };

		protected GSourceFuncAdapter() {
			super();
		}

		@Override
		public Object getCallingConvention() {
			return INativeFunction.CallingConventionCdecl;
		}

		@Override
		public Class<?>[] getParameterTypes() {
			return PARAMETER_TYPES;
		}

		@Override
		public Class<?> getReturnType() {
			// Integer for the gboolean result, a C int.
			return Integer.class;
		}

	}

	/**
	 * Calls the adapter, turns its result into a gboolean and releases the native callback once
	 * the source is removed.
	 */
	private static class SourceCallback implements ICallback {

		private final GSourceFuncAdapter adapter;

		/**
		 * Set by idleAdd right after the native callback is made from this object.
		 */
		private INativeCallback nativeCallback;

		SourceCallback(GSourceFuncAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public Object getCallingConvention() {
			return adapter.getCallingConvention();
		}

		@Override
		public Class<?>[] getParameterTypes() {
			return adapter.getParameterTypes();
		}

		@Override
		public Class<?> getReturnType() {
			return Integer.class;
		}

		@Override
		public Object invoke(Object[] arguments) {
			// Starts at 0, so an exception, null or a non-number result counts as 0 and releases
			// the callback.
			int result = 0;
			try {
				Object value = adapter.invoke(arguments);
				if (value instanceof Number) {
					result = ((Number) value).intValue();
				} else if (value instanceof Boolean) {
					result = ((Boolean) value) ? 1 : 0;
				}
				return result;
			} finally {
				// glib drops a source that returns 0, so its callback needn't stay reachable.
				if (result == 0) {
					Pending.remove(nativeCallback);
				}
			}
		}
	}

	/**
	 * Native callbacks of sources still installed: kept reachable until the main loop drops them.
	 */
	private static final Set<INativeCallback> Pending = Collections.synchronizedSet(Collections
			.newSetFromMap(new IdentityHashMap<>()));

	/**
	 * Created on first use by getGlib.
	 */
	private static _GLIBNI Glib;

	private static synchronized _GLIBNI getGlib() {
		if (Glib == null) {
			Glib = new _GLIBNI();
		}
		return Glib;
	}

	/**
	 * Install <code>callback</code> as idle source of the default main loop (g_idle_add); it
	 * runs on the loop's thread.
	 *
	 * @return the id of the source.
	 */
	public static int idleAdd(GSourceFuncAdapter callback) {
		SourceCallback sourceCallback = new SourceCallback(callback);
		INativeCallback nativeCallback = NativeInterface.get().createCallback(sourceCallback);
		// Set before the source is added, so a removal from invoke finds this callback.
		sourceCallback.nativeCallback = nativeCallback;
		// Added before g_idle_add: the loop may run the source at once on its own thread.
		Pending.add(nativeCallback);
		try {
			// null user data.
			return getGlib().g_idle_add(nativeCallback, null);
		} catch (RuntimeException | Error e) {
			// A source that failed to install never runs, so its callback is released here.
			Pending.remove(nativeCallback);
			throw e;
		}
	}

	/**
	 * True if a main loop iterates the default main context: an idle source added here runs
	 * within <code>millis</code> milliseconds.
	 */
	public static boolean loopIterates(long millis) {
		CountDownLatch ran = new CountDownLatch(1);
		try {
			idleAdd(new GSourceFuncAdapter() {
				@Override
				public Object invoke(Object[] args) {
					ran.countDown();
					// 0 removes the source after its one run.
					return 0;
				}
			});
			// false on timeout; the source then stays installed, and its callback kept, until a
			// loop runs it.
			return ran.await(millis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		} catch (RuntimeException | LinkageError e) {
			// No native interface or no glib: no loop.
			return false;
		}
	}

	/**
	 * True if glib is loaded and its threads are initialized; false where glib can't be used.
	 */
	public static boolean threadSupported() {
		try {
			// A gboolean: any nonzero value means true.
			return getGlib().g_thread_supported() != 0;
		} catch (RuntimeException | LinkageError e) {
			return false;
		}
	}

	private GLib() {
	}

}
