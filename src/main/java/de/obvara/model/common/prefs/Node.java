/*
 * Maps a preferences tree node to table t_prefsnode with a name, an optional parent link, and
 * lazily loaded lists of child nodes and properties that cascade all operations. Each mutator asks
 * willChange first and leaves the state untouched when it refuses. The basic methods touch only
 * this side of an association, while addNode, removeNode and setParent update both ends. getNode
 * resolves slash-separated relative paths through the in-memory child lists.
 */
package de.obvara.model.common.prefs;

import de.obvara.jpa.common.TrackedPersistentObject;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "t_prefsnode")
@SuppressWarnings("serial")
public class Node extends TrackedPersistentObject {
	@OneToMany(mappedBy = "node", fetch = FetchType.LAZY, cascade = { CascadeType.ALL })
	private List<Property> properties = new ArrayList<Property>();

	@OneToMany(mappedBy = "parent", fetch = FetchType.LAZY, cascade = { CascadeType.ALL })
	private List<Node> nodes = new ArrayList<Node>();

	@ManyToOne(fetch = FetchType.LAZY, optional = true, cascade = { CascadeType.MERGE })
	@JoinColumn(name = "fk_prefsnode", nullable = true)
	private Node parent;

	@Column(name = "c_name", nullable = false)
	private String name;

	/**
	 * The contains check stops duplicate entries. The child's parent field is set directly, so it
	 * is not removed from a previous parent's list.
	 */
	public void addNode(Node node) {
		if (nodes.contains(node)) {
			return;
		}
		basicAddNode(node);
		node.basicSetParent(this);
	}

	public void basicAddNode(Node node) {
		if (!willChange("nodes", null, null)) {
			return;
		}
		nodes.add(node);
	}

	public void basicAddProperty(Property property) {
		if (!willChange("properties", null, null)) {
			return;
		}
		properties.add(property);
	}

	public void basicRemoveNode(Node node) {
		if (!willChange("nodes", null, null)) {
			return;
		}
		nodes.remove(node);
	}

	public void basicRemoveProperty(Property property) {
		if (!willChange("properties", null, null)) {
			return;
		}
		properties.remove(property);
	}

	public void basicSetParent(Node parent) {
		if (!willChange("parent", null, null)) {
			return;
		}
		this.parent = parent;
	}

	public String getName() {
		return name;
	}

	/**
	 * Select the {@link Node} below me with relative path descriptor.
	 */
	public Node getNode(String path) {
		// Absolute paths yield null. For example, "a/b/c" splits into "a" and "b/c", the first
		// child named "a" is taken, and the lookup recurses with "b/c".
		if (path.startsWith("/")) {
			return null;
		}
		String[] split = path.split("/", 2);
		Node theChild = null;
		for (Node child : nodes) {
			if (child.getName().equals(split[0])) {
				theChild = child;
				break;
			}
		}
		if (theChild == null) {
			return null;
		}
		if (split.length == 2) {
			return theChild.getNode(split[1]);
		}
		return theChild;
	}

	public List<Node> getNodes() {
		return nodes;
	}

	public Node getParent() {
		return parent;
	}

	public List<Property> getProperties() {
		return properties;
	}

	/**
	 * After the child leaves the list, its parent link is cleared, leaving it without a parent.
	 */
	public void removeNode(Node node) {
		if (!nodes.contains(node)) {
			return;
		}
		basicRemoveNode(node);
		node.basicSetParent(null);
	}

	public void setName(String name) {
		if (!willChange("name", null, null)) {
			return;
		}
		this.name = name;
	}

	/**
	 * The identity check prevents adding this node twice to the same parent. Otherwise it leaves
	 * the old parent's list, takes the new field value, and joins the new parent's list.
	 */
	public void setParent(Node parent) {
		if (this.parent == parent) {
			return;
		}
		if (this.parent != null) {
			this.parent.basicRemoveNode(this);
		}
		basicSetParent(parent);
		if (this.parent != null) {
			this.parent.basicAddNode(this);
		}
	}
}
