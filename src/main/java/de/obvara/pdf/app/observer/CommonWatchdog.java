package de.obvara.pdf.app.observer;

import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.ICOSObjectListener;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Common base of the watchdogs: while started, one listener is attached to every COS object of
 * the watched structure ({@link #collect}); a change re-attaches to the (possibly changed)
 * structure and is dispatched to {@link #changed(COSObject, Object, Object, Object)}.
 */
public abstract class CommonWatchdog {

	private final List<COSObject> watched = new ArrayList<>();

	private boolean started;

	private final ICOSObjectListener listener = new ICOSObjectListener() {
		@Override
		public void changed(COSObject object, Object slot, Object oldValue, Object newValue) {
			// Events that arrive after stop are ignored.
			if (!started) {
				return;
			}
			// Reattaching before dispatch means objects added by the change are already watched
			// when the handler runs.
			reattach();
			CommonWatchdog.this.changed(object, slot, oldValue, newValue);
		}
	};

	private synchronized void attach() {
		Map<Object, Object> seen = new IdentityHashMap<>();
		List<COSObject> objects = new ArrayList<>();
		collect(objects);
		for (COSObject object : objects) {
			// The identity map attaches only once to an object collect lists twice; null and
			// absent objects are never watched.
			if (object != null && !object.isNull() && seen.put(object, Boolean.TRUE) == null) {
				object.addObjectListener(listener);
				watched.add(object);
			}
		}
	}

	/**
	 * A watched object changed.
	 */
	protected abstract void changed(COSObject object, Object slot, Object oldValue, Object newValue);

	/**
	 * Add the objects to watch to <code>objects</code>.
	 */
	protected abstract void collect(List<COSObject> objects);

	private synchronized void detach() {
		for (COSObject object : watched) {
			object.removeObjectListener(listener);
		}
		watched.clear();
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Attach to the current structure again.
	 */
	protected void reattach() {
		detach();
		attach();
	}

	public synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		attach();
	}

	/**
	 * Safe to call when not started; there is nothing to detach then.
	 */
	public synchronized void stop() {
		started = false;
		detach();
	}
}
