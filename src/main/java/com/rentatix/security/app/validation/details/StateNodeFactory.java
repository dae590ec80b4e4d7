/*
 * Holds one process-wide factory for validation detail nodes, reached through get() and swapped
 * through set(). Its createNode rejects a null state and otherwise hands the state to
 * StateNodeTools, so a subclass can override that dispatch.
 */
package com.rentatix.security.app.validation.details;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates validation details nodes (see {@link StateNodeTools}); the active factory can be
 * replaced.
 */
public class StateNodeFactory {

	private static StateNodeFactory ACTIVE = new StateNodeFactory();

	public static StateNodeFactory get() {
		return ACTIVE;
	}

	public static void set(StateNodeFactory factory) {
		// Passing null restores a fresh default factory, so get() never returns null.
		ACTIVE = factory == null ? new StateNodeFactory() : factory;
	}

	public IStateNode createNode(IValidationState state) throws ObjectCreationException {
		if (state == null) {
			throw new ObjectCreationException("no validation state"); //$NON-NLS-1$
		}
		return StateNodeTools.createNode(state);
	}
}
