package com.rentatix.security.common;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.component.ComponentException;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * A processor that can be performed as a functor: performing runs it and answers its result, a
 * failure is thrown as {@link FunctorExecutionException}, a cancel as
 * {@link FunctorCancelledException}.
 */
public abstract class CommonSecurityProcessor extends CommonProcessor implements IFunctor<Object> {

	protected CommonSecurityProcessor(IFactory factory) {
		super(factory);
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		try {
			start();
		} catch (ComponentException e) {
			// The cause is unwrapped so the functor reports the underlying failure. A
			// ComponentException with no cause is passed on itself.
			throw new FunctorExecutionException(e.getCause() == null ? e : e.getCause());
		}
		// Cancel is tested before failure, so a run that is both cancelled and failed reports the
		// cancel.
		if (isCancelled()) {
			throw new FunctorCancelledException();
		}
		if (isFailed()) {
			Throwable t = getException();
			if (t instanceof FunctorException) {
				// A FunctorException is rethrown as it is, keeping its exact type, rather than
				// being wrapped again.
				throw (FunctorException) t;
			}
			throw new FunctorExecutionException(t);
		}
		return getResult();
	}
}
