package com.rentatix.security.app.validation.details;

import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Visits a state node tree and collects the validation messages: only nodes whose state severity
 * and only messages whose severity lie in the configured ranges (0 error, 1 warning, 2 info) are
 * taken; each state is looked at once, each message text is taken once.
 */
public class MessageCollector {

	private int maxMessageSeverity = IValidationMessage.SEVERITY_INFO;

	private int maxStateSeverity = IValidationState.SEVERITY_INFO;

	private final List<IValidationMessage> messages = new ArrayList<IValidationMessage>();

	private int minMessageSeverity = IValidationMessage.SEVERITY_ERROR;

	private int minStateSeverity = IValidationState.SEVERITY_ERROR;

	/**
	 * Keyed by identity, so a state object reached through several nodes is collected once, while
	 * distinct states that compare equal are each collected.
	 */
	private final Map<IValidationState, Boolean> visited = new IdentityHashMap<IValidationState, Boolean>();

	/**
	 * Collect the messages of <code>state</code>.
	 */
	protected void basicCollect(IValidationState state) {
		if (state == null || visited.containsKey(state)) {
			return;
		}
		// Marked before the severity test, so a state filtered out once stays skipped for this
		// collector even if the ranges are changed afterwards.
		visited.put(state, Boolean.TRUE);
		int stateSeverity = state.getSeverity();
		// Both bounds are inclusive and a lower number is more severe; the defaults 0 to 2 let
		// every state through.
		if (stateSeverity < minStateSeverity || stateSeverity > maxStateSeverity) {
			return;
		}
		List<IValidationMessage> stateMessages = state.getMessages();
		if (stateMessages == null) {
			return;
		}
		for (IValidationMessage message : stateMessages) {
			int severity = message.getSeverity();
			if (severity < minMessageSeverity || severity > maxMessageSeverity) {
				continue;
			}
			if (!contains(message)) {
				messages.add(message);
			}
		}
	}

	/**
	 * <code>true</code> if <code>child</code> of <code>stateNode</code> is to be visited.
	 */
	protected boolean basicVisitChildAccept(IStateNode stateNode, IStateNode child) {
		return true;
	}

	/**
	 * Same object, or same severity and same text. String.valueOf turns a null text into "null",
	 * so a null text matches the text "null".
	 */
	protected boolean contains(IValidationMessage message) {
		for (IValidationMessage known : messages) {
			if (known == message || (known.getSeverity() == message.getSeverity()
					&& String.valueOf(known.getText()).equals(String.valueOf(message.getText())))) {
				return true;
			}
		}
		return false;
	}

	public List<IValidationMessage> getMessages() {
		// A copy, so callers can change the list without touching what was collected.
		return new ArrayList<IValidationMessage>(messages);
	}

	public void setMaxMessageSeverity(int maxMessageSeverity) {
		this.maxMessageSeverity = maxMessageSeverity;
	}

	public void setMaxStateSeverity(int maxStateSeverity) {
		this.maxStateSeverity = maxStateSeverity;
	}

	public void setMinMessageSeverity(int minMessageSeverity) {
		this.minMessageSeverity = minMessageSeverity;
	}

	public void setMinStateSeverity(int minStateSeverity) {
		this.minStateSeverity = minStateSeverity;
	}

	/**
	 * Collect the messages of <code>stateNode</code>, then visit the accepted children.
	 */
	public void visit(IStateNode stateNode) {
		if (stateNode == null) {
			return;
		}
		basicCollect(stateNode.getState());
		// The node's own state is collected before its children, so parent messages come first.
		// Children that are not IStateNode are skipped. Going through accept lets a child node
		// decide how it is visited.
		for (Object child : stateNode.getChildren()) {
			if (child instanceof IStateNode && basicVisitChildAccept(stateNode, (IStateNode) child)) {
				((IStateNode) child).accept(this);
			}
		}
	}
}
