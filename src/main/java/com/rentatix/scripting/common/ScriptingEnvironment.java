/*
 * Holds scripting preferences in one shared instance. The preferences node sits under the main
 * preferences and is created on first access. The insecure-script action is stored in it as the
 * enum id and read back through the enum's meta data.
 */
package com.rentatix.scripting.common;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * The settings of the application's scripting (macros, code exits, document scripts).
 */
public class ScriptingEnvironment implements IPreferencesSupport {

	/**
	 * Created when the class loads, and get() always returns this one instance.
	 */
	private static final ScriptingEnvironment ACTIVE = new ScriptingEnvironment();

	public static final String PREF_INSECURESCRIPTACTION = "insecureScriptAction"; //$NON-NLS-1$

	public static ScriptingEnvironment get() {
		return ACTIVE;
	}

	private IPreferences preferences;

	protected ScriptingEnvironment() {
		super();
	}

	protected IPreferences createPreferences() {
		return PreferencesFactory.get().getMain().node(getPreferencesName());
	}

	/**
	 * The action for insecure scripts; a missing or unknown stored id gives the default (ask).
	 */
	public EnumInsecureScriptActions getInsecureScriptAction() {
		// The null default lets getItemOrDefault pick the enum's default item when nothing is
		// stored; the enum marks ask as its default.
		String id = getPreferences().get(PREF_INSECURESCRIPTACTION, null);
		return (EnumInsecureScriptActions) EnumInsecureScriptActions.META.getItemOrDefault(id);
	}

	/**
	 * Synchronized so that concurrent first calls create the node only once.
	 */
	public synchronized IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "scripting"; //$NON-NLS-1$
	}

	public void setInsecureScriptAction(EnumInsecureScriptActions action) {
		// Removing the key, rather than storing something, makes later reads fall back to the
		// default.
		if (action == null) {
			getPreferences().remove(PREF_INSECURESCRIPTACTION);
		} else {
			getPreferences().put(PREF_INSECURESCRIPTACTION, action.getId());
		}
	}
}
