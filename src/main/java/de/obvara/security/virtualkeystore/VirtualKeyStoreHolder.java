/*
 * Wraps a file-backed virtual key store and keeps it in step with that file. Each store operation
 * goes through basicGetImpl, which calls refresh. When the FileLocator recorded at the last parse
 * or save reports the file out of sync, refresh parses the file again, and listeners on the
 * EventDispatcher get a change event. Mutating calls also fire that event but do not write the
 * file; save writes it and re-syncs the locator so the next read does not reparse its own output.
 * The holder also acts as the file environment handed to the wrapped store.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

public class VirtualKeyStoreHolder implements INotificationSupport,
		IVirtualKeyStore, IFileEnvironment {
	/**
	 * Null until reparse runs, and replaced wholesale on every reparse, so in-memory changes not
	 * yet saved are dropped when the file changes on disk.
	 */
	private IVirtualKeyStore impl;

	private final File file;

	/**
	 * Null before the first reparse; refresh dereferences it, so reparse must run before any store
	 * call, as createFromFile ensures.
	 */
	private ILocator locator;

	private EventDispatcher dispatcher = new EventDispatcher(this);

	/**
	 * Convenient creation method that allows for intermediate creation steps.
	 * 
	 * @param filePath
	 * @return
	 * @throws IOException
	 */
	static public VirtualKeyStoreHolder createFromFile(File filePath)
			throws IOException {
		// reparse runs right after construction so that impl and locator exist before the holder
		// is handed out.
		VirtualKeyStoreHolder result = new VirtualKeyStoreHolder(filePath);
		result.reparse();
		return result;
	}

	public VirtualKeyStoreHolder(File filePath) {
		super();
		this.file = filePath;
	}

	/**
	 * @param entry
	 * @see de.obvara.security.virtualkeystore.IVirtualKeyStore#addEntry(de.obvara.security.virtualkeystore.IVirtualKeyStoreEntry)
	 */
	@Override
	public void addEntry(IVirtualKeyStoreEntry entry) {
		// The change stays in memory until save is called; the event fires after the wrapped store
		// has been updated.
		basicGetImpl().addEntry(entry);
		triggerChanged();
	}

	/**
	 * @param type
	 * @param listener
	 * @see de.obvara.tools.event.INotificationSupport#addNotificationListener(de.obvara.tools.event.EventType,
	 *      de.obvara.tools.event.INotificationListener)
	 */
	@Override
	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	protected IVirtualKeyStore basicGetImpl() {
		try {
			// refresh may reparse and replace impl, so the value returned is read afterwards; its
			// IOException is rethrown unchecked because the store interface methods declare none.
			refresh();
		} catch (IOException e) {
			throw new TunnelingException(e);
		}
		return impl;
	}

	/**
	 * @param alias
	 * @return
	 * @see de.obvara.security.virtualkeystore.IVirtualKeyStore#containsAlias(java.lang.String)
	 */
	@Override
	public boolean containsAlias(String alias) {
		return basicGetImpl().containsAlias(alias);
	}

	/**
	 * @return
	 * @see de.obvara.security.virtualkeystore.IVirtualKeyStore#entryIterator()
	 */
	@Override
	public Iterator<IVirtualKeyStoreEntry> entryIterator() {
		return basicGetImpl().entryIterator();
	}

	/**
	 * @param alias
	 * @return
	 * @see de.obvara.security.virtualkeystore.IVirtualKeyStore#getEntry(java.lang.String)
	 */
	@Override
	public IVirtualKeyStoreEntry getEntry(String alias) {
		return basicGetImpl().getEntry(alias);
	}

	public File getFile() {
		return file;
	}

	/**
	 * @return Returns the locator.
	 */
	protected ILocator getLocator() {
		return locator;
	}

	/**
	 * @throws IOException
	 */
	protected synchronized void refresh() throws IOException {
		// Synchronized like reparse, so two threads that both see a changed file do not interleave
		// parsing; the change event fires only when a reparse actually happened.
		if (getLocator().isOutOfSynch()) {
			reparse();
			triggerChanged();
		}
	}

	/**
	 * @param alias
	 * @see de.obvara.security.virtualkeystore.IVirtualKeyStore#removeEntry(java.lang.String)
	 */
	@Override
	public void removeEntry(String alias) {
		basicGetImpl().removeEntry(alias);
		triggerChanged();
	}

	@Override
	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * @throws IOException
	 */
	protected synchronized void reparse() throws IOException {
		// A missing file, or a path that is a directory, yields an empty VirtualKeyStore instead
		// of an error, so a store can start empty and be saved to that path later.
		if (getFile().isFile()) {
			FileInputStream inputStream = new FileInputStream(getFile());
			try {
				impl = VirtualKeyStoreTools.createVirtualKeyStore(inputStream);
			} finally {
				StreamTools.close(inputStream);
			}
		} else {
			impl = new VirtualKeyStore();
		}
		// The holder passes itself as context; a ConfigurationException is wrapped in an
		// IOException to fit this method's signature.
		if (impl instanceof IContextSupport) {
			try {
				((IContextSupport) impl).setContext(this);
			} catch (ConfigurationException e) {
				throw new IOException(e);
			}
		}
		// The locator is taken after loading, so the state just read counts as in sync.
		updateLocator();
	}

	/**
	 * @throws IOException
	 */
	public void save() throws IOException {
		// Before the first reparse there is no store, so nothing is written.
		if (impl == null) {
			return;
		}
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(getFile());
			VirtualKeyStoreTools.serialize(impl, outputStream);
		} finally {
			StreamTools.close(outputStream);
		}
		// Re-syncing after the write stops refresh from treating the holder's own write as an
		// outside change and reparsing.
		updateLocator();
	}

	/**
	 * @return
	 * @see de.obvara.security.virtualkeystore.IVirtualKeyStore#size()
	 */
	@Override
	public int size() {
		return basicGetImpl().size();
	}

	protected void triggerChanged() {
		// Empty attribute name and null old and new values: listeners learn only that something
		// changed, not what.
		dispatcher.triggerEvent(new AttributeChangedEvent(this, "", null, null));
	}

	protected void updateLocator() {
		FileLocator newLocator = new FileLocator(getFile());
		// The new locator is synced before it replaces the old one, so refresh never checks
		// against a locator that has not yet recorded the file.
		newLocator.setSynchSynchronous(true);
		newLocator.synch();
		locator = newLocator;
	}

	/*
	 * @see
	 * de.obvara.tools.environment.file.IFileEnvironment#getBaseDir()
	 */
	@Override
	public File getBaseDir() {
		// getParentFile returns null when the file path has no directory part.
		return this.getFile().getParentFile();
	}

	/*
	 * @see
	 * de.obvara.tools.environment.file.IFileEnvironment#getProfileDir()
	 */
	@Override
	public File getProfileDir() {
		// Profile, temp and working directories come from the global FileEnvironment; only the
		// base directory depends on this holder's file.
		return FileEnvironment.get().getProfileDir();
	}

	/*
	 * @see
	 * de.obvara.tools.environment.file.IFileEnvironment#getTempDir()
	 */
	@Override
	public File getTempDir() {
		return FileEnvironment.get().getTempDir();
	}

	/*
	 * @see
	 * de.obvara.tools.environment.file.IFileEnvironment#getWorkingDir()
	 */
	@Override
	public File getWorkingDir() {
		return FileEnvironment.get().getWorkingDir();
	}

}
