package de.obvara.tools.objectmodel;

import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.reflect.MethodException;
import de.obvara.tools.reflect.MethodExecutionException;

/**
 * A method of the object model performed by a functor (e.g. a code exit), called with the
 * receiver and the args.
 */
public class FunctorMethod extends ObjectModelMethod {

	private final IFunctor<?> functor;

	public FunctorMethod(String name, IFunctor<?> functor, String... modifiers) {
		// The null Java name is never used for calling, since invoke is overridden to run the
		// functor.
		super(name, null, modifiers);
		this.functor = functor;
	}

	@Override
	public Object invoke(Object receiver, IArgs args) throws MethodException {
		try {
			return functor.perform(new FunctorCall(receiver, args));
		} catch (FunctorException e) {
			// String.valueOf turns a null message into "null" rather than passing null on.
			throw new MethodExecutionException(getName(), String.valueOf(e.getMessage()), e);
		}
	}
}
