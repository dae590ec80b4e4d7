package de.obvara.tools.preferences;

/**
 * An object keeping its settings in preferences.
 */
public interface IPreferencesSupport {

	public IPreferences getPreferences();
}
