/*
 * An ordered list of bindings holds a functor's arguments; each binding carries an optional name
 * and a value. Unnamed values are reached only by position, named ones by position or by a linear
 * name search through find. The public methods that touch the list synchronize on the instance,
 * and find relies on its callers holding that lock. Readers get copies: bindings() iterates a
 * snapshot, and toArray and names build new arrays and lists. The static copy rebuilds the
 * bindings and replaces nested IArgs values with their own copy().
 */
package de.obvara.tools.functor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The standard {@link IArgs}.
 */
public class Args implements IArgs, Serializable {

	/**
	 * A binding of {@link Args}.
	 */
	protected static class Binding implements IBinding, Serializable {

		private static final long serialVersionUID = 1L;

		private final String name;

		private Object value;

		public Binding(String name, Object value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Object getValue() {
			return value;
		}

		@Override
		public void setValue(Object value) {
			this.value = value;
		}

		@Override
		public String toString() {
			// An unnamed binding prints only its value and a named one prints as name=value, so
			// the args list of ("x", 3) and an unnamed 5 prints as [x=3, 5].
			return name == null ? String.valueOf(value) : name + "=" + value; //$NON-NLS-1$
		}
	}

	private static final long serialVersionUID = 1L;

	/**
	 * A copy of the args (nested args copied too); a null argument gives new empty args.
	 */
	public static Args copy(IArgs args) {
		Args result = new Args();
		if (args != null) {
			// Bindings are appended directly, so names, order and any repeated names of the source
			// are kept as they are rather than merged through put.
			for (Iterator<IBinding> it = args.bindings(); it.hasNext();) {
				IBinding b = it.next();
				Object value = b.getValue();
				if (value instanceof IArgs) {
					value = ((IArgs) value).copy();
				}
				result.bindings.add(new Binding(b.getName(), value));
			}
		}
		return result;
	}

	public static Args create() {
		return new Args();
	}

	/**
	 * Args with the given unnamed values.
	 */
	public static Args createIndexed(Object... values) {
		Args result = new Args();
		if (values != null) {
			for (Object value : values) {
				result.add(value);
			}
		}
		return result;
	}

	/**
	 * Args with named bindings from name/value pairs.
	 */
	public static Args createNamed(Object... namesAndValues) {
		Args result = new Args();
		// The loop stops while a name still lacks its value, so ("a", 1, "b") yields only a=1.
		// Names pass through String.valueOf, so a null name becomes the name "null". A repeated
		// name keeps its first position and takes the later value.
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			result.put(String.valueOf(namesAndValues[i]), namesAndValues[i + 1]);
		}
		return result;
	}

	private final List<Binding> bindings = new ArrayList<>();

	public Args() {
		super();
	}

	/**
	 * Args with the values as unnamed bindings.
	 */
	public Args(Object[] values) {
		super();
		if (values != null) {
			for (Object value : values) {
				add(value);
			}
		}
	}

	/**
	 * Args with a named binding per map entry (the key's string form as name).
	 */
	public Args(java.util.Map<?, ?> values) {
		super();
		if (values != null) {
			for (java.util.Map.Entry<?, ?> entry : values.entrySet()) {
				// Keys that print alike, such as 1 and "1", collapse into one binding holding the
				// value met later in the map's iteration order.
				put(String.valueOf(entry.getKey()), entry.getValue());
			}
		}
	}

	@Override
	public synchronized void add(Object value) {
		bindings.add(new Binding(null, value));
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public synchronized Iterator<IBinding> bindings() {
		// The snapshot lets callers iterate without holding the lock while other threads change
		// the list, and the unmodifiable wrapper makes the iterator's remove() throw. The raw cast
		// is needed because an Iterator<Binding> is not an Iterator<IBinding>.
		return (Iterator) Collections.unmodifiableList(new ArrayList<>(bindings)).iterator();
	}

	@Override
	public synchronized void clear() {
		bindings.clear();
	}

	@Override
	public synchronized IArgs copy() {
		return copy(this);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Args)) {
			return false;
		}
		return toString().equals(obj.toString());
	}

	/**
	 * The first binding with that name wins. Unnamed bindings never match, and name must be
	 * non-null.
	 */
	protected Binding find(String name) {
		for (Binding b : bindings) {
			if (name.equals(b.getName())) {
				return b;
			}
		}
		return null;
	}

	@Override
	public synchronized Object get(int index) {
		// An index out of range gives null, the same result as a stored null. Named bindings count
		// toward the index as well.
		if (index < 0 || index >= bindings.size()) {
			return null;
		}
		return bindings.get(index).getValue();
	}

	@Override
	public synchronized Object get(String name) {
		if (name == null) {
			return null;
		}
		Binding b = find(name);
		return b == null ? null : b.getValue();
	}

	@Override
	public Object get(String name, Object defaultValue) {
		Object value = get(name);
		// A binding whose stored value is null also yields the default.
		return value == null ? defaultValue : value;
	}

	@Override
	public int hashCode() {
		return size();
	}

	@Override
	public synchronized boolean isDefined(String name) {
		return name != null && find(name) != null;
	}

	@Override
	public synchronized List<String> names() {
		List<String> names = new ArrayList<>();
		for (Binding b : bindings) {
			if (b.getName() != null) {
				names.add(b.getName());
			}
		}
		return names;
	}

	@Override
	public synchronized Object put(String name, Object value) {
		// A null name appends an unnamed binding and skips the lookup.
		if (name == null) {
			add(value);
			return null;
		}
		Binding b = find(name);
		if (b == null) {
			bindings.add(new Binding(name, value));
			return null;
		}
		// An existing binding keeps its position and only its value changes. Its previous value is
		// returned.
		Object old = b.getValue();
		b.setValue(value);
		return old;
	}

	@Override
	public synchronized Object remove(String name) {
		if (name == null) {
			return null;
		}
		Binding b = find(name);
		if (b == null) {
			return null;
		}
		// Only the first binding with that name is removed. A later duplicate stays in place.
		bindings.remove(b);
		return b.getValue();
	}

	@Override
	public void undefine(String name) {
		remove(name);
	}

	@Override
	public synchronized int size() {
		return bindings.size();
	}

	@Override
	public synchronized Object[] toArray() {
		Object[] result = new Object[bindings.size()];
		for (int i = 0; i < result.length; i++) {
			// Values come out in binding order and the names are dropped.
			result[i] = bindings.get(i).getValue();
		}
		return result;
	}

	@Override
	public synchronized String toString() {
		return bindings.toString();
	}
}
