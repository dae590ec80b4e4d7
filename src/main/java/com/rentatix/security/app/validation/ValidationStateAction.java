package com.rentatix.security.app.validation;

import com.rentatix.security.app.validation.details.IStateNode;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.action.Action;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

/**
 * Base of actions on a validation state (in the validation details): the state is taken from the
 * call's arg <code>state</code>, its receiver or the action's owner (a state or a state node).
 */
public class ValidationStateAction extends Action {

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	public ValidationStateAction(String id, Object owner) {
		super(id, owner);
	}

	/**
	 * Lookup order: the call's state arg, then its receiver, then the owner; the first that
	 * converts wins. A null call goes straight to the owner.
	 */
	protected IValidationState getState(IFunctorCall call) {
		if (call != null) {
			IValidationState state = toState(call.getArgs() == null ? null : call.getArgs().get("state")); //$NON-NLS-1$
			if (state != null) {
				return state;
			}
			state = toState(call.getReceiver());
			if (state != null) {
				return state;
			}
		}
		return toState(getOwner());
	}

	@Override
	public boolean isEnabled(IFunctorCall call) {
		// Disabled whenever no state can be found, whatever the base class says.
		return getState(call) != null && super.isEnabled(call);
	}

	protected IValidationState toState(Object object) {
		if (object instanceof IValidationState) {
			return (IValidationState) object;
		}
		if (object instanceof IStateNode) {
			return ((IStateNode) object).getState();
		}
		return null;
	}
}
