/*
 * Declares a factory that builds a raw functor from positional arguments, failing with
 * ObjectCreationException.
 */
package de.obvara.tools.functor;

import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates functors.
 */
public interface IFunctorFactory {

	@SuppressWarnings("rawtypes")
	public IFunctor createFunctor(Object... args) throws ObjectCreationException;

}
