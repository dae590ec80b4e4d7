/*
 * Static access point for the shape style registry. get() returns the installed supplier's
 * registry, or, when no supplier is set, a ShapeStyleRegistryImpl created on first use. Passing
 * null to set() returns to the default.
 */
package com.rentatix.instrument.modification;

import java.util.function.Supplier;

public class ShapeStyleRegistry {

	static private Supplier<IShapeStyleRegistry> REGISTRY_SUPPLIER;

	static private IShapeStyleRegistry DEFAULT;

	static public IShapeStyleRegistry get() {
		if (REGISTRY_SUPPLIER != null) {
			return REGISTRY_SUPPLIER.get();
		}
		return getDefault();
	}

	static protected IShapeStyleRegistry getDefault() {
		if (DEFAULT == null) {
			DEFAULT = new ShapeStyleRegistryImpl();
		}
		return DEFAULT;
	}

	static public void set(final Supplier<IShapeStyleRegistry> supplier) {
		ShapeStyleRegistry.REGISTRY_SUPPLIER = supplier;
	}

	
	private ShapeStyleRegistry() {
	}
}
