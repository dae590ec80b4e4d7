/*
 * An Action whose enabled state and work both come from an effect functor that can be replaced at
 * runtime.
 */
package de.obvara.tools.action;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctor;
import de.obvara.tools.functor.IFunctorCall;

/**
 * An action whose effect is a functor.
 */
public class FunctorAction extends Action {

	private IFunctor<?> effectFunctor;

	public FunctorAction() {
		super();
	}

	public FunctorAction(String id, IFunctor<?> effectFunctor) {
		super(id);
		this.effectFunctor = effectFunctor;
	}

	public IFunctor<?> getEffectFunctor() {
		return effectFunctor;
	}

	@Override
	public boolean isEnabled(IFunctorCall call) {
		// Enabled exactly when a functor is set; the call context is ignored.
		return effectFunctor != null;
	}

	@Override
	public Object perform(IFunctorCall call) throws FunctorException {
		// Without a functor, performing does nothing and returns null.
		if (effectFunctor == null) {
			return null;
		}
		return effectFunctor.perform(call);
	}

	public void setEffectFunctor(IFunctor<?> effectFunctor) {
		this.effectFunctor = effectFunctor;
		// touch fires a change event, since enablement depends on the functor.
		touch();
	}
}
