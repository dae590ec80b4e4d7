package de.obvara.tools.functor;

/**
 * An ordered block of declarations.
 */
public interface IDeclarationBlock extends IDeclarationElement {

	/**
	 * Elements in declaration order; nested blocks appear as elements and are not flattened.
	 */
	public IDeclarationElement[] getDeclarationElements();

	/**
	 * @return the declaration of the name (searched in nested blocks too) or null
	 */
	public IDeclarationElement lookupDeclaration(String name);

}
