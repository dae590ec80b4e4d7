/*
 * A declaration element holds a context, a name and a free-form modifier string. hasModifier
 * splits that string into words and compares them with the requested modifier. Every field has a
 * setter.
 */
package de.obvara.tools.functor;

import java.util.Locale;

/**
 * The base of declarations: context, name and modifiers.
 */
public abstract class DeclarationElement implements IDeclarationElement {

	/**
	 * The modifier of declarations whose value can't be changed by the caller's arguments.
	 */
	public static final String MODIFIER_CONSTANT = "constant"; //$NON-NLS-1$

	private Object declarationContext;

	private String name;

	private String modifierString;

	public DeclarationElement(Object declarationContext, String name, String modifiers) {
		this.declarationContext = declarationContext;
		this.name = name;
		this.modifierString = modifiers;
	}

	@Override
	public abstract DeclarationElement copy();

	@Override
	public Object getDeclarationContext() {
		return declarationContext;
	}

	@Override
	public String getModifierString() {
		return modifierString;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean hasModifier(String modifier) {
		if (modifierString == null || modifier == null) {
			return false;
		}
		// Words are split on runs of whitespace and commas, so "final, Constant" matches
		// "constant" because the comparison ignores case under the root locale.
		for (String m : modifierString.split("[\\s,]+")) { //$NON-NLS-1$
			if (m.toLowerCase(Locale.ROOT).equals(modifier.toLowerCase(Locale.ROOT))) {
				return true;
			}
		}
		return false;
	}

	public void setDeclarationContext(Object declarationContext) {
		this.declarationContext = declarationContext;
	}

	public void setModifierString(String modifierString) {
		this.modifierString = modifierString;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + name; //$NON-NLS-1$
	}
}
