package de.obvara.tools.preferences;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.preferences.common.LocatorPreferencesImpl;
import de.obvara.tools.preferences.common.XMLPreferencesPersistence;

import java.io.File;
import java.io.IOException;

/**
 * Holds the application's preferences factory. Unless another is set, the preferences are kept
 * in an XML file: the system property "de.obvara.preferences.file", else
 * "preferences.xml" in the profile directory of the file environment. The main node is the root's
 * child "_default".
 */
public class PreferencesFactory implements IPreferencesFactory {

	private static IPreferencesFactory active;

	public static final String PROPERTY_FILE = "de.obvara.preferences.file"; //$NON-NLS-1$

	/**
	 * Created lazily on first call. A factory set before that replaces the default, and set(null)
	 * makes the next call build a new default.
	 */
	public static synchronized IPreferencesFactory get() {
		if (active == null) {
			active = new PreferencesFactory(defaultFile());
		}
		return active;
	}

	protected static File defaultFile() {
		String path = System.getProperty(PROPERTY_FILE);
		// An empty property counts as unset.
		if (path != null && path.length() > 0) {
			return new File(path);
		}
		return new File(FileEnvironment.get().getProfileDir(), "preferences.xml"); //$NON-NLS-1$
	}

	public static synchronized void set(IPreferencesFactory factory) {
		active = factory;
	}

	private final File file;

	private IPreferences main;

	private IPreferences root;

	public PreferencesFactory(File file) {
		super();
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	@Override
	public synchronized IPreferences getMain() {
		if (main == null) {
			// Cached, so every call returns the same node object.
			main = getRoot().node("_default"); //$NON-NLS-1$
		}
		return main;
	}

	@Override
	public synchronized IPreferences getRoot() {
		if (root == null) {
			// The root always has the empty name. Locator and persistence must be set before load,
			// which otherwise throws.
			LocatorPreferencesImpl impl = new LocatorPreferencesImpl(null, ""); //$NON-NLS-1$
			impl.setLocator(new FileLocator(file));
			impl.setPersistence(new XMLPreferencesPersistence());
			try {
				impl.load();
			} catch (IOException e) {
				// unreadable preferences start empty; the next flush rewrites them
			}
			// Assigned even when loading failed, so the file is not read again by later calls.
			root = new PreferencesAdapter(null, impl);
		}
		return root;
	}
}
