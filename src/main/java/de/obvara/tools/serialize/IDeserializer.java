package de.obvara.tools.serialize;

import java.io.IOException;

/**
 * Reads an object from its serialization context.
 */
public interface IDeserializer {

	/**
	 * Returns the object read from the context given at creation.
	 */
	public Object deserialize() throws IOException;
}
