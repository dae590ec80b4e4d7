package de.obvara.tools.concurrent;

/**
 * A task callback that ends another completable the way the task ended: finished, failed or
 * cancelled.
 */
public class ForwardTermination extends ForwardFailure {

	public ForwardTermination(ICompletable target) {
		super(target);
	}

	@Override
	public void finished(Object result) {
		if (!getTarget().isDone()) {
			getTarget().finish();
		}
	}
}
