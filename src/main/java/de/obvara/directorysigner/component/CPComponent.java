/*
 * Holds a component as a list of file entries, kept in the order they are added, plus a free
 * attribute map. The digester parser fills it through addFile, and the serializer writes the list
 * back as XML.
 */
package de.obvara.directorysigner.component;

import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A component/extension of an "Content Package"
 * 
 * 
 */
public class CPComponent implements IAttributeSupport {

	private List<CPFile> files = new ArrayList<CPFile>();

	private final AttributeMap attributes = new AttributeMap();

	public CPComponent() {
		super();
	}

	/**
	 * @param file
	 */
	public void addFile(CPFile file) {
		files.add(file);
	}

	public final Object getAttribute(Object key) {
		return attributes.get(key);
	}

	/**
	 * @return The file with the given name, or null if there is none.
	 */
	public CPFile getFile(String relativePath) {
		if (relativePath == null) {
			return null;
		}
		for (Iterator iterator = files.iterator(); iterator.hasNext();) {
			CPFile file = (CPFile) iterator.next();
			if (relativePath.equals(file.getName())) {
				return file;
			}
		}
		return null;
	}

	public List<CPFile> getFiles() {
		// Returns the live list, so any change a caller makes to it also changes this component.
		return files;
	}

	public final Object removeAttribute(Object key) {
		return attributes.remove(key);
	}

	public final Object setAttribute(Object key, Object value) {
		return attributes.put(key, value);
	}
}
