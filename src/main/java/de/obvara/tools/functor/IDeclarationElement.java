package de.obvara.tools.functor;

/**
 * A declaration that can be part of an {@link IDeclarationBlock}.
 */
public interface IDeclarationElement extends IDeclaration {

	/**
	 * DeclarationTools adds copies when declarations are merged into another block.
	 */
	public IDeclarationElement copy();

	/**
	 * @return the modifiers, separated by blanks or commas (e.g. "constant"), or null
	 */
	public String getModifierString();

	public boolean hasModifier(String modifier);

}
