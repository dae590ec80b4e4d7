/*
 * Holds an attachment's fixed name and its file, plus free attributes kept in its own
 * AttributeMap. The attribute methods hand straight to that map, so setting a null value removes
 * the key.
 */
package de.obvara.tools.attachment;

import java.io.File;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

/**
 * A named file that accompanies a processed document, with free attributes.
 */
public class Attachment implements IAttributeSupport {

	private final String name;

	/**
	 * Not final, unlike the name, so setFile can repoint it after the file moves.
	 */
	private File file;

	private final AttributeMap attributes = new AttributeMap();

	public Attachment(String name, File file) {
		this.name = name;
		this.file = file;
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return name;
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	/** Points the attachment to its file's new place. */
	public void setFile(File file) {
		this.file = file;
	}

	@Override
	public String toString() {
		return "Attachment " + name + " (" + file + ")";
	}
}
