package de.obvara.tools.activity;

import de.obvara.tools.concurrent.ICompletable;

import java.util.concurrent.CompletableFuture;

/**
 * An interaction of a completable and the stage following it.
 */
public class SimpleInteraction<I, O> implements IInteraction<I, O> {

	/**
	 * An interaction that is already over with result.
	 */
	public static <I, O> SimpleInteraction<I, O> completed(Object context, O result) {
		CompletableFuture<I> completable = new CompletableFuture<I>();
		// Done with null from the start, so the ICompletable reports isDone at once.
		completable.complete(null);
		return new SimpleInteraction<I, O>(context, completable, CompletableFuture.completedFuture(result));
	}

	/**
	 * An interaction that is already over with a failure.
	 */
	public static <I, O> SimpleInteraction<I, O> failed(Object context, Throwable throwable) {
		CompletableFuture<I> completable = new CompletableFuture<I>();
		// Both futures fail with the same throwable, so waiting on either one reports it.
		completable.completeExceptionally(throwable);
		CompletableFuture<O> stage = new CompletableFuture<O>();
		stage.completeExceptionally(throwable);
		return new SimpleInteraction<I, O>(context, completable, stage);
	}

	private final CompletableFuture<I> completable;

	private final Object context;

	private final CompletableFuture<O> stage;

	public SimpleInteraction(Object context, CompletableFuture<I> completable, CompletableFuture<O> stage) {
		super();
		this.context = context;
		this.completable = completable;
		// The futures are kept as given; nothing here chains the stage to the completable.
		this.stage = stage;
	}

	/**
	 * The completable as an {@link ICompletable}: finish completes it with null.
	 */
	@Override
	public ICompletable getCompletable() {
		// A new wrapper on each call. All wrappers act on the same future, so the first finish,
		// fail or cancel wins and later ones have no effect.
		return new ICompletable() {
			@Override
			public void cancel() {
				// A CompletableFuture ignores the interrupt flag, so false changes nothing.
				completable.cancel(false);
			}

			@Override
			public void fail(Throwable throwable) {
				completable.completeExceptionally(throwable);
			}

			@Override
			public void finish() {
				completable.complete(null);
			}

			@Override
			public boolean isDone() {
				return completable.isDone();
			}
		};
	}

	@Override
	public Object getContext() {
		return context;
	}

	@Override
	public CompletableFuture<O> getStage() {
		return stage;
	}
}
