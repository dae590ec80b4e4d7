package de.obvara.security.virtualkeystore;

import java.util.Iterator;

/**
 * Entries are addressed by alias; removeEntry is what IVirtualKeyStoreEntry.dispose calls.
 */
public interface IVirtualKeyStore {

	public void addEntry(IVirtualKeyStoreEntry entry);

	public boolean containsAlias(String alias);

	/**
	 * An iterator that traverses over all {@link IVirtualKeyStoreEntry}.
	 * 
	 * @return Iterator over {@link IVirtualKeyStoreEntry}.
	 */
	public Iterator<IVirtualKeyStoreEntry> entryIterator();

	public IVirtualKeyStoreEntry getEntry(String alias);

	public void removeEntry(String alias);

	public int size();

}
