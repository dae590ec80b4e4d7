/*
 * Adapts the java.util.prefs AbstractPreferences service-provider methods to Node and Property
 * entities: each preference node wraps one Node row, and each key is one Property row of that
 * node. Every SPI method first calls basicGetNode to refresh a persisted node by id, then reads or
 * changes its child nodes or properties, saving or deleting rows at once. That is why flush and
 * sync have nothing to do. childSpi creates and saves missing children on first access.
 */
package de.obvara.model.common.prefs;

import de.obvara.jpa.common.IdObject;

import java.util.List;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

public class DBPreferencesImpl extends AbstractPreferences {

	private Node node;

	protected DBPreferencesImpl(DBPreferencesImpl parent, Node node) {
		// AbstractPreferences requires a parentless node to have the empty name, so a root ignores
		// the Node's own stored name.
		super(parent, parent == null ? "" : node.getName());
		this.node = node;
	}

	/**
	 * Transient nodes are returned as they are. Persistent ones are reloaded by id so each call
	 * sees the stored state, and the result is null if the row is gone, which callers turn into
	 * IllegalStateException.
	 */
	protected Node basicGetNode() {
		if (!node.isPersistent()) {
			return node;
		}
		node = IdObject.selectById(Node.class, node.getId());
		return node;
	}

	@Override
	protected String[] childrenNamesSpi() throws BackingStoreException {
		Node node = basicGetNode();
		if (node == null) {
			throw new IllegalStateException();
		}
		List<Node> l = node.getNodes();
		String[] result = new String[l.size()];
		int idx = 0;
		for (Node child : l) {
			result[idx++] = child.getName();
		}
		return result;
	}

	@Override
	protected AbstractPreferences childSpi(String name) {
		Node node = basicGetNode();
		if (node == null) {
			throw new IllegalStateException();
		}
		// The loop does not break, so if two children share a name, the last one in the list wins.
		boolean found = false;
		Node child = null;
		List<Node> nodes = node.getNodes();
		for (Node n : nodes) {
			if (n.getName().equals(name)) {
				found = true;
				child = n;
			}
		}
		// A child not found is saved immediately, so merely asking for a child name persists an
		// empty node.
		if (!found) {
			child = new Node();
			child.setName(name);
			child.setParent(node);
			child.save();
		}
		return new DBPreferencesImpl(this, child);
	}

	@Override
	protected void flushSpi() throws BackingStoreException {
		// no cache
	}

	@Override
	protected String getSpi(String key) {
		Node node = basicGetNode();
		if (node == null) {
			throw new IllegalStateException();
		}
		List<Property> properties = node.getProperties();
		for (Property property : properties) {
			if (property.getName().equals(key)) {
				return property.getValue();
			}
		}
		// Null means the key is absent, and AbstractPreferences then returns the caller's default.
		return null;
	}

	@Override
	protected String[] keysSpi() throws BackingStoreException {
		Node node = basicGetNode();
		if (node == null) {
			throw new IllegalStateException();
		}
		List<Property> l = node.getProperties();
		String[] result = new String[l.size()];
		int idx = 0;
		for (Property prop : l) {
			result[idx++] = prop.getName();
		}
		return result;
	}

	@Override
	protected void putSpi(String key, String value) {
		Node node = basicGetNode();
		if (node == null) {
			throw new IllegalStateException();
		}
		// An existing key is overwritten in place. Otherwise a new Property is attached through
		// setNode, which also adds it to the node's list before saving.
		boolean found = false;
		List<Property> properties = node.getProperties();
		for (Property property : properties) {
			if (property.getName().equals(key)) {
				property.setValue(value);
				property.save();
				found = true;
				break;
			}
		}
		if (!found) {
			Property property = new Property();
			property.setNode(node);
			property.setName(key);
			property.setValue(value);
			property.save();
		}
	}

	@Override
	protected void removeNodeSpi() throws BackingStoreException {
		Node node = basicGetNode();
		if (node == null) {
			throw new IllegalStateException();
		}
		// AbstractPreferences removes the child nodes before calling this for their parent.
		node.delete();
	}

	@Override
	protected void removeSpi(String key) {
		Node node = basicGetNode();
		if (node == null) {
			throw new IllegalStateException();
		}
		List<Property> properties = node.getProperties();
		// Only the first property with the key is deleted.
		for (Property property : properties) {
			if (property.getName().equals(key)) {
				property.delete();
				break;
			}
		}
	}

	@Override
	protected void syncSpi() throws BackingStoreException {
		// no cache
	}

}
