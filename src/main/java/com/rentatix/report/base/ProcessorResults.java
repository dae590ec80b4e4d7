package com.rentatix.report.base;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.FunctorExecutionException;

/**
 * Runs report processors and takes their results.
 */
public class ProcessorResults {

	/**
	 * The result of a processor (started when it is not yet), or the object itself when it is
	 * none; a failed processor throws its exception.
	 */
	@SuppressWarnings("rawtypes")
	public static Object resultOf(Object object) throws FunctorException {
		if (!(object instanceof IProcessor)) {
			return object;
		}
		IProcessor processor = (IProcessor) object;
		// Starts only a processor that has not run yet; one already finished, ok or failed, is not
		// run again, so its stored result or exception is used.
		if (!processor.isStarted() && !processor.isOk() && !processor.isFailed()) {
			((IStartStop) processor).start();
		}
		if (processor.isFailed()) {
			// A failure without an exception still throws, with a fixed message.
			Throwable e = processor.getException();
			throw new FunctorExecutionException(e == null ? "report failed" : e.getMessage(), e); //$NON-NLS-1$
		}
		return processor.getResult();
	}

	private ProcessorResults() {
	}
}
