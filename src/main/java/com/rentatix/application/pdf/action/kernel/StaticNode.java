/*
 * Tree node that cannot be moved or removed. getAction links the actions of its child ActionNodes
 * into one Next chain.
 */
package com.rentatix.application.pdf.action.kernel;

import de.obvara.pdf.pd.PDAction;

import java.util.Iterator;

public abstract class StaticNode extends ActionTreeNode {

	/**
	 * Appends each child's action after the previous one with addNext and returns the first.
	 * Returns null when there are no children. Every child must be an ActionNode.
	 */
	public PDAction getAction() {
		PDAction root = null;
		PDAction current = null;
		for (Iterator i = getNodes().iterator(); i.hasNext();) {
			ActionNode node = (ActionNode) i.next();
			if (root == null) {
				root = node.getAction();
				current = root;
			} else {
				current.addNext(node.getAction());
				current = node.getAction();
			}
		}
		return root;
	}

	// Overrides ---

	@Override
	public boolean isMoveDownPossible() {
		return false;
	}

	@Override
	public boolean isMoveUpPossible() {
		return false;
	}

	@Override
	public boolean isRemovePossible() {
		return false;
	}
}
