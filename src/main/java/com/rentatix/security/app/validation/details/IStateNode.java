package com.rentatix.security.app.validation.details;

import de.obvara.security.validation.IValidationState;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * A node of the validation details tree: one validation state with its label, the message
 * summing it up and the nodes of its sub states.
 */
public interface IStateNode {

	/**
	 * Let <code>collector</code> visit this node and its sub tree.
	 */
	public void accept(MessageCollector collector);

	/**
	 * The control showing this node in the details dialog.
	 */
	public IStateControl createControl(Composite parent);

	/**
	 * The child nodes (a new list on each call).
	 */
	public List<IStateNode> getChildren();

	/**
	 * The message describing the state, taking the sub states into account.
	 */
	public String getDisplayMessage();

	public String getIconName();

	public String getLabel();

	public String getName();

	/**
	 * The short message stating the result of this node's state.
	 */
	public String getPrimaryMessage();

	/**
	 * Can be null: CommonStateControl checks it before every use.
	 */
	public IValidationState getState();

	/**
	 * <code>true</code> if the state is valid but this node or a node below carries a warning.
	 */
	public boolean isWarning();
}
