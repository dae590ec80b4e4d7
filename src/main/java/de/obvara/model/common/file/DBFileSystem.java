/*
 * Holds a replaceable, process-wide active instance that reaches the tree through a root DBFolder
 * with no parent and a fixed name. Absolute paths have their leading separator stripped and are
 * resolved relative to that root. initialize creates the root when the lookup throws. Create and
 * lookup calls all run a root query first.
 */
package de.obvara.model.common.file;

import de.obvara.jpa.common.JPARealm;

import java.io.IOException;
import java.util.List;

import javax.persistence.Query;

public class DBFileSystem {

	/**
	 * Mutable static; set swaps the instance that DBFolder and DBFileLocator reach through get.
	 */
	private static DBFileSystem ACTIVE = new DBFileSystem();

	private static final String ROOTNAME = "de.obvara.filesystem.root";

	public static DBFileSystem get() {
		return ACTIVE;
	}

	public static void set(DBFileSystem fileSystem) {
		ACTIVE = fileSystem;
	}

	public static final String SEPARATOR = "/";

	public IDBFile createFile(String path) throws IOException {
		if (!path.startsWith(SEPARATOR)) {
			throw new IOException("path must be absolute");
		}
		// For example, "/a/b.txt" becomes root.createFile("a/b.txt").
		return ((DBFolder) selectRoot()).createFile(path.substring(1));
	}

	public IDBFolder createFolder(String path) throws IOException {
		if (!path.startsWith(SEPARATOR)) {
			throw new IOException("path must be absolute");
		}
		return ((DBFolder) selectRoot()).createFolder(path.substring(1));
	}

	protected DBFolder createRoot() {
		DBFolder root = new DBFolder();
		root.setName(ROOTNAME);
		root.save();
		return root;
	}

	/**
	 * Any failure of the lookup, not only a missing root, leads to creating a new root.
	 */
	public void initialize() {
		try {
			selectRoot();
		} catch (Exception e) {
			createRoot();
		}
	}

	public IDBNode selectByPath(String path) {
		if (path.startsWith(SEPARATOR)) {
			return selectRoot().getNode(path.substring(1));
		}
		// Relative paths are also resolved from the root, so "a/b" and "/a/b" find the same node.
		return selectRoot().getNode(path);
	}

	public IDBFolder selectRoot() {
		Query query = JPARealm.getRealm().getEntityManager()
				.createQuery(
						"SELECT x FROM DBFolder x WHERE x.parent IS NULL AND x.name = :name");
		query.setParameter("name", ROOTNAME);
		List list = query.getResultList();
		if (list.size() == 0) {
			throw new IllegalStateException("filesystem root not found");
		}
		// If several roots match, the first result is used.
		return (DBFolder) list.get(0);
	}

}
