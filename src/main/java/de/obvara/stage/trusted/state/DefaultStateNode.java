/*
 * State node that the secure file and directory nodes build on. It creates a DefaultStateControl
 * as its detail view and builds each primary message from the package message bundle, passing the
 * node's name as the message argument.
 */
package de.obvara.stage.trusted.state;

import com.rentatix.security.app.validation.details.IStateControl;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.widgets.Composite;

public class DefaultStateNode extends StateNode {

	private static IMessageBundle Msg = PACKAGE.Messages;

	public DefaultStateNode(IValidationState state) {
		super(state);
	}

	public DefaultStateNode(String note, IValidationState state) {
		super(note, state);
	}

	@Override
	public IStateControl createControl(Composite parent) {
		return new DefaultStateControl(parent, this);
	}

	@Override
	protected String getDefaultName() {
		return "";
	}

	@Override
	protected String getPrimaryInvalidMessage() {
		// The four primary messages differ only in their bundle key; in each, the node name fills
		// the message's argument.
		return Msg.getString("DefaultStateNode.MessageInvalid", getName());
	}

	@Override
	protected String getPrimaryUndefinedMessage() {
		return Msg.getString("DefaultStateNode.MessageUndefined", getName());
	}

	@Override
	protected String getPrimaryUnknownMessage() {
		return Msg.getString("DefaultStateNode.MessageUnknown", getName());
	}

	@Override
	protected String getPrimaryValidMessage() {
		return Msg.getString("DefaultStateNode.MessageValid", getName());
	}
}
