package de.obvara.tools.functor;

/**
 * A function object performed with plain positional arguments.
 * 
 * @param <R>
 *            the result type
 */
public interface IBaseFunctor<R> {

	/**
	 * Arguments are passed by position only, unlike IFunctor, which receives named IArgs.
	 */
	public R perform(Object... args) throws FunctorException;

}
