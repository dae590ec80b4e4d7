package com.rentatix.security.app.validation.details;

import de.obvara.security.validation.IValidationState;

/**
 * The node for states without a node of their own: shows the state and the nodes of its aspects.
 */
public class DefaultStateNode extends StateNode {

	/**
	 * No behaviour of its own; everything comes from StateNode.
	 */
	public DefaultStateNode(IValidationState state) {
		super(state);
	}

	public DefaultStateNode(String name, IValidationState state) {
		super(name, state);
	}
}
