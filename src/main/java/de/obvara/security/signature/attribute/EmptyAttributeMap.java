package de.obvara.security.signature.attribute;

import java.util.Collections;
import java.util.Set;

/**
 * A empty attribute map to avoid checking for null values everywhere. It can act as a Singleton, no
 * synchronisation is required
 * 
 */
public final class EmptyAttributeMap implements IAttributeMap {

	/**
	 * Holds no state, so one shared instance serves all callers. The private constructor prevents
	 * other instances.
	 */
	public static final EmptyAttributeMap INSTANCE = new EmptyAttributeMap();

	private EmptyAttributeMap() {
		// to disallow instantiation
	}

	@Override
	public boolean contains(String oid) {
		return false;
	}

	@Override
	public IAttribute get(String oid) {
		return null;
	}

	@Override
	public Set<String> getOIDs() {
		// The empty set is immutable, so callers cannot add OIDs through it.
		return Collections.emptySet();
	}
}
