/*
 * Presents a link node as a file: content, length and writes all pass through to the linked node
 * cast to IDBFile.
 */
package de.obvara.model.common.file;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_dblink")
@DiscriminatorValue("l")
public class DBFileLink extends DBLink implements IDBFile {

	@Override
	public byte[] getContent() {
		return ((IDBFile) getLinked()).getContent();
	}

	@Override
	public int getLength() {
		return ((IDBFile) getLinked()).getLength();
	}

	@Override
	public boolean isFile() {
		return true;
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	/**
	 * Writes go to the linked target, so every link to that node sees the new content.
	 */
	@Override
	public void setContent(byte[] content) {
		((IDBFile) getLinked()).setContent(content);
	}

}
