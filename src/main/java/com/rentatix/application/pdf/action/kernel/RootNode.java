/*
 * Top node of the action tree. It has no event of its own and accepts only EventNodes as children.
 * loadAdditionalActions fills those children from an additional-actions dictionary.
 */
package com.rentatix.application.pdf.action.kernel;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAdditionalActions;

import java.util.Iterator;

public class RootNode extends StaticNode {

	@Override
	public EventNode getEventNode() {
		return null;
	}

	/**
	 * Passes each child the dictionary entry for its event. The cast relies on acceptsChild
	 * admitting only EventNodes. A null dictionary leaves all nodes unchanged.
	 */
	public void loadAdditionalActions(final PDAdditionalActions actions) {
		if (actions == null) {
			return;
		}
		for (Iterator i = getNodes().iterator(); i.hasNext();) {
			EventNode node = (EventNode) i.next();
			node.loadAction(actions.getAction(node.getEvent()));
		}
	}

	/**
	 * Loads only the listed events; names without a matching child node are skipped.
	 */
	public void loadAdditionalActions(final PDAdditionalActions actions,
			final COSName events[]) {
		if (actions == null) {
			return;
		}
		for (int i = 0; i < events.length; i++) {
			EventNode node = lookupEventNode(events[i]);
			if (node != null) {
				node.loadAction(actions.getAction(node.getEvent()));
			}
		}
	}

	/**
	 * Linear search that returns the first node with an equal event, or null.
	 */
	protected EventNode lookupEventNode(final COSName event) {
		for (Iterator i = getNodes().iterator(); i.hasNext();) {
			EventNode node = (EventNode) i.next();
			if (node.getEvent().equals(event)) {
				return node;
			}
		}
		return null;
	}

	@Override
	protected ActionTreeNode createCopyInstance() {
		return new RootNode();
	}

	// Overrides ---

	@Override
	public boolean acceptsChild(final ActionTreeNode node) {
		return (node instanceof EventNode);
	}

	@Override
	public boolean isAddPossible() {
		return true;
	}
}
