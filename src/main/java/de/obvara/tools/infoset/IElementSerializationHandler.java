package de.obvara.tools.infoset;

/**
 * Writes the settings of objects it knows into elements.
 */
public interface IElementSerializationHandler {

	/**
	 * Writes the settings of object into element on the object's behalf.
	 */
	public void serialize(Object object, IElement element) throws ElementSerializationException;
}
