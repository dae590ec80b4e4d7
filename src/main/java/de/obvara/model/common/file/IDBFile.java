/*
 * Contract for file nodes: byte content, a length and a content setter.
 */
package de.obvara.model.common.file;

public interface IDBFile extends IDBNode {

	byte[] getContent();

	int getLength();

	void setContent(byte[] content);

}
