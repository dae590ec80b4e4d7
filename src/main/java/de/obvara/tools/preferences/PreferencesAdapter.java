/*
 * Wraps a java.util.prefs node and adds in-memory scope layers, shared by every adapter over the
 * same node through static weak maps keyed by that node. A scoped adapter reads and writes only
 * its own layer. An unscoped one reads the stored value first, then the layers in the order they
 * were created, and writes only to the store. Only unscoped writes that change a stored value
 * notify listeners, through one dispatcher per node. Typed getters parse the string form and fall
 * back to the default on missing or malformed text.
 */
package de.obvara.tools.preferences;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * {@link IPreferences} over a java.util.prefs node. An adapter with a scope reads and writes the
 * layer of that scope, held in memory (defaults are set up again on every start); the adapter
 * without scope reads the stored value first, then the layers. Changes of stored values are sent
 * as {@link PreferencesChangeEvent}s to the listeners of the node.
 */
public class PreferencesAdapter implements IPreferences, INotificationSupport {

	/**
	 * One dispatcher per backing node, so listeners added through any adapter of that node hear
	 * changes made by every unscoped adapter; the weak keys let an entry go once the node is no
	 * longer referenced.
	 */
	private static final Map<Preferences, EventDispatcher> dispatchers = new WeakHashMap<Preferences, EventDispatcher>();

	/**
	 * Maps node to scope name to key and value; the inner maps keep creation order, and that order
	 * decides which layer wins on an unscoped read.
	 */
	private static final Map<Preferences, Map<String, Map<String, String>>> layers = new WeakHashMap<Preferences, Map<String, Map<String, String>>>();

	private final Preferences impl;

	private final String scope;

	public PreferencesAdapter(String scope, Preferences impl) {
		super();
		// Every operation delegates to the node, so a missing node is refused at once; a null
		// scope makes the adapter unscoped.
		if (impl == null) {
			throw new IllegalArgumentException("no preferences node"); //$NON-NLS-1$
		}
		this.scope = scope;
		this.impl = impl;
	}

	@Override
	public String absolutePath() {
		return impl.absolutePath();
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? super T> type, INotificationListener<T> listener) {
		getDispatcher(true).addNotificationListener(type, listener);
	}

	@Override
	public IPreferences[] children() throws BackingStoreException {
		String[] names = childrenNames();
		IPreferences[] result = new IPreferences[names.length];
		for (int i = 0; i < names.length; i++) {
			result[i] = node(names[i]);
		}
		return result;
	}

	@Override
	public String[] childrenNames() throws BackingStoreException {
		return impl.childrenNames();
	}

	@Override
	public void clear() throws BackingStoreException {
		// A scoped clear empties only this scope's layer, sends no event and leaves the store
		// alone.
		if (scope != null) {
			synchronized (layers) {
				getLayer(scope, true).clear();
			}
			return;
		}
		// An unscoped clear removes stored keys one at a time so that each removal sends its own
		// event; layer values stay and remain visible through get.
		for (String key : impl.keys()) {
			remove(key);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Equal only when wrapping the same node instance under the same scope; hashCode uses the
		// node alone, which stays consistent with this.
		return obj instanceof PreferencesAdapter && ((PreferencesAdapter) obj).impl == impl
				&& (scope == null ? ((PreferencesAdapter) obj).scope == null : scope.equals(((PreferencesAdapter) obj).scope));
	}

	@Override
	public void flush() throws BackingStoreException {
		impl.flush();
	}

	@Override
	public String get(String key) {
		return get(key, null);
	}

	@Override
	public String get(String key, String defaultValue) {
		if (scope != null) {
			// A scoped read never looks at the store or at any other layer.
			String value = getLayer(scope, false).get(key);
			return value == null ? defaultValue : value;
		}
		String value = impl.get(key, null);
		if (value != null) {
			return value;
		}
		// Fallback order is the stored value, then each layer in creation order; if a DEFAULT
		// layer was created before another layer and both hold the key, DEFAULT's value wins.
		synchronized (layers) {
			Map<String, Map<String, String>> nodeLayers = layers.get(impl);
			if (nodeLayers != null) {
				for (Map<String, String> layer : nodeLayers.values()) {
					value = layer.get(key);
					if (value != null) {
						return value;
					}
				}
			}
		}
		return defaultValue;
	}

	@Override
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		String value = get(key, null);
		// Only "true" or "false", in any case, count; other text such as "yes" or "1" yields the
		// default.
		if ("true".equalsIgnoreCase(value)) { //$NON-NLS-1$
			return true;
		}
		if ("false".equalsIgnoreCase(value)) { //$NON-NLS-1$
			return false;
		}
		return defaultValue;
	}

	protected EventDispatcher getDispatcher(boolean create) {
		synchronized (dispatchers) {
			EventDispatcher dispatcher = dispatchers.get(impl);
			// Remove and trigger pass create=false, so dropping a listener never creates a
			// dispatcher and no event is built while nobody listens.
			if (dispatcher == null && create) {
				dispatcher = new EventDispatcher(this);
				dispatchers.put(impl, dispatcher);
			}
			return dispatcher;
		}
	}

	@Override
	public double getDouble(String key) {
		return getDouble(key, 0d);
	}

	@Override
	public double getDouble(String key, double defaultValue) {
		String value = get(key, null);
		if (value == null) {
			return defaultValue;
		}
		// Whitespace is trimmed before parsing, and malformed text yields the default instead of
		// an exception; the int, float and long getters work the same way.
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	public float getFloat(String key) {
		return getFloat(key, 0f);
	}

	@Override
	public float getFloat(String key, float defaultValue) {
		String value = get(key, null);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public Preferences getImpl() {
		return impl;
	}

	@Override
	public int getInt(String key) {
		return getInt(key, 0);
	}

	@Override
	public int getInt(String key, int defaultValue) {
		String value = get(key, null);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	protected Map<String, String> getLayer(String name, boolean create) {
		synchronized (layers) {
			Map<String, Map<String, String>> nodeLayers = layers.get(impl);
			if (nodeLayers == null) {
				if (!create) {
					// Without create, a missing node entry or layer yields a fresh empty map that
					// is not registered, so reads never grow the registry; writers must pass
					// create=true or their changes are lost.
					return new LinkedHashMap<String, String>();
				}
				nodeLayers = new LinkedHashMap<String, Map<String, String>>();
				layers.put(impl, nodeLayers);
			}
			Map<String, String> layer = nodeLayers.get(name);
			if (layer == null) {
				if (!create) {
					return new LinkedHashMap<String, String>();
				}
				layer = new LinkedHashMap<String, String>();
				nodeLayers.put(name, layer);
			}
			return layer;
		}
	}

	@Override
	public long getLong(String key, long defaultValue) {
		String value = get(key, null);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public String getScope() {
		return scope;
	}

	@Override
	public int hashCode() {
		return impl.hashCode();
	}

	@Override
	public String[] keys() throws BackingStoreException {
		Set<String> keys = new LinkedHashSet<String>();
		// A scoped adapter lists only the keys of its own layer.
		if (scope != null) {
			synchronized (layers) {
				keys.addAll(getLayer(scope, false).keySet());
			}
			return keys.toArray(new String[keys.size()]);
		}
		// Stored keys come first, then the layer keys not already present; the set drops
		// duplicates.
		keys.addAll(Arrays.asList(impl.keys()));
		synchronized (layers) {
			Map<String, Map<String, String>> nodeLayers = layers.get(impl);
			if (nodeLayers != null) {
				for (Map<String, String> layer : nodeLayers.values()) {
					keys.addAll(layer.keySet());
				}
			}
		}
		return keys.toArray(new String[keys.size()]);
	}

	@Override
	public String name() {
		return impl.name();
	}

	@Override
	public IPreferences node(String name) {
		// The child keeps this adapter's scope, and its name passes through nodePath first.
		return new PreferencesAdapter(scope, impl.node(nodePath(name)));
	}

	/**
	 * java.util.prefs refuses node names over {@link Preferences#MAX_NAME_LENGTH} characters (long
	 * factory ids); such a name is stored shortened, with the hash of the full name appended.
	 */
	protected static String nodePath(String path) {
		// The limit -1 keeps empty segments, so leading, trailing or doubled slashes survive the
		// join unchanged.
		String[] names = path.split("/", -1); //$NON-NLS-1$
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			if (name.length() > Preferences.MAX_NAME_LENGTH) {
				// A name that is too long becomes exactly MAX_NAME_LENGTH characters: its first
				// MAX_NAME_LENGTH-9 characters, a tilde and eight hex digits of the full name's
				// hash, so with the library limit of 80 that is 71+1+8.
				names[i] = name.substring(0, Preferences.MAX_NAME_LENGTH - 9) + "~" //$NON-NLS-1$
						+ String.format("%08x", name.hashCode()); //$NON-NLS-1$
			}
		}
		return String.join("/", names); //$NON-NLS-1$
	}

	@Override
	public boolean nodeExists(String name) throws BackingStoreException {
		return impl.nodeExists(nodePath(name));
	}

	@Override
	public IPreferences parent() {
		Preferences parent = impl.parent();
		// The root node has no parent, so null is returned for it.
		return parent == null ? null : new PreferencesAdapter(scope, parent);
	}

	@Override
	public void put(String key, boolean value) {
		put(key, String.valueOf(value));
	}

	@Override
	public void put(String key, double value) {
		put(key, String.valueOf(value));
	}

	@Override
	public void put(String key, float value) {
		put(key, String.valueOf(value));
	}

	@Override
	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}

	@Override
	public void put(String key, long value) {
		put(key, String.valueOf(value));
	}

	@Override
	public void put(String key, String value) {
		// A null value removes the key in either mode.
		if (value == null) {
			remove(key);
			return;
		}
		// Scoped writes stay in memory only; they send no event and flush does not store them.
		if (scope != null) {
			synchronized (layers) {
				getLayer(scope, true).put(key, value);
			}
			return;
		}
		// The old value comes from the store alone, so a write equal to it sends nothing; if the
		// store holds a=1, put(a,"1") is silent and put(a,"2") reports 1 to 2.
		String old = impl.get(key, null);
		impl.put(key, value);
		if (!value.equals(old)) {
			trigger(key, old, value);
		}
	}

	@Override
	public void putBoolean(String key, boolean value) {
		put(key, String.valueOf(value));
	}

	@Override
	public void remove(String key) {
		if (scope != null) {
			synchronized (layers) {
				getLayer(scope, true).remove(key);
			}
			return;
		}
		String old = impl.get(key, null);
		impl.remove(key);
		// Only a key that was stored notifies; a key held only in a layer stays visible through
		// get after this call.
		if (old != null) {
			trigger(key, old, null);
		}
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? super T> type,
			INotificationListener<T> listener) {
		EventDispatcher dispatcher = getDispatcher(false);
		if (dispatcher != null) {
			dispatcher.removeNotificationListener(type, listener);
		}
	}

	@Override
	public void removeNode() throws BackingStoreException {
		synchronized (layers) {
			// The layers are dropped first, so they are gone even if removing the stored node then
			// fails.
			layers.remove(impl);
		}
		impl.removeNode();
	}

	@Override
	public IPreferences restrict(String restriction) {
		// The restricted view wraps the same node, so it shares layers and dispatcher with this
		// adapter; a null restriction gives the unscoped view.
		return new PreferencesAdapter(restriction, impl);
	}

	@Override
	public void sync() throws BackingStoreException {
		impl.sync();
	}

	@Override
	public String toString() {
		return (scope == null ? "" : scope + ":") + impl.absolutePath(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected void trigger(String key, String oldValue, String newValue) {
		EventDispatcher dispatcher = getDispatcher(false);
		if (dispatcher != null) {
			// The event carries this adapter as its source, with null as the new value for a
			// removal.
			dispatcher.triggerEvent(new PreferencesChangeEvent(this, key, oldValue, newValue));
		}
	}
}
