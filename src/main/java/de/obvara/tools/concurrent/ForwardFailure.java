package de.obvara.tools.concurrent;

/**
 * A task callback that fails (or cancels) another completable when the task fails; a
 * successful end is not forwarded.
 */
public class ForwardFailure implements ITaskCallback<Object> {

	private final ICompletable target;

	public ForwardFailure(ICompletable target) {
		this.target = target;
	}

	@Override
	public void failed(TaskFailed exception) {
		// A target that has already ended is left alone.
		if (target.isDone()) {
			return;
		}
		if (exception.isCancelled()) {
			target.cancel();
		} else {
			// Unwraps the task's exception; a TaskFailed without a cause is passed on itself.
			target.fail(exception.getCause() == null ? exception : exception.getCause());
		}
	}

	@Override
	public void finished(Object result) {
		// only failures are forwarded
	}

	public ICompletable getTarget() {
		return target;
	}
}
