/*
 * Holds an ordered list of key store entries bound to XML through JAXB, and each entry points back
 * to this store as its parent. Lookup by alias is a linear scan in which the first match wins.
 * addEntry fills in a generated alias when an entry has none. Directory queries go to the context
 * when it is a file environment, and to the global FileEnvironment otherwise.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "virtualKeystore")
public class VirtualKeyStore implements IVirtualKeyStore, IFileEnvironment,
		IContextSupport {

	/**
	 * Each "entry" element is converted through VirtualKeyStoreEntryAdapter. The list starts
	 * empty.
	 */
	@XmlElement(name = "entry")
	@XmlJavaTypeAdapter(VirtualKeyStoreEntryAdapter.class)
	private List<IVirtualKeyStoreEntry> entries = new ArrayList();

	private Object context;

	public VirtualKeyStore() {
	}

	public void addEntry(IVirtualKeyStoreEntry entry) {
		// An entry without an alias gets one generated by VirtualKeyStoreTools from this store. An
		// explicit alias is not checked against existing ones.
		if (entry.getAlias() == null) {
			entry.setAlias(VirtualKeyStoreTools.generateKeyStoreAlias(this));
		}
		entry.setParent(this);
		this.entries.add(entry);
	}

	/**
	 * JAXB calls this after unmarshalling. The entries it created have no parent yet, so each one
	 * is linked back to this store here.
	 */
	public void afterUnmarshal(Unmarshaller u, Object parent) {
		for (IVirtualKeyStoreEntry entry : this.entries) {
			entry.setParent(this);
		}
	}

	public boolean containsAlias(String alias) {
		for (IVirtualKeyStoreEntry entry : this.entries) {
			// A null alias throws NullPointerException here, and the same holds in getEntry.
			if (alias.equals(entry.getAlias())) {
				return true;
			}
		}
		return false;
	}

	protected IFileEnvironment getFileEnvironment() {
		// A null or unrelated context falls back to FileEnvironment.get().
		if (context instanceof IFileEnvironment) {
			return (IFileEnvironment) context;
		} else {
			return FileEnvironment.get();
		}
	}

	public File getBaseDir() {
		return getFileEnvironment().getBaseDir();
	}

	@SuppressWarnings("unchecked")
	public Iterator<IVirtualKeyStoreEntry> entryIterator() {
		// Iterating over a copy lets callers add or remove entries during iteration without a
		// ConcurrentModificationException.
		return new ArrayList<IVirtualKeyStoreEntry>(this.entries).iterator();
	}

	public IVirtualKeyStoreEntry getEntry(String alias) {
		for (IVirtualKeyStoreEntry entry : this.entries) {
			if (alias.equals(entry.getAlias())) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Only the first entry with the alias is removed, and its parent link is cleared.
	 */
	public void removeEntry(String alias) {
		IVirtualKeyStoreEntry entry = getEntry(alias);
		if (entry != null) {
			this.entries.remove(entry);
			entry.setParent(null);
		}
	}

	public int size() {
		return this.entries.size();
	}

	public File getProfileDir() {
		return getFileEnvironment().getProfileDir();
	}

	public File getTempDir() {
		return getFileEnvironment().getTempDir();
	}

	public File getWorkingDir() {
		return getFileEnvironment().getWorkingDir();
	}

	public void setContext(Object context) throws ConfigurationException {
		this.context = context;
	}

	public Object getContext() {
		return this.context;
	}

}
