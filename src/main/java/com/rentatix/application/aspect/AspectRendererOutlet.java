package com.rentatix.application.aspect;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the renderer factory for an aspect content: among the registered
 * {@link AspectRendererFactory} instances (the outlet's factories with an
 * {@link AspectRenderer} result, and those registered here) the last registered that supports
 * the content wins, so specific renderers registered after general ones take precedence.
 */
public class AspectRendererOutlet {

	/**
	 * The outlet the viewer uses; set replaces it for all later lookups.
	 */
	private static AspectRendererOutlet ACTIVE = new AspectRendererOutlet();

	public static AspectRendererOutlet get() {
		return ACTIVE;
	}

	public static void set(AspectRendererOutlet outlet) {
		ACTIVE = outlet;
	}

	private final List<AspectRendererFactory> factories = new ArrayList<AspectRendererFactory>();

	public AspectRendererOutlet() {
		super();
	}

	/**
	 * All known renderer factories in registration order.
	 */
	public synchronized List<AspectRendererFactory> getRendererFactories() {
		List<AspectRendererFactory> result = new ArrayList<AspectRendererFactory>();
		// Factories from the global outlet come first, so the ones registered here rank after them
		// and win in lookupRendererFactory.
		for (IFactory factory : Outlet.get().lookupFactories(AspectRenderer.class)) {
			// A factory known to both the global outlet and this one is listed once, at its global
			// position.
			if (factory instanceof AspectRendererFactory && !result.contains(factory)) {
				result.add((AspectRendererFactory) factory);
			}
		}
		for (AspectRendererFactory factory : factories) {
			if (!result.contains(factory)) {
				result.add(factory);
			}
		}
		return result;
	}

	/**
	 * The factory for the content, or a factory of plain text renderers when no registered one
	 * supports it.
	 */
	public AspectRendererFactory lookupRendererFactory(Object content) {
		List<AspectRendererFactory> all = getRendererFactories();
		// Walk backwards so the last registered supporting factory wins; with [general, specific]
		// both supporting, specific is returned.
		for (int i = all.size() - 1; i >= 0; i--) {
			AspectRendererFactory factory = all.get(i);
			if (factory.supports(content)) {
				return factory;
			}
		}
		// The text factory supports everything, so this lookup never returns null.
		return TextAspectRendererFactory.get();
	}

	public synchronized void registerRendererFactory(AspectRendererFactory factory) {
		// Registering again keeps the first position, so it does not raise the factory's
		// precedence.
		if (!factories.contains(factory)) {
			factories.add(factory);
		}
	}

	public synchronized void unregisterRendererFactory(AspectRendererFactory factory) {
		factories.remove(factory);
	}
}
