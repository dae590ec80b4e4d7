package de.obvara.tools.functor;

/**
 * The call of a functor: the arguments and the receiver (the object the call is made on
 * or for, may be null).
 */
public interface IFunctorCall {

	/**
	 * Never null for a FunctorCall; DeclarationFunctor still accepts null from other
	 * implementations.
	 */
	public IArgs getArgs();

	public Object getReceiver();

}
