package de.obvara.claptz;

/**
 * Installs the extensions of an extension point into the component that owns the point.
 */
public interface IExtensionPointHandler {

	/**
	 * Install the contributions of <code>extension</code>.
	 */
	public void install(IExtension extension) throws InstrumentRegistryException;

}
