package de.obvara.tools.functor.common;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.DeclarationBlock;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.functor.IDeclarationElement;

/**
 * Static helpers for declaration blocks.
 */
public class DeclarationTools {

	/**
	 * Add copies of the source's declarations to the target (replacing those of the same name).
	 */
	public static void addDeclarations(IDeclarationBlock target, IDeclarationBlock source) {
		// A target that is not a DeclarationBlock is ignored without error.
		if (source == null || !(target instanceof DeclarationBlock)) {
			return;
		}
		for (IDeclarationElement element : source.getDeclarationElements()) {
			((DeclarationBlock) target).replaceDeclarationElement(element.copy());
		}
	}

	/**
	 * The default value of the declaration of the name evaluated with the args: the value at the
	 * name's path if the declaration's default is args (nested names such as "a.b.c" are searched
	 * through the declarations of "a" and "a.b"); null if there is none or it fails.
	 */
	public static Object getDeclarationDefaultValue(IDeclarationBlock block, String name, IArgs args) {
		if (block == null || name == null) {
			return null;
		}
		// Null args are evaluated as empty args.
		IArgs a = args == null ? Args.create() : args;
		try {
			// An exact declaration of the full name is tried first.
			IDeclarationElement element = block.lookupDeclaration(name);
			if (element instanceof ArgumentDeclaration) {
				return ((ArgumentDeclaration) element).getDefaultValue(a);
			}
			// Prefixes are tried from the longest: for "a.b.c", "a.b" then "a". The first
			// declaration found decides, and the rest of the path ("c" or "b.c") is read from its
			// default args.
			int dot = name.lastIndexOf('.');
			// dot > 0 keeps a leading dot from yielding an empty prefix.
			while (dot > 0) {
				element = block.lookupDeclaration(name.substring(0, dot));
				if (element instanceof ArgumentDeclaration) {
					Object value = ((ArgumentDeclaration) element).getDefaultValue(a);
					if (value instanceof IArgs) {
						return ArgTools.getPath((IArgs) value, name.substring(dot + 1));
					}
					// A prefix declaration whose default is not args ends the search; shorter
					// prefixes are not tried.
					return null;
				}
				dot = name.lastIndexOf('.', dot - 1);
			}
		} catch (FunctorException e) {
			// A failing default is reported as null, not thrown.
			return null;
		}
		return null;
	}

	public static boolean getDeclarationDefaultValueAsBoolean(IDeclarationBlock block, String name, IArgs args) {
		// The value is wrapped under "v" to reuse ArgTools' conversion, with false as the
		// fallback; the int variant below uses 0.
		return ArgTools.getBool(Args.createNamed("v", getDeclarationDefaultValue(block, name, args)), "v", false); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static int getDeclarationDefaultValueAsInt(IDeclarationBlock block, String name, IArgs args) {
		return ArgTools.getInt(Args.createNamed("v", getDeclarationDefaultValue(block, name, args)), "v", 0); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getDeclarationDefaultValueAsString(IDeclarationBlock block, String name, IArgs args) {
		Object value = getDeclarationDefaultValue(block, name, args);
		return value == null ? null : String.valueOf(value);
	}

	private DeclarationTools() {
	}
}
