/*
 * Presents a link node as a folder: every container operation is forwarded to the linked node cast
 * to IDBFolder. Created and looked-up nodes therefore belong to the target folder and not to the
 * link itself.
 */
package de.obvara.model.common.file;

import java.io.IOException;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_dblink")
@DiscriminatorValue("L")
public class DBFolderLink extends DBLink implements IDBFolder {

	@Override
	public void addNode(IDBNode node) {
		((IDBFolder) getLinked()).addNode(node);
	}

	@Override
	public IDBFile createFile(String path) throws IOException {
		return ((IDBFolder) getLinked()).createFile(path);
	}

	@Override
	public IDBFolder createFolder(String path) throws IOException {
		return ((IDBFolder) getLinked()).createFolder(path);
	}

	@Override
	public IDBNode getNode(String name) {
		return ((IDBFolder) getLinked()).getNode(name);
	}

	@Override
	public List<IDBNode> getNodes() {
		return ((IDBFolder) getLinked()).getNodes();
	}

	/**
	 * Overrides stay explicit so a link reports folder semantics regardless of its target.
	 */
	@Override
	public boolean isFile() {
		return false;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	@Override
	public void removeNode(IDBNode node) {
		((IDBFolder) getLinked()).removeNode(node);
	}

}
