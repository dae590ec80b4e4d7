package de.obvara.tools.enumeration;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The items of one enumeration class, with lookup by id and a default item.
 */
public class EnumMeta<E extends EnumItem> {

	/**
	 * One instance per item class; entries are never removed.
	 */
	private static final Map<Class<?>, EnumMeta<?>> METAS = new ConcurrentHashMap<>();

	private final Class<?> itemClass;

	private final List<E> items = new ArrayList<>();

	private E defaultItem;

	@SuppressWarnings("unchecked")
	static <E extends EnumItem> EnumMeta<E> forClass(Class<E> clazz) {
		// computeIfAbsent keeps a single instance even when classes are first used concurrently.
		return (EnumMeta<E>) METAS.computeIfAbsent(clazz, c -> new EnumMeta<E>(c));
	}

	protected EnumMeta(Class<?> itemClass) {
		this.itemClass = itemClass;
	}

	synchronized void add(E item) {
		items.add(item);
		// The back link lets the item answer isDefault and setDefault.
		item.setMeta(this);
	}

	/** The default item: the one marked as default, else the first. */
	public synchronized E getDefault() {
		if (defaultItem != null) {
			return defaultItem;
		}
		// An empty enumeration gives null.
		return items.isEmpty() ? null : items.get(0);
	}

	/** The item with <code>id</code>, null if none. */
	public synchronized E getItem(String id) {
		if (id == null) {
			return null;
		}
		// An exact match wins. The case-insensitive pass runs only when none is found, so "Left"
		// finds "left".
		for (E item : items) {
			if (id.equals(item.getId())) {
				return item;
			}
		}
		for (E item : items) {
			if (id.equalsIgnoreCase(item.getId())) {
				return item;
			}
		}
		return null;
	}

	/** The item with <code>id</code>, the default if none. */
	public E getItemOrDefault(String id) {
		E item = getItem(id);
		return item == null ? getDefault() : item;
	}

	/** The items in declaration order, in an array of the item class. */
	@SuppressWarnings("unchecked")
	public synchronized E[] getItems() {
		// The array is typed as the item class so callers can use it as E[]. If any item is not an
		// instance, EnumItem[] is used, which avoids an ArrayStoreException.
		Class<?> type = itemClass == null ? EnumItem.class : itemClass;
		for (E item : items) {
			if (!type.isInstance(item)) {
				type = EnumItem.class;
			}
		}
		return items.toArray((E[]) Array.newInstance(type, items.size()));
	}

	/** The class of the items. */
	public Class<?> getItemClass() {
		return itemClass;
	}

	/** The items as a list in declaration order. */
	public synchronized List<E> getItemList() {
		// This is a snapshot; later additions do not show in it.
		return Collections.unmodifiableList(new ArrayList<>(items));
	}

	/** The item of the highest weight. */
	public synchronized E getMax() {
		E max = null;
		for (E item : items) {
			// The comparison is strict, so on equal weights the earlier item is kept.
			if (max == null || item.compareTo(max) > 0) {
				max = item;
			}
		}
		return max;
	}

	/** The item of the lowest weight. */
	public synchronized E getMin() {
		E min = null;
		for (E item : items) {
			if (min == null || item.compareTo(min) < 0) {
				min = item;
			}
		}
		return min;
	}

	synchronized void setDefaultItem(EnumItem item) {
		// An item not in this enumeration is ignored.
		if (items.contains(item)) {
			@SuppressWarnings("unchecked")
			E e = (E) item;
			defaultItem = e;
		}
	}

	public synchronized int size() {
		return items.size();
	}

	@Override
	public String toString() {
		return "EnumMeta " + (itemClass == null ? "" : itemClass.getName()) + " " + items;
	}
}
