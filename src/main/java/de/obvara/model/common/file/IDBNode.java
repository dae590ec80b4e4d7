package de.obvara.model.common.file;

/**
 * A single node in a Folder structure.
 */
public interface IDBNode {

	/**
	 * The name of the node
	 */
	String getName();

	/**
	 * The enclosing folder of the node.
	 */
	IDBFolder getParent();

	/**
	 * The path of the node, starting at the filesystem root.
	 */
	String getPath();

	/**
	 * 
	 * @return <code>true</code> if this node is a file.
	 */
	boolean isFile();

	/**
	 * 
	 * @return <code>true</code> if this node is a folder.
	 */
	boolean isFolder();

	/**
	 * 
	 * @return <code>true</code> if this node is a link
	 */
	boolean isLink();

	/**
	 * Names must be unique within a folder for lookups to be unambiguous.
	 */
	void setName(String name);

}
