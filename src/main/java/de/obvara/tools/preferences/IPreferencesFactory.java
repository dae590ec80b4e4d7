package de.obvara.tools.preferences;

/**
 * Provides the preferences of the application: the root and the main node.
 */
public interface IPreferencesFactory {

	public IPreferences getMain();

	public IPreferences getRoot();
}
