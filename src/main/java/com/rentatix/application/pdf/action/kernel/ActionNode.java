/*
 * Leaf node of the action tree that wraps one PDF action. It finds its editor through the
 * enclosing event node and uses that editor for its label, description and tip.
 */
package com.rentatix.application.pdf.action.kernel;

import de.obvara.pdf.pd.PDAction;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;

public class ActionNode extends ActionTreeNode implements IPresentationSupport {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private PDAction action;

	public ActionNode(PDAction action) {
		setAction(action);
	}

	@Override
	public boolean acceptsChild(ActionTreeNode node) {
		return false;
	}

	@Override
	protected ActionTreeNode createCopyInstance() {
		// Deep-copies the COS object, so edits made to the copy cannot reach the original action's
		// dictionary.
		PDAction newAction = (PDAction) PDAction.META.createFromCos(action.cosGetObject().copyDeep());
		return new ActionNode(newAction);
	}

	public PDAction getAction() {
		return action;
	}

	public String getDescription() {
		return getTip();
	}

	public IActionEditor getEditor() {
		// Editors are keyed by action type in the event node; this returns null when no editor is
		// registered for this type.
		return getEventNode().lookupActionEditor(getAction().cosGetActionType());
	}

	@Override
	public EventNode getEventNode() {
		return getParent().getEventNode();
	}

	public String getIconName() {
		return null;
	}

	public String getLabel() {
		IActionEditor editor = getEditor();
		if (editor == null) {
			return Msg.getString("ActionNode.LabelAction.unknown", new Object[] { action.cosGetActionType()
					.stringValue() });
		}
		return editor.getExtendedDescription(getAction());
	}

	public String getTip() {
		return getLabel();
	}

	@Override
	public boolean isAddPossible() {
		// Adding next to an action follows the parent's rule, such as an event node's
		// single-action limit.
		return getParent() != null && getParent().isAddPossible();
	}

	public void setAction(PDAction action) {
		this.action = action;
	}

}
