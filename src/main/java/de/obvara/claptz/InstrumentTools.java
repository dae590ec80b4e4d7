package de.obvara.claptz;

import java.util.List;

/**
 * Helpers to reach the instruments and extensions of a registry.
 */
public class InstrumentTools {

	/**
	 * The extensions to <code>point</code>.
	 */
	static public List<IExtension> getExtensions(InstrumentRegistry registry, String point) {
		return registry.getExtensions(point);
	}

	/**
	 * The extension to <code>point</code> loaded last (it overrides the earlier ones), or null.
	 */
	static public IExtension getLastExtension(InstrumentRegistry registry, String point) {
		List<IExtension> extensions = registry.getExtensions(point);
		// Last in load order, so an instrument loaded or replaced later wins.
		return extensions.isEmpty() ? null : extensions.get(extensions.size() - 1);
	}

	/**
	 * Hand the extensions to <code>point</code> that <code>handler</code> has not installed yet to
	 * it; callers may call this on every query to pick up extensions added later.
	 */
	static public void installExtensions(InstrumentRegistry registry, String point, IExtensionPointHandler handler)
			throws InstrumentRegistryException {
		registry.installExtensions(point, handler);
	}

	/**
	 * The instrument with <code>id</code>, or null.
	 */
	static public IInstrument lookupInstrument(InstrumentRegistry registry, String id) {
		// Scans a copy, so a concurrent load does not disturb it; ids are unique in the registry,
		// so at most one matches.
		for (IInstrument instrument : registry.getInstruments()) {
			if (instrument.getId().equals(id)) {
				return instrument;
			}
		}
		return null;
	}

	private InstrumentTools() {
		super();
	}

}
