/*
 * Maps a folder whose child list is the inverse of each child's parent reference, cascading all
 * operations to the children. Paths are split at the first separator and handled recursively, one
 * segment per folder level. createFile and createFolder create missing intermediate folders,
 * saving each new node before linking it. A leading separator hands the whole path to the active
 * DBFileSystem root.
 */
package de.obvara.model.common.file;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@Table(name = "t_dbfolder")
@DiscriminatorValue("D")
@PrimaryKeyJoinColumn(name = "fk_dbnode")
public class DBFolder extends DBNode implements IDBFolder {

	/**
	 * the folder's child nodes.
	 */
	@OneToMany(targetEntity = DBNode.class, fetch = FetchType.LAZY, mappedBy = "parent", cascade = CascadeType.ALL)
	private List<IDBNode> nodes = new ArrayList<IDBNode>();

	/**
	 * A node already in the list is ignored. Otherwise the list is updated and the child's parent
	 * is set, but the child's former parent list is not touched.
	 */
	@Override
	public void addNode(IDBNode node) {
		if (nodes.contains(node)) {
			return;
		}
		basicAddNode(node);
		((DBNode) node).basicSetParent(this);
	}

	public void basicAddNode(IDBNode node) {
		if (willChange("nodes", null, null) == false)
			return;
		nodes.add(node);
	}

	public void basicRemoveNode(IDBNode node) {
		if (willChange("nodes", null, null) == false)
			return;
		nodes.remove(node);
	}

	/**
	 * Worked trace: "a/b/c.txt" splits into "a" and "b/c.txt"; folder "a" is found or created,
	 * then the call recurses until "c.txt" has a single segment and a DBFile is found or created.
	 * An existing folder in the last segment raises an IOException.
	 */
	@Override
	public IDBFile createFile(String path) throws IOException {
		if (path.startsWith(DBFileSystem.SEPARATOR)) {
			return DBFileSystem.get().createFile(path);
		}
		String[] segment = path.split(DBFileSystem.SEPARATOR, 2);
		IDBNode node = getNode(segment[0]);
		if (segment.length == 2) {
			if (node == null) {
				node = new DBFolder();
				node.setName(segment[0]);
				((DBNode) node).save();
				addNode(node);
			}
			if (node.isFolder()) {
				return ((IDBFolder) node).createFile(segment[1]);
			}
			throw new IOException("node '" + node.getName() + "' not a folder");
		} else {
			if (node == null) {
				node = new DBFile();
				node.setName(segment[0]);
				((DBNode) node).save();
				addNode(node);
			}
			if (node.isFolder()) {
				throw new IOException("node '" + node.getName() + "' not a file");
			}
			return (IDBFile) node;
		}
	}

	@Override
	public IDBFolder createFolder(String path) throws IOException {
		if (path.startsWith(DBFileSystem.SEPARATOR)) {
			return DBFileSystem.get().createFolder(path);
		}
		// Same recursion as createFile, except that the last segment is found or created as a
		// folder; an existing file there raises an IOException.
		String[] segment = path.split(DBFileSystem.SEPARATOR, 2);
		IDBNode node = getNode(segment[0]);
		if (segment.length == 2) {
			if (node == null) {
				node = new DBFolder();
				node.setName(segment[0]);
				((DBFolder) node).save();
				addNode(node);
			}
			if (node.isFolder()) {
				return ((IDBFolder) node).createFolder(segment[1]);
			}
			throw new IOException("node '" + node.getName() + "' not a folder");
		} else {
			if (node == null) {
				node = new DBFolder();
				node.setName(segment[0]);
				((DBFolder) node).save();
				addNode(node);
			}
			if (node.isFolder()) {
				return (IDBFolder) node;
			}
			throw new IOException("node '" + node.getName() + "' not a folder");
		}
	}

	@Override
	public IDBNode getNode(String path) {
		// Checked first so absolute paths work from any folder.
		if (path.startsWith(DBFileSystem.SEPARATOR)) {
			return DBFileSystem.get().selectByPath(path);
		}
		String[] segment = path.split(DBFileSystem.SEPARATOR, 2);
		IDBNode node = null;
		// Linear scan; if names repeat, the first matching child wins.
		for (IDBNode current : nodes) {
			if (current.getName().equals(segment[0])) {
				node = current;
				break;
			}
		}
		if (node == null) {
			return null;
		}
		if (segment.length == 2) {
			if (node.isFolder()) {
				return ((IDBFolder) node).getNode(segment[1]);
			}
			// A remaining path under a file cannot resolve, so null is returned.
			return null;
		}
		return node;
	}

	/**
	 * Returns the live mapped list; changes to it bypass willChange.
	 */
	@Override
	public List<IDBNode> getNodes() {
		return nodes;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	/**
	 * Absent nodes are ignored; otherwise the list entry is removed and the child's parent
	 * cleared.
	 */
	@Override
	public void removeNode(IDBNode node) {
		if (!nodes.contains(node)) {
			return;
		}
		basicRemoveNode(node);
		((DBNode) node).basicSetParent(null);
	}

}
