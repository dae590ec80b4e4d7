/*
 * Builds a valid validation state with one info and two identical warnings, wraps it in a state
 * node and visits the node with a collector bounded to severities 0 to 1 for states and messages.
 * One collected message, the warning, is expected: the duplicate is dropped and the info is left
 * out. A node over a valid state with a warning reports isWarning, while one over a valid state
 * without messages does not.
 */
package com.rentatix.security.app.validation.details;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The report messages are the errors and warnings of the state tree, each taken once;
 * infos are left out, and a valid state with warnings below is a warning.
 */
class MessageCollectorTest {

	/**
	 * Gives the test a constructor that takes only a state code, passing null as the first
	 * argument of the ValidationState constructor.
	 */
	private static class State extends ValidationState {
		State(int state) {
			super(null, state);
		}
	}

	@Test
	void collectsErrorsAndWarningsOnce() {
		State root = new State(IValidationState.STATE_VALID);
		root.addMessage(ValidationMessage.createInfo("info"));
		root.addMessage(ValidationMessage.createWarning("warning"));
		// The same warning text is added twice to show that it is collected only once.
		root.addMessage(ValidationMessage.createWarning("warning"));
		DefaultStateNode node = new DefaultStateNode("root", root);

		MessageCollector collector = new MessageCollector();
		collector.setMinStateSeverity(0);
		collector.setMaxStateSeverity(1);
		collector.setMinMessageSeverity(0);
		collector.setMaxMessageSeverity(1);
		node.accept(collector);

		List<IValidationMessage> messages = collector.getMessages();
		assertEquals(1, messages.size());
		assertEquals("warning", messages.get(0).getText());
		assertTrue(node.isWarning());
		// Without any messages, a valid state is not a warning, so the warning above comes from
		// the added messages.
		assertFalse(new DefaultStateNode(new State(IValidationState.STATE_VALID)).isWarning());
	}
}
