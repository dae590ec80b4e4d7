package de.obvara.tools.activity;

import de.obvara.tools.concurrent.ICompletable;

import java.util.concurrent.CompletableFuture;

/**
 * A step in which the user interacts with something outside (e.g. a web page): the user interface
 * completes the completable when the user is done; the stage completes when the activity has
 * handled the outcome.
 *
 * @param <I>
 *            the type the user interface completes with
 * @param <O>
 *            the type of the stage
 */
public interface IInteraction<I, O> {

	/**
	 * What the user interface ends (finish, fail, cancel) when the user is done.
	 */
	public ICompletable getCompletable();

	/**
	 * Data passed along with the interaction; its meaning is up to whoever built it.
	 */
	public Object getContext();

	/**
	 * Completes after the activity has handled the completable's outcome, so it can complete later
	 * than the completable.
	 */
	public CompletableFuture<O> getStage();
}
