/*
 * Base for the action editor's tree: each node keeps an ordered child list and a parent link, and
 * supports insert, remove, copy and moving up or down, including moving into a neighbouring parent
 * that accepts the node. Every insert or remove fires an attribute-changed event. Each parent
 * listens to its children's change events and re-fires its own, so a change anywhere bubbles up to
 * the root. Subclasses decide what they accept, whether adding is allowed and which event node
 * they belong to.
 */
package com.rentatix.application.pdf.action.kernel;

import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ActionTreeNode implements INotificationSupport {

	private ActionTreeNode parent;
	private List nodes = new ArrayList();

	private EventDispatcher dispatcher = new EventDispatcher(this);

	/**
	 * Registered on each child by addNode and removed by removeNode; it relays a child's change as
	 * this node's own change.
	 */
	private INotificationListener listenChildChanged = new INotificationListener() {
		public void handleEvent(Event event) {
			triggerChanged();
		}
	};

	public boolean acceptsChild(ActionTreeNode node) {
		return false;
	}

	public void addChangeListener(INotificationListener listener) {
		dispatcher.addNotificationListener(AttributeChangedEvent.ID, listener);
	}

	public void addNode(ActionTreeNode node) {
		addNode(node, getNodes().size());
	}

	/**
	 * Sets the parent and the listener before inserting, then fires one change. The index follows
	 * List.add rules: it must lie in 0..size, otherwise IndexOutOfBoundsException is thrown.
	 */
	public void addNode(ActionTreeNode node, int index) {
		node.setParent(this);
		node.addChangeListener(listenChildChanged);
		getNodes().add(index, node);
		triggerChanged();
	}

	public void addNodeAfter(ActionTreeNode node, ActionTreeNode where) {
		// If where is not a child, indexOf gives -1, so the node goes to index 0; addNodeBefore
		// would pass -1 and throw.
		addNode(node, getNodes().indexOf(where) + 1);
	}

	public void addNodeBefore(ActionTreeNode node, ActionTreeNode where) {
		addNode(node, getNodes().indexOf(where));
	}

	public void addNotificationListener(EventType eventType, INotificationListener listener) {
		dispatcher.addNotificationListener(eventType, listener);
	}

	public ActionTreeNode copy() {
		ActionTreeNode result = createCopyInstance();
		copyContent(result);
		return result;
	}

	protected void copyContent(ActionTreeNode result) {
		// The new list holds the same child objects as this one, not copies of them.
		result.nodes = new ArrayList(nodes);
	}

	protected abstract ActionTreeNode createCopyInstance();

	public abstract EventNode getEventNode();

	protected ActionTreeNode getNextSibling() {
		if (getParent() == null) {
			return null;
		}
		int indexSelf = getParent().getNodes().indexOf(this);
		if (indexSelf == getParent().getNodes().size() - 1) {
			return null;
		}
		return (ActionTreeNode) getParent().getNodes().get(indexSelf + 1);
	}

	public List getNodes() {
		return nodes;
	}

	public ActionTreeNode getParent() {
		return parent;
	}

	protected ActionTreeNode getPreviousSibling() {
		if (getParent() == null) {
			return null;
		}
		int indexSelf = getParent().getNodes().indexOf(this);
		if (indexSelf == 0) {
			return null;
		}
		return (ActionTreeNode) getParent().getNodes().get(indexSelf - 1);
	}

	public boolean isAddPossible() {
		return false;
	}

	/**
	 * True when a later sibling exists, or when a later sibling of the parent both accepts this
	 * node and allows adding.
	 */
	public boolean isMoveDownPossible() {
		if (getNextSibling() != null) {
			return true;
		}
		ActionTreeNode sibling = getParent().getNextSibling();
		while (sibling != null) {
			if (sibling.acceptsChild(this) && sibling.isAddPossible()) {
				return true;
			}
			sibling = sibling.getNextSibling();
		}
		return false;
	}

	public boolean isMoveUpPossible() {
		if (getPreviousSibling() != null) {
			return true;
		}
		ActionTreeNode sibling = getParent().getPreviousSibling();
		while (sibling != null) {
			if (sibling.acceptsChild(this) && sibling.isAddPossible()) {
				return true;
			}
			sibling = sibling.getPreviousSibling();
		}
		return false;
	}

	public boolean isRemovePossible() {
		return true;
	}

	public void moveDown() {
		getParent().nodeMoveDown(this);
	}

	public void moveUp() {
		getParent().nodeMoveUp(this);
	}

	protected void nodeMoveDown(ActionTreeNode node) {
		int index = getNodes().indexOf(node);
		// The size is taken before removal, so index == newIndex - 1 means the node was last.
		// Example: moving A in [A,B,C] removes it to give [B,C], then inserts at 1, giving
		// [B,A,C].
		int newIndex = getNodes().size();
		removeNode(node);
		if (index == newIndex - 1) {
			// at the bottom of the list
			ActionTreeNode sibling = getNextSibling();
			// The node goes to the front of the first following sibling of this parent that
			// accepts it.
			while (sibling != null) {
				if (sibling.acceptsChild(node)) {
					sibling.addNode(node, 0);
					return;
				}
				sibling = sibling.getNextSibling();
			}
		} else {
			addNode(node, index + 1);
		}
	}

	protected void nodeMoveUp(ActionTreeNode node) {
		// Example: moving C in [A,B,C] gives index 2; removal leaves [A,B], and inserting at 1
		// gives [A,C,B]. From index 0 the node is appended to the nearest earlier sibling of this
		// parent that accepts it.
		int index = getNodes().indexOf(node);
		removeNode(node);
		if (index == 0) {
			// at the top of the list
			ActionTreeNode sibling = getPreviousSibling();
			while (sibling != null) {
				if (sibling.acceptsChild(node)) {
					sibling.addNode(node);
					return;
				}
				sibling = sibling.getPreviousSibling();
			}
		} else {
			addNode(node, index - 1);
		}
	}

	public void remove() {
		getParent().removeNode(this);
	}

	public void removeChangeListener(INotificationListener listener) {
		dispatcher.removeNotificationListener(AttributeChangedEvent.ID, listener);
	}

	public void removeNode(ActionTreeNode node) {
		// Removing an absent node leaves the list unchanged, but the listener removal, the parent
		// reset and the change event still happen.
		getNodes().remove(node);
		node.removeChangeListener(listenChildChanged);
		node.setParent(null);
		triggerChanged();
	}

	public void removeNodes() {
		// Iterates over a snapshot because removeNode changes the live list during the loop.
		ArrayList nodesToRemove = new ArrayList(getNodes());
		Iterator iter = nodesToRemove.iterator();
		while (iter.hasNext()) {
			ActionTreeNode node = (ActionTreeNode) iter.next();
			removeNode(node);
		}
	}

	public void removeNotificationListener(EventType eventType, INotificationListener listener) {
		dispatcher.removeNotificationListener(eventType, listener);
	}

	public void setParent(ActionTreeNode parent) {
		this.parent = parent;
	}

	protected void triggerChanged() {
		AttributeChangedEvent event = new AttributeChangedEvent(this, null, null, null);
		dispatcher.triggerEvent(event);
	}

}
