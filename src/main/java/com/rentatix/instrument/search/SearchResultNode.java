/*
 * Builds the search result tree. addChild links the child and its parent, hit counts add up from
 * the leaves, and release walks down the tree so that subclasses can free what they hold.
 */
package com.rentatix.instrument.search;

import de.obvara.tools.presentation.IPresentationSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of the search center's result tree.
 */
public abstract class SearchResultNode implements IPresentationSupport {

	private final List<SearchResultNode> children = new ArrayList<SearchResultNode>();

	private SearchResultNode parent;

	protected SearchResultNode() {
		super();
	}

	public synchronized void addChild(SearchResultNode child) {
		children.add(child);
		// The child's parent is always the node it was last added to.
		child.parent = this;
	}

	public synchronized List<SearchResultNode> getChildren() {
		// Returns a copy made under the lock, so callers can iterate without holding the lock
		// while other threads add children.
		return Collections.unmodifiableList(new ArrayList<SearchResultNode>(children));
	}

	public String getDescription() {
		return getTip();
	}

	/**
	 * The number of hits in this subtree.
	 */
	public int getHitCount() {
		// A node counts the hits of its whole subtree. For example, a document node with three
		// SearchCenterHit children (1 each) gives 3, and a childless base node gives 0.
		int count = 0;
		for (SearchResultNode child : getChildren()) {
			count += child.getHitCount();
		}
		return count;
	}

	public SearchResultNode getParent() {
		return parent;
	}

	public String getTip() {
		return getLabel();
	}

	/**
	 * Gives up what the subtree holds (documents).
	 */
	public void release() {
		// The loop iterates a snapshot, so children added during release are not released.
		for (SearchResultNode child : getChildren()) {
			child.release();
		}
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
