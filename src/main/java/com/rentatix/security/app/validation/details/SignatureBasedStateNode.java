package com.rentatix.security.app.validation.details;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of nodes for states resting on a signature (signers, signed files): subclasses add the
 * nodes of their signature parts to {@link #getChildren()}; the messages speak of the signature.
 */
public abstract class SignatureBasedStateNode extends DefaultStateNode {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected SignatureBasedStateNode(IValidationState state) {
		super(state);
	}

	protected SignatureBasedStateNode(String name, IValidationState state) {
		super(name, state);
	}

	/**
	 * A new, modifiable list without aspect nodes: the signature parts are added by subclasses.
	 */
	@Override
	public List<IStateNode> getChildren() {
		// Does not call super, so the state's aspect nodes are left out. Each call returns a new
		// list that subclasses may add to.
		return new ArrayList<IStateNode>();
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		// The same four cases as in StateNode, only with other bundle keys; the node name is the
		// message argument.
		return Msg.getString("SignatureBasedStateNode.MessageInvalid", getName()); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("SignatureBasedStateNode.MessageUndefined", getName()); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg.getString("SignatureBasedStateNode.MessageUnknown", getName()); //$NON-NLS-1$
	}

	@Override
	protected String getPrimaryValidMessage() {
		return Msg.getString("SignatureBasedStateNode.MessageValid", getName()); //$NON-NLS-1$
	}
}
