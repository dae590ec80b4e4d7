package de.obvara.tools.infoset;

/**
 * An object that writes its settings into an element (the counterpart of
 * {@link IElementConfigurable}).
 */
public interface IElementSerializable {

	/**
	 * Writes the settings into element so that configure can read them back.
	 */
	public void serialize(IElement element) throws ElementSerializationException;
}
