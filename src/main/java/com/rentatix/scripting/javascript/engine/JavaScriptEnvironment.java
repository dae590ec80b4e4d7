/*
 * Keeps the engine's preferences in one shared instance. Its node, named javascript under the main
 * preferences, is created on first access and reused afterwards.
 */
package com.rentatix.scripting.javascript.engine;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * The settings of the application's JavaScript engine (the engine that runs application and
 * document scripts).
 */
public class JavaScriptEnvironment implements IPreferencesSupport {

	/**
	 * Created eagerly, and get() always returns this instance.
	 */
	private static final JavaScriptEnvironment ACTIVE = new JavaScriptEnvironment();

	public static JavaScriptEnvironment get() {
		return ACTIVE;
	}

	private IPreferences preferences;

	protected JavaScriptEnvironment() {
		super();
	}

	protected IPreferences createPreferences() {
		return PreferencesFactory.get().getMain().node(getPreferencesName());
	}

	/**
	 * Synchronized so that concurrent first calls share a single node.
	 */
	public synchronized IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "javascript"; //$NON-NLS-1$
	}
}
