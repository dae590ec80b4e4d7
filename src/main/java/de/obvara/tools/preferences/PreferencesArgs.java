package de.obvara.tools.preferences;

import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.BackingStoreException;

/**
 * An argument list view of a preferences node: names are the node's keys, values its strings.
 * Writing puts into the node.
 */
public class PreferencesArgs implements IArgs {

	private final IPreferences preferences;

	public PreferencesArgs(IPreferences preferences) {
		super();
		this.preferences = preferences;
	}

	@Override
	public void add(Object value) {
		put(String.valueOf(size()), value);
	}

	@Override
	public Iterator<IBinding> bindings() {
		List<IBinding> result = new ArrayList<IBinding>();
		for (final String name : names()) {
			result.add(new IBinding() {
				@Override
				public String getName() {
					return name;
				}

				@Override
				public Object getValue() {
					return get(name);
				}

				@Override
				public void setValue(Object value) {
					put(name, value);
				}
			});
		}
		return result.iterator();
	}

	@Override
	public void clear() {
		for (String name : names()) {
			preferences.remove(name);
		}
	}

	@Override
	public IArgs copy() {
		de.obvara.tools.functor.Args copy = de.obvara.tools.functor.Args.create();
		for (String name : names()) {
			copy.put(name, get(name));
		}
		return copy;
	}

	@Override
	public Object get(int index) {
		List<String> names = names();
		return index < 0 || index >= names.size() ? null : get(names.get(index));
	}

	@Override
	public Object get(String name) {
		return preferences.get(name, null);
	}

	public IPreferences getPreferences() {
		return preferences;
	}

	@Override
	public boolean isDefined(String name) {
		return preferences.get(name, null) != null;
	}

	@Override
	public List<String> names() {
		try {
			return new ArrayList<String>(Arrays.asList(preferences.keys()));
		} catch (BackingStoreException e) {
			return new ArrayList<String>();
		}
	}

	@Override
	public Object put(String name, Object value) {
		Object old = get(name);
		preferences.put(name, value == null ? null : String.valueOf(value));
		return old;
	}

	@Override
	public Object remove(String name) {
		Object old = get(name);
		preferences.remove(name);
		return old;
	}

	@Override
	public int size() {
		return names().size();
	}

	@Override
	public Object[] toArray() {
		List<Object> values = new ArrayList<Object>();
		for (String name : names()) {
			values.add(get(name));
		}
		return values.toArray();
	}
}
