package de.obvara.tools.serialize;

import java.io.IOException;

/**
 * Writes objects to its serialization context.
 */
public interface ISerializer {

	/**
	 * Writes object to the context given at creation; failures surface as IOException.
	 */
	public void serialize(Object object) throws IOException;
}
