/*
 * Contract for turning raw call data into an argument set, registered and looked up by its content
 * type.
 */
package de.obvara.jnicallin.generic.service;

import de.obvara.tools.functor.IArgs;

import java.io.IOException;

public interface IServiceRequestDecoder {

	public IArgs decode(Object[] data) throws IOException;

	public String getContentType();
}
