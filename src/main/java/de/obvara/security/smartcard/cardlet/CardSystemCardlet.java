package de.obvara.security.smartcard.cardlet;

import de.obvara.tools.functor.FunctorExecutionException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * A cardlet: a small test program running against the card system. {@link #perform} runs
 * {@link #basicPerformPrepare()} and {@link #basicPerform()} and answers {@link #getResult()}.
 *
 * @param <R>
 *            the result type
 */
public abstract class CardSystemCardlet<R> implements IFunctor<R> {

	/**
	 * Set only while perform runs; null before and after.
	 */
	private IFunctorCall call;

	protected CardSystemCardlet() {
		super();
	}

	/**
	 * The work of the cardlet.
	 */
	protected void basicPerform() throws Exception {
		// subclasses do the work
	}

	/**
	 * Checks and preparations before {@link #basicPerform()}.
	 */
	protected void basicPerformPrepare() throws Exception {
		// subclasses prepare
	}

	/**
	 * The call being performed.
	 */
	protected IFunctorCall getCall() {
		return call;
	}

	/**
	 * A label of the cardlet (its class name unless overridden).
	 */
	public String getLabel() {
		return getClass().getSimpleName();
	}

	/**
	 * The result of the last run; <code>null</code> unless overridden.
	 */
	public R getResult() {
		return null;
	}

	@Override
	public R perform(IFunctorCall call) throws FunctorExecutionException {
		this.call = call;
		try {
			// Preparation runs first, so a failed check stops the run before basicPerform does any
			// work.
			basicPerformPrepare();
			basicPerform();
			return getResult();
		} catch (Exception e) {
			// Any checked or runtime exception becomes a FunctorExecutionException led by the
			// label; an exception without a message gives "<label> failed: null".
			throw new FunctorExecutionException(getLabel() + " failed: " + e.getMessage(), e); //$NON-NLS-1$
		} finally {
			// Cleared in finally, so getCall is null after a failed run as well.
			this.call = null;
		}
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
