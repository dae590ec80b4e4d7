package de.obvara.tools.functor;

/**
 * A declaration (of an argument, an attribute, or a block of declarations) belonging to a
 * declaration context (the object that owns it).
 */
public interface IDeclaration {

	/**
	 * The owner, for example the DeclarationFunctor whose block holds the declaration.
	 */
	public Object getDeclarationContext();

	/**
	 * @return the declared name (a dotted path for arguments); null for a block
	 */
	public String getName();

}
