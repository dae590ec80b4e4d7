/*
 * Holds the update settings behind one shared instance reached through get(). Its preferences
 * node, named "update" under the main preferences, is created on first access and then cached. The
 * server URL and the startup flag fall back to their defaults when unset. updateCheck starts a
 * user-initiated check that reports even when no updates exist.
 */
package de.obvara.app.update;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * The application update environment.
 * 
 */
public class UpdateEnvironment implements IPreferencesSupport {

	/**
	 * Shared instance returned by get(); UpdateCheckActivity and the preferences page both read
	 * settings through it.
	 */
	private static final UpdateEnvironment ACTIVE = new UpdateEnvironment();

	public static final String PREF_CHECK_ON_STARTUP = "checkOnStartup";

	public static final String PREF_SERVER = "server";

	public static final boolean DEFAULT_CHECK_ON_STARTUP = true;

	public static final String DEFAULT_SERVER = "https://service.vendor.example/webservice";

	public static UpdateEnvironment get() {
		return ACTIVE;
	}

	public static void updateCheck() {
		UpdateCheckActivity activity = new UpdateCheckActivity();
		activity.setReportIfNoUpdates(true);
		activity.enter();
	}

	/**
	 * Null until the first getPreferences call, which fills and caches it.
	 */
	private IPreferences preferences;

	/**
	 * The node name comes from getPreferencesName, so a subclass overriding that method gets a
	 * different node.
	 */
	protected IPreferences createPreferences() {
		return PreferencesFactory.get().getMain().node(getPreferencesName());
	}

	public final IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "update";
	}

	/**
	 * Falls back to DEFAULT_SERVER while the "server" key has no stored value.
	 */
	public String getServer() {
		return getPreferences().get(PREF_SERVER, UpdateEnvironment.DEFAULT_SERVER);
	}

	public boolean isCheckOnStartup() {
		return getPreferences().getBoolean(PREF_CHECK_ON_STARTUP,
				UpdateEnvironment.DEFAULT_CHECK_ON_STARTUP);
	}

	public void setCheckOnStartup(boolean checkOnStartup) {
		getPreferences().put(PREF_CHECK_ON_STARTUP, checkOnStartup);
	}

	public void setServer(String server) {
		getPreferences().put(PREF_SERVER, server);
	}
}
