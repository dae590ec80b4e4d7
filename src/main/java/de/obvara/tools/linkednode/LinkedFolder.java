package de.obvara.tools.linkednode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.obvara.tools.attribute.IAttributeSupport;

/**
 * The standard {@link ILinkedFolder}.
 */
public class LinkedFolder extends LinkedNode implements ILinkedFolder {

	/**
	 * The attribute under which objects keep the links to their reports.
	 */
	public static final String ATTR_REPORTLINKS = "reportLinks"; //$NON-NLS-1$

	/**
	 * @return the folder of report links attached to the object (attribute "reportLinks"), or null
	 */
	public static ILinkedFolder getReportLinks(Object object) {
		if (object instanceof IAttributeSupport) {
			Object value = ((IAttributeSupport) object).getAttribute(ATTR_REPORTLINKS);
			if (value instanceof ILinkedFolder) {
				return (ILinkedFolder) value;
			}
		}
		return null;
	}

	/**
	 * Guarded by the folder's lock; every access is synchronized.
	 */
	private final List<ILinkedNode> nodes = new ArrayList<>();

	public LinkedFolder() {
		super();
	}

	@Override
	public synchronized void addNode(ILinkedNode node) {
		// Duplicates are allowed. A node still in another folder stays there and only gets this
		// folder as its parent.
		nodes.add(node);
		node.setParent(this);
	}

	@Override
	public synchronized List<ILinkedNode> getNodes() {
		// A snapshot, so later changes do not affect a caller iterating it.
		return Collections.unmodifiableList(new ArrayList<>(nodes));
	}

	@Override
	public Object getTarget() {
		return null;
	}

	@Override
	public Class<?> getTargetType() {
		return null;
	}

	@Override
	public synchronized boolean isEmpty() {
		return nodes.isEmpty();
	}

	@Override
	public void setTarget(Object target) {
		// a folder has no target
	}

	@Override
	public synchronized boolean removeNode(ILinkedNode node) {
		boolean removed = nodes.remove(node);
		// The parent is cleared only if it is still this folder, so a node since added elsewhere
		// keeps its new parent.
		if (removed && node.getParent() == this) {
			node.setParent(null);
		}
		return removed;
	}
}
