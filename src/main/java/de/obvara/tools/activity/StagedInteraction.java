/*
 * Pairs the user step of an existing interaction with a different stage, so more than one
 * follow-up stage can hang off the same user interaction. The completable and the context are
 * fetched from the wrapped interaction on each call; only the stage belongs to this object. wrap
 * turns any CompletionStage into the CompletableFuture the field needs.
 */
package de.obvara.tools.activity;

import de.obvara.tools.concurrent.ICompletable;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

/**
 * An interaction with another stage after the same user interaction.
 */
public class StagedInteraction<I, O> implements IInteraction<I, O> {

	/**
	 * interaction with stage as its stage.
	 */
	public static <I, O> StagedInteraction<I, O> wrap(IInteraction<I, ?> interaction, CompletionStage<O> stage) {
		return new StagedInteraction<I, O>(interaction, stage.toCompletableFuture());
	}

	private final IInteraction<I, ?> interaction;

	private final CompletableFuture<O> stage;

	public StagedInteraction(IInteraction<I, ?> interaction, CompletableFuture<O> stage) {
		super();
		this.interaction = interaction;
		this.stage = stage;
	}

	@Override
	public ICompletable getCompletable() {
		// Delegated, so finishing, failing or cancelling through this object ends the wrapped
		// interaction's user step too.
		return interaction.getCompletable();
	}

	@Override
	public Object getContext() {
		return interaction.getContext();
	}

	public IInteraction<I, ?> getInteraction() {
		return interaction;
	}

	@Override
	public CompletableFuture<O> getStage() {
		return stage;
	}
}
