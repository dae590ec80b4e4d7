/*
 * Maps each feature to its implementations in registration order, with every method holding the
 * instance lock. Lookup for an object asks them in that order and returns the first whose supports
 * accepts it.
 */
package de.obvara.tools.feature;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The standard {@link IObjectFeatureRegistry}.
 */
public class ObjectFeatureRegistry implements IObjectFeatureRegistry {

	private final Map<IObjectFeature, List<IObjectFeatureImpl>> impls = new LinkedHashMap<>();

	@Override
	public synchronized IObjectFeatureImpl lookupFeatureImpl(IObjectFeature feature, Object object) {
		List<IObjectFeatureImpl> list = impls.get(feature);
		if (list != null) {
			for (IObjectFeatureImpl impl : list) {
				if (impl.supports(object)) {
					return impl;
				}
			}
		}
		return null;
	}

	@Override
	public synchronized List<IObjectFeatureImpl> lookupFeatureImpls(IObjectFeature feature) {
		List<IObjectFeatureImpl> list = impls.get(feature);
		// Callers get a copy, so they can't change the registry through it.
		return list == null ? new ArrayList<>() : new ArrayList<>(list);
	}

	@Override
	public synchronized void registerFeatureImpl(IObjectFeature feature, IObjectFeatureImpl impl) {
		// A feature without an implementation type accepts any implementation.
		if (feature.getImplType() != null && !feature.getImplType().isInstance(impl)) {
			throw new IllegalArgumentException(impl + " does not implement " + feature.getImplType().getName()); //$NON-NLS-1$
		}
		// Duplicates are not filtered; registering one implementation twice lists it twice.
		impls.computeIfAbsent(feature, f -> new ArrayList<>()).add(impl);
	}

	@Override
	public synchronized void unregisterFeatureImpl(IObjectFeature feature, IObjectFeatureImpl impl) {
		List<IObjectFeatureImpl> list = impls.get(feature);
		if (list != null) {
			// Removes one occurrence; an emptied list stays in the map.
			list.remove(impl);
		}
	}
}
