/*
 * Holds the state every node of a link tree shares: a plain or localized label, a description, the
 * parent folder and an attribute map. Attribute lookups fall back up the parent chain, which is
 * how a value set on a folder reaches the nodes below it.
 */
package de.obvara.tools.linkednode;

import java.util.HashMap;
import java.util.Map;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.message.IMessage;

/**
 * The base of linked nodes: label, description, parent and attributes.
 */
public abstract class LinkedNode implements ILinkedNode, IAttributeSupport {

	private String label;

	private IMessage labelMessage;

	private String description;

	private ILinkedFolder parent;

	private final Map<Object, Object> attributes = new HashMap<>();

	@Override
	public synchronized Object getAttribute(Object key) {
		Object value = attributes.get(key);
		// A key mapped to null here counts as absent, so the parent's value shows through,
		// recursively, as long as each ancestor supports attributes.
		if (value == null && parent instanceof IAttributeSupport) {
			return ((IAttributeSupport) parent).getAttribute(key);
		}
		return value;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getLabel() {
		// The two setLabel methods clear each other, so at most one of label and labelMessage is
		// set.
		if (label == null && labelMessage != null) {
			return labelMessage.getString();
		}
		return label;
	}

	@Override
	public ILinkedFolder getParent() {
		return parent;
	}

	@Override
	public synchronized Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	@Override
	public synchronized Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Set a localized label.
	 */
	public void setLabel(IMessage label) {
		this.labelMessage = label;
		this.label = null;
	}

	@Override
	public void setLabel(String label) {
		this.label = label;
		this.labelMessage = null;
	}

	@Override
	public void setParent(ILinkedFolder parent) {
		this.parent = parent;
	}

	@Override
	public String toString() {
		// Returns only the plain label, so a node labelled through an IMessage prints as null.
		return label;
	}
}
