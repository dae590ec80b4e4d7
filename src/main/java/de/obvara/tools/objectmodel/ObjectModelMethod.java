/*
 * Model method that forwards invoke to ObjectTools.invokeArgs under its Java name and carries
 * modifiers that callers test with hasModifier.
 */
package de.obvara.tools.objectmodel;

import java.util.Arrays;
import java.util.Locale;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.ObjectTools;

/**
 * A method invoked through {@link ObjectTools#invokeArgs(Object, String, IArgs)}, optionally under
 * another Java name.
 */
public class ObjectModelMethod implements IMethod {

	private final String name;

	private final String javaName;

	private final String[] modifiers;

	public ObjectModelMethod(String name, String javaName, String... modifiers) {
		this.name = name;
		// A null javaName means the model name is also the Java method name.
		this.javaName = javaName == null ? name : javaName;
		// The modifiers are copied both here and in getModifiers, so arrays held outside cannot
		// change them; null becomes an empty array.
		this.modifiers = modifiers == null ? new String[0] : modifiers.clone();
	}

	@Override
	public String[] getModifiers() {
		return modifiers.clone();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean hasModifier(String modifier) {
		if (modifier == null) {
			return false;
		}
		for (String m : modifiers) {
			// Both sides are lower-cased in the root locale, so "GUI" matches "gui" regardless of
			// the default locale.
			if (m.toLowerCase(Locale.ROOT).equals(modifier.toLowerCase(Locale.ROOT))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object invoke(Object receiver, IArgs args) throws MethodException {
		return ObjectTools.invokeArgs(receiver, javaName, args);
	}

	@Override
	public String toString() {
		return "Method " + name + Arrays.toString(modifiers); //$NON-NLS-1$
	}
}
