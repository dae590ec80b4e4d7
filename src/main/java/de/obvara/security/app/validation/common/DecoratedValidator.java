/*
 * Base for validators that run a basic validator and then pass its state through an ordered list
 * of reviewers. Reviewers are applied in the order they were added, and each gets the state the
 * previous one returned.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.validation.IValidationState;

import java.util.ArrayList;
import java.util.List;

abstract public class DecoratedValidator<S, T extends IValidationState, BV, R extends IReviewer<S, T>> {

	private BV basicValidator;

	private List<R> reviewers = new ArrayList<R>();

	public DecoratedValidator(BV basicValidator) {
		super();
		this.basicValidator = basicValidator;
	}

	public void addReviewer(R reviewer) {
		reviewers.add(reviewer);
	}

	public BV getBasicValidator() {
		return basicValidator;
	}

	public List<R> getReviewers() {
		// avoid concurrent modification
		return new ArrayList<R>(reviewers);
	}

	public void removeReviewer(R reviewer) {
		reviewers.remove(reviewer);
	}

	protected T review(S subject, T state, IValidationParameters parameters) {
		// Iterating over a copy means reviewers added or removed while a review runs take effect
		// only from the next call.
		List<R> reviewers = getReviewers();
		for (R reviewer : reviewers) {
			state = reviewer.review(subject, state, parameters);
		}
		return state;
	}

}
