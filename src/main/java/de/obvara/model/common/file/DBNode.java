/*
 * Base entity for the tree, stored with joined inheritance and a one-character type column: F for
 * files, D for folders, l for file links and L for folder links. Each node keeps a tracked name
 * and an optional parent folder. setParent keeps the parent reference and the folder's child list
 * consistent. basicSetParent changes one side only.
 */
package de.obvara.model.common.file;

import de.obvara.jpa.common.TrackedPersistentObject;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A single node in a Folder structure.
 */
@Entity
@Table(name = "t_dbnode")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "c_type", discriminatorType = DiscriminatorType.CHAR)
public abstract class DBNode extends TrackedPersistentObject implements IDBNode {

	/**
	 * the folder containing this node.
	 * 
	 * @jpa.property
	 */
	@ManyToOne(fetch = FetchType.LAZY, optional = true, cascade = CascadeType.MERGE)
	@JoinColumn(name = "fk_parent", nullable = true)
	private DBFolder parent;

	/**
	 * the name of the node.
	 * 
	 * @jpa.property
	 */
	@Column(name = "c_name")
	private String name;

	/**
	 * Updates only this side; callers must also fix the folder list, as addNode and setParent do.
	 */
	public void basicSetParent(DBFolder folder) {
		if (willChange("parent", null, null) == false)
			return;
		this.parent = folder;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IDBFolder getParent() {
		return parent;
	}

	/**
	 * Recurses up to the root and prefixes each name with the separator. For example, b in folder
	 * a under the root yields "/de.obvara.filesystem.root/a/b", because the root's own name is
	 * included.
	 */
	@Override
	public String getPath() {
		StringBuilder buffer = new StringBuilder();
		getPath(buffer);
		return buffer.toString();
	}

	protected void getPath(StringBuilder buffer) {
		if (getParent() != null) {
			((DBFolder) getParent()).getPath(buffer);
		}
		buffer.append(DBFileSystem.SEPARATOR);
		buffer.append(getName());
	}

	@Override
	public boolean isFile() {
		return false;
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public boolean isLink() {
		return false;
	}

	@Override
	public void setName(String name) {
		if (willChange("name", null, null) == false)
			return;
		this.name = name;
	}

	/**
	 * No-op for the same folder. Otherwise the node leaves the old list, the reference is set, and
	 * it joins the new list; null only detaches it.
	 */
	public void setParent(DBFolder folder) {
		if (parent == folder) {
			return;
		}
		if (parent != null) {
			parent.basicRemoveNode(this);
		}
		basicSetParent(folder);
		if (parent != null) {
			parent.basicAddNode(this);
		}
	}

}
