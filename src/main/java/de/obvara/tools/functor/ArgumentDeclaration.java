package de.obvara.tools.functor;

/**
 * Declares an argument: its name (a dotted path into the args), type and default, given either as
 * a constant value or as a functor computing it from the arguments. With the modifier "constant"
 * the default overrides the caller's value.
 */
public class ArgumentDeclaration extends DeclarationElement {

	/**
	 * Declare (add or replace) a constant argument in the block.
	 */
	@SuppressWarnings("rawtypes")
	public static ArgumentDeclaration declareConstant(IDeclarationBlock block, String name, String modifiers,
			Object value, Class type) throws DeclarationException {
		// Only DeclarationBlock can replace an element, so other blocks are rejected.
		if (!(block instanceof DeclarationBlock)) {
			throw new DeclarationException("can't declare '" + name + "' in " + block); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// MODIFIER_CONSTANT is always appended, making the default override the caller's value.
		String m = modifiers == null || modifiers.trim().isEmpty() ? MODIFIER_CONSTANT
				: modifiers + " " + MODIFIER_CONSTANT; //$NON-NLS-1$
		ArgumentDeclaration declaration = new ArgumentDeclaration(block.getDeclarationContext(), name, m,
				value, type);
		((DeclarationBlock) block).replaceDeclarationElement(declaration);
		return declaration;
	}

	private IFunctor<?> defaultFunctor;

	private Object defaultValue;

	@SuppressWarnings("rawtypes")
	private Class type;

	/**
	 * @param defaultValue
	 *            a constant default or an {@link IFunctor} computing it
	 */
	@SuppressWarnings("rawtypes")
	public ArgumentDeclaration(Object context, String name, String modifiers, Object defaultValue, Class type) {
		super(context, name, modifiers);
		setDefault(defaultValue);
		// A null type means Object.
		this.type = type == null ? Object.class : type;
	}

	@Override
	public ArgumentDeclaration copy() {
		// The functor is shared. A constant args default is copied so the two declarations don't
		// share it.
		return new ArgumentDeclaration(getDeclarationContext(), getName(), getModifierString(),
				defaultFunctor != null ? defaultFunctor : copyValue(defaultValue), type);
	}

	private Object copyValue(Object value) {
		// Only args are copied. Other mutable defaults are shared.
		return value instanceof IArgs ? ((IArgs) value).copy() : value;
	}

	/**
	 * @return the functor computing the default, or null for a constant default
	 */
	public IFunctor<?> getDefaultFunctor() {
		return defaultFunctor;
	}

	/**
	 * @return the constant default or the result of the default functor performed with the args
	 */
	public Object getDefaultValue(IArgs args) throws FunctorException {
		if (defaultFunctor != null) {
			// The functor runs on every call with the current args, and nothing is cached.
			return defaultFunctor.perform(new FunctorCall(getDeclarationContext(), args));
		}
		// The returned args are a copy, so callers can't change the stored default.
		return copyValue(defaultValue);
	}

	@SuppressWarnings("rawtypes")
	public Class getType() {
		return type;
	}

	public boolean isConstant() {
		return hasModifier(MODIFIER_CONSTANT);
	}

	/**
	 * Set the default: a constant value or an {@link IFunctor}.
	 */
	public void setDefault(Object value) {
		// An IFunctor passed here always becomes the computing functor, so a functor can't be
		// stored as a constant default.
		if (value instanceof IFunctor) {
			this.defaultFunctor = (IFunctor<?>) value;
			this.defaultValue = null;
		} else {
			this.defaultFunctor = null;
			this.defaultValue = value;
		}
	}

	public void setDefaultFunctor(IFunctor<?> defaultFunctor) {
		this.defaultFunctor = defaultFunctor;
		this.defaultValue = null;
	}

	public void setDefaultValue(Object defaultValue) {
		setDefault(defaultValue);
	}

	@SuppressWarnings("rawtypes")
	public void setType(Class type) {
		this.type = type;
	}
}
