package de.obvara.tools.converter;

/**
 * Marker target type: the canonical string form of a value, which identifies it and can be
 * parsed back. Asking the {@link ConverterRegistry} for a String falls back to it.
 */
public final class Canonical {

	/**
	 * Not instantiable; only Canonical.class serves, as a lookup key.
	 */
	private Canonical() {
	}
}
