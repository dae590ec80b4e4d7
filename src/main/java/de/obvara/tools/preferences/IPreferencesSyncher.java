package de.obvara.tools.preferences;

/**
 * An object that copies its state from and to its preferences.
 */
public interface IPreferencesSyncher {

	public void preferencesRestore();

	public void preferencesStore();
}
