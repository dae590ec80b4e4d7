/*
 * Lazily builds and caches a preferences tree whose root wraps the database root Node, and hands
 * out its "_default" child as the main node. Both getters are synchronized, so concurrent first
 * calls build only one tree.
 */
package de.obvara.model.common.prefs;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesFactory;
import de.obvara.tools.preferences.PreferencesAdapter;

public class DBPreferencesFactory implements IPreferencesFactory {

	private IPreferences root;
	private IPreferences main;

	public synchronized IPreferences getMain() {
		if (main == null) {
			main = getRoot().node("_default");
		}
		return main;
	}

	public synchronized IPreferences getRoot() {
		if (root == null) {
			Node rootPrefsNode;
			try {
				rootPrefsNode = PreferencesSystem.get().selectRoot();
			} catch (Exception e) {
				rootPrefsNode = PreferencesSystem.get().createRoot();
			}
			root = new PreferencesAdapter(null, new DBPreferencesImpl(null,
					rootPrefsNode));
		}
		return root;
	}

}
