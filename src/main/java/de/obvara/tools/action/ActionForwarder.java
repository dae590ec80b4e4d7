/*
 * Wraps another IAction and passes every IAction method straight to it: presentation, enabled and
 * checked state, and perform with the same call. The wrapper therefore looks and acts exactly like
 * the wrapped action until a subclass overrides a method.
 */
package de.obvara.tools.action;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;

/**
 * An action that shows and behaves like another action; subclasses change single aspects (e.g.
 * wrap {@link #perform(IFunctorCall)}).
 */
public class ActionForwarder implements IAction {

	private final IAction action;

	/**
	 * action must be non-null, because every delegating method dereferences it without a check.
	 */
	public ActionForwarder(IAction action) {
		super();
		this.action = action;
	}

	public IAction getAction() {
		return action;
	}

	@Override
	public String getDescription() {
		return action.getDescription();
	}

	@Override
	public String getIconName() {
		return action.getIconName();
	}

	@Override
	public String getId() {
		return action.getId();
	}

	@Override
	public String getLabel() {
		return action.getLabel();
	}

	@Override
	public String getTip() {
		return action.getTip();
	}

	@Override
	public boolean isChecked(IFunctorCall call) {
		return action.isChecked(call);
	}

	@Override
	public boolean isEnabled(IFunctorCall call) {
		return action.isEnabled(call);
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		return action.perform(call);
	}

	@Override
	public String toString() {
		return "Forwarder to " + action; //$NON-NLS-1$
	}
}
