/*
 * Contract for folder nodes: children can be looked up by relative path, created along a path,
 * listed, added and removed.
 */
package de.obvara.model.common.file;

import java.io.IOException;
import java.util.List;

public interface IDBFolder extends IDBNode {

	void addNode(IDBNode node);

	public IDBFile createFile(String path) throws IOException;

	public IDBFolder createFolder(String path) throws IOException;

	IDBNode getNode(String name);

	List<IDBNode> getNodes();

	void removeNode(IDBNode node);

}
