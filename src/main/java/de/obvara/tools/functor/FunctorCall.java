/*
 * A functor call pairs a receiver with the args it is performed with.
 */
package de.obvara.tools.functor;

/**
 * The standard {@link IFunctorCall}.
 */
public class FunctorCall implements IFunctorCall {

	/**
	 * A call with empty arguments.
	 */
	public static FunctorCall noargs(Object receiver) {
		return new FunctorCall(receiver, Args.create());
	}

	private final Object receiver;

	private final IArgs args;

	public FunctorCall(Object receiver, IArgs args) {
		this.receiver = receiver;
		// A null args becomes new empty args, so getArgs never returns null.
		this.args = args == null ? Args.create() : args;
	}

	@Override
	public IArgs getArgs() {
		return args;
	}

	@Override
	public Object getReceiver() {
		return receiver;
	}

	@Override
	public String toString() {
		return "FunctorCall " + args; //$NON-NLS-1$
	}
}
