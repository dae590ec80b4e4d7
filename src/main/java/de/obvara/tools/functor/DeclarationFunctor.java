package de.obvara.tools.functor;

/**
 * Wraps a functor with an argument declaration block: the call's args are completed by the
 * declarations (on a copy) before the wrapped functor is performed.
 */
@SuppressWarnings("rawtypes")
public class DeclarationFunctor implements IFunctor, IDeclarationSupport {

	/**
	 * The block's context is this functor.
	 */
	private final DeclarationBlock declarationBlock = new DeclarationBlock(this);

	private IFunctor functor;

	public DeclarationFunctor(IFunctor functor) {
		this.functor = functor;
	}

	@Override
	public IDeclarationBlock getDeclarationBlock() {
		return declarationBlock;
	}

	public IFunctor getFunctor() {
		return functor;
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		// The declarations are applied to a copy, so the caller's args stay unchanged; null args
		// become empty args.
		IArgs args = call.getArgs() == null ? Args.create() : call.getArgs().copy();
		try {
			new ArgumentDeclarator().apply(declarationBlock, args);
		} catch (DeclarationException e) {
			// A declaration failure is wrapped so that perform throws only FunctorException.
			throw new FunctorExecutionException(e);
		}
		return functor.perform(new FunctorCall(call.getReceiver(), args));
	}

	public void setFunctor(IFunctor functor) {
		this.functor = functor;
	}
}
