/*
 * An abstract base that types a functor's result as Object.
 */
package de.obvara.tools.functor;

/**
 * A base for functors.
 */
public abstract class CommonFunctor implements IFunctor<Object> {

	public CommonFunctor() {
		super();
	}

	@Override
	public abstract Object perform(IFunctorCall call) throws FunctorException;

}
