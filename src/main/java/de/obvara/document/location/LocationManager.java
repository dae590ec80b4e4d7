package de.obvara.document.location;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The history of the locations visited in one context (e.g. a viewer), to go back and forward;
 * {@link #get(Object)} returns the history of a context, made on first use and dropped with the
 * context.
 */
public class LocationManager {

	/**
	 * The most locations kept.
	 */
	public static final int MAX_LOCATIONS = 100;

	/**
	 * Weak keys drop a history together with its context. Keys are compared with equals, so equal
	 * contexts share one history. WeakHashMap is not synchronized, hence the lock in get.
	 */
	private static final Map<Object, LocationManager> MANAGERS = new WeakHashMap<>();

	public static LocationManager get(Object context) {
		synchronized (MANAGERS) {
			return MANAGERS.computeIfAbsent(context, c -> new LocationManager());
		}
	}

	/**
	 * Index of the current location: -1 when empty, else 0 to size - 1.
	 */
	private int current = -1;

	private final List<Location<?>> locations = new ArrayList<>();

	protected LocationManager() {
		super();
	}

	/**
	 * Visit a new location: it becomes the current one and the locations after the former current
	 * one are dropped.
	 */
	public synchronized void add(Location<?> location) {
		// Drops the forward history first. E.g. with 5 locations and current 2, the ones at 3 and
		// 4 go before the add.
		while (locations.size() > current + 1) {
			locations.remove(locations.size() - 1);
		}
		locations.add(location);
		// At most 100 are kept: the 101st add drops the oldest, and current ends at 99.
		if (locations.size() > MAX_LOCATIONS) {
			locations.remove(0);
		}
		current = locations.size() - 1;
	}

	/**
	 * Go back: the location before the current one, or null.
	 */
	public synchronized Location<?> back() {
		if (!hasBack()) {
			return null;
		}
		current--;
		return locations.get(current);
	}

	/**
	 * Forget all locations (e.g. when the document changed and they may be stale).
	 */
	public synchronized void clear() {
		locations.clear();
		current = -1;
	}

	/**
	 * Go forward: the location after the current one, or null.
	 */
	public synchronized Location<?> forward() {
		if (!hasForward()) {
			return null;
		}
		current++;
		return locations.get(current);
	}

	public synchronized Location<?> getCurrent() {
		return current < 0 ? null : locations.get(current);
	}

	public synchronized boolean hasBack() {
		// Nothing lies before index 0, so going back needs current of 1 or more.
		return current > 0;
	}

	public synchronized boolean hasForward() {
		return current + 1 < locations.size();
	}
}
