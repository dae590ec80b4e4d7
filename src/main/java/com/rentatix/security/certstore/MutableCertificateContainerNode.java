/*
 * Keeps children in a list that is locked on the list itself, and readers get copies. addChild
 * first takes the node out of any other mutable parent, then inserts it here. The new parent is
 * set after the lock is released.
 */
package com.rentatix.security.certstore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A container holding its children in memory (the groups of the file based library).
 */
public class MutableCertificateContainerNode extends CommonCertificateContainerNode implements
		IMutableCertificateContainerNode {

	private final List<ICertificateNode> children = new ArrayList<ICertificateNode>();

	public MutableCertificateContainerNode() {
		super();
	}

	@Override
	public void addChild(ICertificateNode node) {
		addChild(node, -1);
	}

	@Override
	public void addChild(ICertificateNode node, int index) {
		if (node == null) {
			return;
		}
		synchronized (children) {
			// A node still held by another mutable container is removed there first, so it sits in
			// one list only.
			if (node.getParent() instanceof IMutableCertificateContainerNode && node.getParent() != this) {
				((IMutableCertificateContainerNode) node.getParent()).removeChild(node);
			}
			// Taking out an existing entry first makes re-adding a move, not a duplicate. For
			// example, adding b at index 0 to [a, b] yields [b, a].
			children.remove(node);
			// An index of -1, or any index past the end, appends.
			if (index < 0 || index > children.size()) {
				children.add(node);
			} else {
				children.add(index, node);
			}
		}
		node.setParent(this);
	}

	@Override
	protected List<ICertificateNode> basicGetChildren() {
		synchronized (children) {
			// A copy, so callers can iterate without the lock and their changes never reach this
			// list.
			return new ArrayList<ICertificateNode>(children);
		}
	}

	/**
	 * Disposes the children first, then detaches this node.
	 */
	@Override
	public void dispose() {
		for (ICertificateNode child : basicGetChildren()) {
			child.dispose();
		}
		super.dispose();
	}

	@Override
	public int getIndex(ICertificateNode child) {
		synchronized (children) {
			for (int i = 0; i < children.size(); i++) {
				// Looks for the same instance first; indexOf then falls back to equals.
				if (children.get(i) == child) {
					return i;
				}
			}
			return children.indexOf(child);
		}
	}

	@Override
	public void removeChild(ICertificateNode child) {
		boolean removed;
		synchronized (children) {
			removed = children.remove(child);
		}
		// The parent is cleared only if the child still points here.
		if (removed && child.getParent() == this) {
			child.setParent(null);
		}
	}

	@Override
	public int size() {
		synchronized (children) {
			return children.size();
		}
	}

	@Override
	public void sort(Comparator<ICertificateNode> comparator) {
		synchronized (children) {
			Collections.sort(children, comparator);
		}
	}
}
