package de.obvara.tools.concurrent;

import de.obvara.tools.activity.CommonActivity;

/**
 * A task callback that ends another completable the way the task ended: finished (an activity
 * with the task's result), failed or cancelled.
 */
public class ForwardTermination extends ForwardFailure {

	public ForwardTermination(ICompletable target) {
		super(target);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void finished(Object result) {
		// A CommonActivity receives the task's result; any other target is just finished, and an
		// ended target is left alone.
		if (getTarget() instanceof CommonActivity && !getTarget().isDone()) {
			((CommonActivity<Object, ?>) getTarget()).finish(result);
		} else if (!getTarget().isDone()) {
			getTarget().finish();
		}
	}
}
