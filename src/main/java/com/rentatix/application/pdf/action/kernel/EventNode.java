/*
 * Tree node for one document event. It holds the editors allowed for that event keyed by action
 * type, accepts only actions that have an editor, and converts between a PDF Next-linked action
 * chain and a flat list of child ActionNodes. loadAction splits a chain into children; getAction
 * links the children back into a chain.
 */
package com.rentatix.application.pdf.action.kernel;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAction;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventNode extends StaticNode implements IPresentationSupport {
	private COSName event;
	private String label;
	private Map actionEditors = new HashMap();
	private boolean allowMultipleActions = true;

	public EventNode(COSName event, String label) {
		setEvent(event);
		setLabel(label);
	}

	@Override
	public boolean acceptsChild(ActionTreeNode node) {
		if (!(node instanceof ActionNode)) {
			return false;
		}
		// Rejects actions whose type has no registered editor, which also blocks moving such
		// actions into this event.
		return lookupActionEditor(((ActionNode) node).getAction().cosGetActionType()) != null;
	}

	@Override
	protected void copyContent(ActionTreeNode result) {
		((EventNode) result).actionEditors = new HashMap(actionEditors);
	}

	@Override
	protected ActionTreeNode createCopyInstance() {
		return new EventNode((COSName) event.copyShallow(), label);
	}

	@Override
	public PDAction getAction() {
		PDAction first = null;
		PDAction last = null;
		// Children A, B and C give A.Next = B and B.Next = C, and A is returned; with no children
		// the result is null.
		for (ActionNode node : (List<ActionNode>) getNodes()) {
			COSObject cos = node.getAction().cosGetObject();
			if (cos instanceof COSDictionary) {
				// Drop links from an earlier call so the chain is built only once.
				((COSDictionary) cos).remove(PDAction.DK_Next);
			}
			if (first == null) {
				first = node.getAction();
				last = first;
			} else {
				last.addNext(node.getAction());
				last = node.getAction();
			}
		}
		return first;
	}

	public Map getActionEditors() {
		return actionEditors;
	}

	public String getDescription() {
		return getTip();
	}

	public COSName getEvent() {
		return event;
	}

	@Override
	public EventNode getEventNode() {
		return this;
	}

	public String getIconName() {
		return null;
	}

	public String getLabel() {
		return label;
	}

	public String getTip() {
		return getLabel();
	}

	@Override
	public boolean isAddPossible() {
		// With multiple actions turned off, adding is allowed only while the event has no action.
		return isAllowMultipleActions() || getNodes().size() == 0;
	}

	public boolean isAllowMultipleActions() {
		return allowMultipleActions;
	}

	public void loadAction(PDAction source) {
		if (source == null) {
			return;
		}
		// The Next entry is removed from the copy so each node holds one action; the source's
		// successors are loaded as separate nodes.
		COSObject cosCopy = source.cosGetObject().copyShallow();
		PDAction pdCopy = (PDAction) PDAction.META.createFromCos(cosCopy);
		if (cosCopy instanceof COSDictionary) {
			((COSDictionary) cosCopy).remove(PDAction.DK_Next);
		}
		addNode(new ActionNode(pdCopy));
		List nextSource = source.getNext();
		if (nextSource != null) {
			// Recursing depth first flattens nested chains: A with Next [B], and B with Next [C],
			// yields children A, B and C in that order.
			for (PDAction next : (List<PDAction>) nextSource) {
				loadAction(next);
			}
		}
	}

	public IActionEditor lookupActionEditor(COSName actionType) {
		return (IActionEditor) actionEditors.get(actionType);
	}

	public void registerActionEditor(IActionEditor editor) {
		if (editor == null) {
			return;
		}
		// A later editor for the same action type replaces the earlier one.
		actionEditors.put(editor.getActionType(), editor);
	}

	public void registerActionEditors(IActionEditor[] newActionEditors) {
		for (int i = 0; i < newActionEditors.length; i++) {
			registerActionEditor(newActionEditors[i]);
		}
	}

	public void setAllowMultipleActions(boolean allowMultipleActions) {
		this.allowMultipleActions = allowMultipleActions;
	}

	public void setEvent(COSName event) {
		this.event = event;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
