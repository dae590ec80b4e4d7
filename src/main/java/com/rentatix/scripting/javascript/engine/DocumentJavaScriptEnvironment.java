package com.rentatix.scripting.javascript.engine;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * The settings for JavaScript embedded in documents (PDF document and form scripts): whether
 * such scripts run at all, whether they may reach Java classes, and whether script errors pop up.
 * Document scripts run by default, Java access is denied by default.
 */
public class DocumentJavaScriptEnvironment implements IPreferencesSupport {

	/**
	 * The single shared instance, which get always returns.
	 */
	private static final DocumentJavaScriptEnvironment ACTIVE = new DocumentJavaScriptEnvironment();

	public static final String PREF_ACTIVE = "active"; //$NON-NLS-1$

	public static final String PREF_ALLOWJAVAACCESS = "allowJavaAccess"; //$NON-NLS-1$

	public static final String PREF_POPUPONERROR = "popupOnError"; //$NON-NLS-1$

	public static final boolean DEFAULT_ACTIVE = true;

	public static final boolean DEFAULT_ALLOWJAVAACCESS = false;

	public static final boolean DEFAULT_POPUPONERROR = false;

	public static DocumentJavaScriptEnvironment get() {
		return ACTIVE;
	}

	private IPreferences preferences;

	protected DocumentJavaScriptEnvironment() {
		super();
	}

	protected IPreferences createPreferences() {
		return PreferencesFactory.get().getMain().node(getPreferencesName());
	}

	/**
	 * Synchronized so that concurrent first calls create the preferences node only once.
	 */
	public synchronized IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	/**
	 * Settings are stored under this node name, so changing it stops the settings stored under the
	 * old name from being read.
	 */
	protected String getPreferencesName() {
		return "javascript.document"; //$NON-NLS-1$
	}

	/**
	 * Without a stored value, document scripts run.
	 */
	public boolean isActive() {
		return getPreferences().getBoolean(PREF_ACTIVE, DEFAULT_ACTIVE);
	}

	/**
	 * Without a stored value, Java access is denied.
	 */
	public boolean isAllowJavaAccess() {
		return getPreferences().getBoolean(PREF_ALLOWJAVAACCESS, DEFAULT_ALLOWJAVAACCESS);
	}

	public boolean isPopupOnError() {
		return getPreferences().getBoolean(PREF_POPUPONERROR, DEFAULT_POPUPONERROR);
	}

	public void setActive(boolean value) {
		getPreferences().put(PREF_ACTIVE, value);
	}

	public void setAllowJavaAccess(boolean value) {
		getPreferences().put(PREF_ALLOWJAVAACCESS, value);
	}

	public void setPopupOnError(boolean value) {
		getPreferences().put(PREF_POPUPONERROR, value);
	}
}
