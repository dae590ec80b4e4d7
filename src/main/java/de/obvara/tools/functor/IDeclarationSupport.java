package de.obvara.tools.functor;

/**
 * An object (factory, functor, service) that declares the arguments it takes.
 */
public interface IDeclarationSupport {

	/**
	 * DeclarationFunctor applies its block to a copy of the call args before performing.
	 */
	public IDeclarationBlock getDeclarationBlock();

}
