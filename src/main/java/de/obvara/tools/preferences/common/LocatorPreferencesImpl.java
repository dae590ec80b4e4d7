package de.obvara.tools.preferences.common;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

/**
 * A java.util.prefs tree kept in memory and stored as a whole in a locator (the format is given by
 * the persistence). Flushing any node writes the tree when something changed.
 */
public class LocatorPreferencesImpl extends AbstractPreferences {

	private final Map<String, LocatorPreferencesImpl> children = new LinkedHashMap<String, LocatorPreferencesImpl>();

	private boolean dirty;

	private ILocator locator;

	/**
	 * The root, kept so that finding it takes no node's lock ({@link #parent()} takes it): the
	 * nodes' locks are taken before the root's monitor, never while holding it.
	 */
	private final LocatorPreferencesImpl root;

	private XMLPreferencesPersistence persistence;

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public LocatorPreferencesImpl(LocatorPreferencesImpl parent, String name) {
		super(parent, parent == null ? "" : name); //$NON-NLS-1$
		root = parent == null ? this : parent.root;
	}

	@Override
	protected AbstractPreferences childSpi(String name) {
		synchronized (getRoot()) {
			LocatorPreferencesImpl child = children.get(name);
			if (child == null) {
				child = new LocatorPreferencesImpl(this, name);
				children.put(name, child);
				getRoot().dirty = true;
			}
			return child;
		}
	}

	@Override
	protected String[] childrenNamesSpi() throws BackingStoreException {
		synchronized (getRoot()) {
			return children.keySet().toArray(new String[children.size()]);
		}
	}

	@Override
	protected void flushSpi() throws BackingStoreException {
		LocatorPreferencesImpl root = getRoot();
		org.dom4j.Document document;
		// one flush at a time from snapshot to write, so no older snapshot is written last
		synchronized (root.children) {
			synchronized (root) {
				if (!root.dirty || root.locator == null || root.persistence == null) {
					return;
				}
				document = root.persistence.toDocument(root);
				root.dirty = false;
			}
			try {
				root.persistence.write(root.locator, document);
			} catch (IOException e) {
				synchronized (root) {
					root.dirty = true;
				}
				throw new BackingStoreException(e);
			}
		}
	}

	/**
	 * The child nodes (call while holding the root's monitor).
	 */
	Map<String, LocatorPreferencesImpl> getChildren() {
		return children;
	}

	/**
	 * The values of this node (call while holding the root's monitor).
	 */
	Map<String, String> getValues() {
		return values;
	}

	public ILocator getLocator() {
		return getRoot().locator;
	}

	public XMLPreferencesPersistence getPersistence() {
		return getRoot().persistence;
	}

	protected LocatorPreferencesImpl getRoot() {
		return root;
	}

	@Override
	protected String getSpi(String key) {
		synchronized (getRoot()) {
			return values.get(key);
		}
	}

	@Override
	protected String[] keysSpi() throws BackingStoreException {
		synchronized (getRoot()) {
			return values.keySet().toArray(new String[values.size()]);
		}
	}

	/**
	 * Reads the tree from the locator (a missing locator leaves it empty).
	 */
	public void load() throws IOException {
		LocatorPreferencesImpl root = getRoot();
		if (root.locator == null || root.persistence == null) {
			throw new IOException("no locator or persistence"); //$NON-NLS-1$
		}
		if (!root.locator.exists()) {
			return;
		}
		root.persistence.load(root.locator, root);
		synchronized (root) {
			root.dirty = false;
		}
	}

	@Override
	protected void putSpi(String key, String value) {
		synchronized (getRoot()) {
			values.put(key, value);
			getRoot().dirty = true;
		}
	}

	@Override
	protected void removeNodeSpi() throws BackingStoreException {
		LocatorPreferencesImpl parent = (LocatorPreferencesImpl) parent();
		synchronized (getRoot()) {
			if (parent != null) {
				parent.children.remove(name());
			}
			getRoot().dirty = true;
		}
	}

	@Override
	protected void removeSpi(String key) {
		synchronized (getRoot()) {
			if (values.remove(key) != null) {
				getRoot().dirty = true;
			}
		}
	}

	public void setLocator(ILocator locator) {
		getRoot().locator = locator;
	}

	public void setPersistence(XMLPreferencesPersistence persistence) {
		getRoot().persistence = persistence;
	}

	@Override
	protected void syncSpi() throws BackingStoreException {
		// the tree in memory is the reference
	}
}
