/*
 * Shared base for resolvers that find key material by a path. The path is the only field bound to
 * XML; the parent entry and the locator are set at run time. The lazily built file locator and the
 * URI are both derived from the path, which is resolved against the key store owning the parent
 * entry.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

import java.io.File;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Field access means JAXB reads and writes fields directly, so the XmlTransient parent and locator
 * never appear in the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class CommonResolver implements IResolver {

	@XmlTransient
	private IVirtualKeyStoreEntry parent;

	@XmlElement(name = "path")
	private String path;

	@XmlTransient
	private ILocator locator;

	protected CommonResolver() {
		super();
	}

	protected CommonResolver(ILocator locator) {
		super();
		setLocator(locator);
		// The path is taken from the locator's full name, so a serialized resolver records where
		// its locator points.
		setPath(this.locator.getFullName());
	}

	protected CommonResolver(String path) {
		super();
		setPath(path);
	}

	/**
	 * @return Value of property locator.
	 */
	public ILocator getLocator() {
		// The locator is built once from the resolved file and then cached. It stays null while no
		// path is set, and it is not rebuilt if the path or parent change later.
		if (locator == null) {
			if (getPath() != null) {
				locator = new FileLocator(getResolvedFile());
			}
		}
		return locator;
	}

	/**
	 * @return Value of property parent.
	 */
	@Override
	public IVirtualKeyStoreEntry getParent() {
		return parent;
	}

	/**
	 * @return Value of property path.
	 */
	@Override
	public String getPath() {
		return path;
	}

	protected File getResolvedFile() {
		if (getPath() == null) {
			return null;
		}
		// Without a parent entry, the path is used as is, so a relative path resolves against the
		// working directory.
		if (getParent() == null) {
			return new File(getPath());
		}
		// With a parent entry, the path is resolved through the key store that owns that entry.
		return VirtualKeyStoreTools.resolveFile(getParent().getParent(), path);
	}

	/**
	 * @param locator
	 *            Value of property locator.
	 */
	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	/**
	 * @param parent
	 *            Value of property parent.
	 */
	@Override
	public void setParent(IVirtualKeyStoreEntry parent) {
		this.parent = parent;
	}

	/**
	 * @param path
	 *            Value of property path.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public ILocator toLocator() {
		return getLocator();
	}

	@Override
	public String toURI() {
		// Uses the same resolved file as the locator, so the URI follows the same parent-based
		// resolution.
		return getResolvedFile().toURI().toString();
	}

}
