package de.obvara.tools.functor;

/**
 * A function object performed with a call (arguments and owner).
 * 
 * @param <R>
 *            the result type
 */
public interface IFunctor<R> {

	/**
	 * When the call is a FunctorCall, its args are never null.
	 */
	public R perform(IFunctorCall call) throws FunctorException;

}
