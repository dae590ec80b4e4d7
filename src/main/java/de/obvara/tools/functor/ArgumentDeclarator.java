package de.obvara.tools.functor;

/**
 * Applies the {@link ArgumentDeclaration}s of a block to args: a constant declaration sets its
 * value, any other sets its default where the args do not define the name yet. Nested blocks are
 * applied in order.
 */
public class ArgumentDeclarator {

	private final boolean applyConstants;

	private final boolean applyDefaults;

	public ArgumentDeclarator() {
		this(true, true);
	}

	/**
	 * @param applyConstants
	 *            set the values of constant declarations (overriding the caller's)
	 * @param applyDefaults
	 *            set the defaults of the other declarations where the args lack a value
	 */
	public ArgumentDeclarator(boolean applyConstants, boolean applyDefaults) {
		this.applyConstants = applyConstants;
		this.applyDefaults = applyDefaults;
	}

	/**
	 * Apply the declarations to the args.
	 * 
	 * @return the args
	 */
	public IArgs apply(IDeclarationBlock block, IArgs args) throws DeclarationException {
		// A null block leaves the args untouched and returns them as they are.
		if (block == null) {
			return args;
		}
		for (IDeclarationElement element : block.getDeclarationElements()) {
			if (element instanceof ArgumentDeclaration) {
				apply((ArgumentDeclaration) element, args);
			} else if (element instanceof IDeclarationBlock) {
				apply((IDeclarationBlock) element, args);
			}
		}
		return args;
	}

	protected void apply(ArgumentDeclaration declaration, IArgs args) throws DeclarationException {
		String name = declaration.getName();
		// A declaration without a name has no path to write, so it is skipped.
		if (name == null || name.isEmpty()) {
			return;
		}
		boolean constant = declaration.isConstant();
		Object existing = ArgTools.getPath(args, name);
		// A constant is skipped only when constants are off. A default is also skipped when the
		// name already holds a value other than nested args, because nested args can still receive
		// missing nested defaults.
		if (constant ? !applyConstants
				: (!applyDefaults || (ArgTools.isDefined(args, name) && !(existing instanceof IArgs)))) {
			return;
		}
		Object value;
		try {
			value = declaration.getDefaultValue(args);
		} catch (FunctorException e) {
			throw new DeclarationException("argument '" + name + "' default failed: " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Constants overwrite nested values deeply; defaults only fill nested names that are
		// absent.
		if (value instanceof IArgs && existing instanceof IArgs) {
			// merge nested defaults into the caller's nested args
			if (constant) {
				ArgTools.putAllDeep((IArgs) existing, (IArgs) value);
			} else {
				ArgTools.putAllIfAbsentDeep((IArgs) existing, (IArgs) value);
			}
			return;
		}
		// A default never replaces the caller's nested args with a value that is not args.
		if (constant || !(existing instanceof IArgs)) {
			ArgTools.putPath(args, name, value);
		}
	}
}
