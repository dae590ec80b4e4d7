package de.obvara.tools.attribute;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Attributes for any object: held by the object itself if it is an {@link IAttributeSupport},
 * else in a side table that refers to the object weakly and by identity.
 */
public class AttributeTools {

	private static class Entry {
		final WeakReference<Object> target;

		final AttributeMap attributes = new AttributeMap();

		Entry(Object target) {
			this.target = new WeakReference<>(target);
		}
	}

	/**
	 * Searched linearly and guarded by its own monitor. Entries whose target was collected are
	 * dropped only while a lookup walks past them.
	 */
	private static final List<Entry> SIDE = new ArrayList<>();

	private AttributeTools() {
	}

	private static AttributeMap lookup(Object target, boolean create) {
		synchronized (SIDE) {
			for (Iterator<Entry> it = SIDE.iterator(); it.hasNext();) {
				Entry entry = it.next();
				Object referent = entry.target.get();
				if (referent == null) {
					it.remove();
				} else if (referent == target) {
					return entry.attributes;
				}
			}
			// A read never adds an entry, so reading an unknown object leaves the table unchanged.
			if (!create) {
				return null;
			}
			Entry entry = new Entry(target);
			SIDE.add(entry);
			return entry.attributes;
		}
	}

	/** The attribute <code>key</code> of <code>target</code>, null if none. */
	public static Object getAttribute(Object target, Object key) {
		if (target == null) {
			return null;
		}
		if (target instanceof IAttributeSupport) {
			return ((IAttributeSupport) target).getAttribute(key);
		}
		AttributeMap map = lookup(target, false);
		return map == null ? null : map.getAttribute(key);
	}

	/** Sets the attribute <code>key</code> of <code>target</code>; returns the previous value. */
	public static Object setAttribute(Object target, Object key, Object value) {
		if (target == null) {
			throw new IllegalArgumentException("no target for attribute " + key);
		}
		if (target instanceof IAttributeSupport) {
			return ((IAttributeSupport) target).setAttribute(key, value);
		}
		// The entry refers to the target weakly, so the side table alone does not keep the object
		// alive.
		return lookup(target, true).setAttribute(key, value);
	}
}
