package de.obvara.tools.preferences;

import java.util.prefs.BackingStoreException;

/**
 * A node of hierarchical preferences: string values by key, typed accessors and child nodes. A
 * node restricted to a scope ({@link #restrict(String)}, e.g. "DEFAULT") writes that scope's
 * layer; the unrestricted node falls back to the layers for keys it does not hold itself.
 */
public interface IPreferences {

	public String absolutePath();

	public IPreferences[] children() throws BackingStoreException;

	public String[] childrenNames() throws BackingStoreException;

	/**
	 * Removes the values of this node (of its scope when restricted).
	 */
	public void clear() throws BackingStoreException;

	public void flush() throws BackingStoreException;

	public String get(String key);

	public String get(String key, String defaultValue);

	public boolean getBoolean(String key);

	/**
	 * In PreferencesAdapter only "true" or "false", ignoring case, count; any other value gives
	 * the default.
	 */
	public boolean getBoolean(String key, boolean defaultValue);

	public double getDouble(String key);

	/**
	 * In PreferencesAdapter the text is trimmed, and unparsable text gives the default instead of
	 * an exception.
	 */
	public double getDouble(String key, double defaultValue);

	public float getFloat(String key);

	public float getFloat(String key, float defaultValue);

	public int getInt(String key);

	public int getInt(String key, int defaultValue);

	public long getLong(String key, long defaultValue);

	/**
	 * The keys with a value in this node (including the values of the fallback layers).
	 */
	public String[] keys() throws BackingStoreException;

	public String name();

	/**
	 * The child node name (a path with "/" walks down), created when missing.
	 */
	public IPreferences node(String name);

	public boolean nodeExists(String name) throws BackingStoreException;

	public IPreferences parent();

	public void put(String key, boolean value);

	public void put(String key, double value);

	public void put(String key, float value);

	public void put(String key, int value);

	public void put(String key, long value);

	/**
	 * Sets key; a null value removes it.
	 */
	public void put(String key, String value);

	public void putBoolean(String key, boolean value);

	public void remove(String key);

	/**
	 * PreferencesAdapter also drops the in-memory layers of every scope of the node.
	 */
	public void removeNode() throws BackingStoreException;

	/**
	 * This node seen through the layer scope.
	 */
	public IPreferences restrict(String scope);

	public void sync() throws BackingStoreException;
}
