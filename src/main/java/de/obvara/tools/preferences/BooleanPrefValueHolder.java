package de.obvara.tools.preferences;

import de.obvara.tools.valueholder.IValueHolder;

import java.util.prefs.BackingStoreException;

/**
 * Holds a boolean preference value: reading gets it from the node (with a default), writing puts
 * it and, when asked to, flushes the node at once.
 */
public class BooleanPrefValueHolder implements IValueHolder<Boolean> {

	private final boolean defaultValue;

	private final boolean flush;

	private final String key;

	private final IPreferences preferences;

	public BooleanPrefValueHolder(IPreferences preferences, String key, boolean defaultValue, boolean flush) {
		super();
		this.preferences = preferences;
		this.key = key;
		this.defaultValue = defaultValue;
		this.flush = flush;
	}

	@Override
	public Boolean get() {
		return Boolean.valueOf(preferences.getBoolean(key, defaultValue));
	}

	@Override
	public Boolean set(Boolean value) {
		// The old value is read before the put and is the default when nothing was stored.
		Boolean old = get();
		// Setting null writes the default explicitly rather than removing the key.
		preferences.put(key, value == null ? defaultValue : value.booleanValue());
		if (flush) {
			try {
				preferences.flush();
			} catch (BackingStoreException e) {
				// kept in memory; stored with the next flush
			}
		}
		return old;
	}
}
