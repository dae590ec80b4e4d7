package de.obvara.directorysigner.filesystem;

import de.obvara.tools.attribute.AttributeMap;

import java.io.File;

/**
 * Base node that wraps a possibly virtual file and resolves it through a resolver, either its own
 * or one inherited from its parent.
 */
abstract public class FSElement implements IFSElement {

	private File impl;

	private IFileResolver resolver;

	private IFSDirectory parent;

	private final AttributeMap attributes = new AttributeMap();

	public FSElement(File file) {
		super();
		impl = file;
	}

	public FSElement(File file, IFileResolver resolver) {
		super();
		impl = file;
		this.resolver = resolver;
	}

	public FSElement(File file, IFSDirectory parent) {
		super();
		impl = file;
		this.parent = parent;
	}

	/**
	 * Equality compares resolved files, so two virtual paths mapped to the same real file are
	 * equal. hashCode is not overridden to match.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof FSElement)) {
			return false;
		}
		FSElement other = (FSElement) obj;
		// A null wrapped file equals only an element whose resolved file is also null.
		if (getImpl() == null) {
			return other.getFile() == null;
		}
		return getFile().equals(other.getFile());
	}

	/**
	 * Checks the resolved file, so a virtual path counts as existing when its mapped target
	 * exists.
	 */
	public boolean exists() {
		return getFile().exists();
	}

	public final Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	/**
	 * File name as seen by the virtual directory implementation
	 * 
	 * @return The file as seen by the virtual directory implementation
	 */
	public File getFile() {
		return resolveFile(getImpl());
	}

	/**
	 * The wrapped file
	 * <p>
	 * 
	 * That is the file as it is present on the illusion containing the virtual
	 * directories. For non-virtual directories this is for example the file from the
	 * disk. For virtual directories this maybe a file name that need not resolve.
	 * 
	 * @return The wrapped file
	 */
	public File getImpl() {
		return impl;
	}

	public String getName() {
		return getImpl().getName();
	}

	public IFSDirectory getParent() {
		return parent;
	}

	/**
	 * Looked up lazily and cached: first the own resolver, then the parent's, then the default.
	 * Changing the parent's resolver later has no effect on an element that has already cached
	 * one.
	 */
	public IFileResolver getResolver() {
		if (resolver == null) {
			if (getParent() != null) {
				resolver = getParent().getResolver();
			}
			if (resolver == null) {
				resolver = DefaultFileResolver.INSTANCE;
			}
		}
		return resolver;
	}

	public boolean isDirectory() {
		return false;
	}

	public boolean isFile() {
		return false;
	}

	public final Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	/**
	 * Return a corresponding real file, if {@code file} is a virtual file.
	 * 
	 * @param file
	 *            The virtual file to resolve
	 * @return The file to be used for access
	 */
	protected File resolveFile(File file) {
		return getResolver().resolveFile(file);
	}

	public final Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);

	}

	/**
	 * Changing the parent does not clear a resolver that was already cached.
	 */
	public void setParent(FSDirectory parent) {
		this.parent = parent;
	}

}
