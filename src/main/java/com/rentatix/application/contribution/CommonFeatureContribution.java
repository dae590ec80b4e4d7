package com.rentatix.application.contribution;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.feature.IObjectFeature;
import de.obvara.tools.feature.IObjectFeatureImpl;
import de.obvara.tools.feature.IObjectFeatureRegistry;
import de.obvara.tools.feature.ObjectFeatureRegistry;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Contributes implementations of object features (border, fill, layout support ...) for the
 * objects shown by certain processors. The implementations are declared per scope (e.g. per
 * application window, see {@link #getFeatureScope(IObjectFeature, Object, IProcessor)}), once
 * per scope.
 */
public abstract class CommonFeatureContribution {

	/**
	 * Weak keys: a scope's registry goes once nothing else holds the scope.
	 */
	private final Map<Object, IObjectFeatureRegistry> registries = new WeakHashMap<Object, IObjectFeatureRegistry>();

	/**
	 * The registry for a null scope, held here rather than in the map.
	 */
	private IObjectFeatureRegistry globalRegistry;

	protected CommonFeatureContribution() {
		super();
	}

	/**
	 * Registers the feature implementations for the scope.
	 */
	protected abstract void declareFeatures(IObjectFeatureRegistry registry, Object scope);

	/**
	 * The scope the implementations are declared for; the processor by default.
	 */
	protected Object getFeatureScope(IObjectFeature feature, Object object, IProcessor processor) {
		return processor;
	}

	/**
	 * The implementation of the feature for the object shown by the processor, or null.
	 */
	public IObjectFeatureImpl lookupFeatureImpl(IObjectFeature feature, Object object, IProcessor processor) {
		// Unsupported processors get null before any registry is built.
		if (!supportsContext(processor)) {
			return null;
		}
		Object scope = getFeatureScope(feature, object, processor);
		IObjectFeatureRegistry registry;
		// Creation and declaration happen under the lock, so each scope is declared once even with
		// concurrent lookups.
		synchronized (this) {
			registry = scope == null ? globalRegistry : registries.get(scope);
			if (registry == null) {
				registry = new ObjectFeatureRegistry();
				declareFeatures(registry, scope);
				if (scope == null) {
					globalRegistry = registry;
				} else {
					registries.put(scope, registry);
				}
			}
		}
		// The lookup itself runs outside the lock.
		return registry.lookupFeatureImpl(feature, object);
	}

	/**
	 * Whether the contribution serves objects of the processor.
	 */
	protected abstract boolean supportsContext(IProcessor context);
}
