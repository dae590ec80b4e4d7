package com.rentatix.application.activation;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * The settings of the licence activation: whether the activation wizard is offered at start-up
 * when no valid licence is installed. Activation itself goes to the activation service
 * ({@link ActivationOnlineProcessor}); nothing here grants a licence.
 */
public class ActivationEnvironment implements IPreferencesSupport {

	/**
	 * Single shared instance returned by get(); the constructor is protected so subclasses can
	 * change the preferences node.
	 */
	private static final ActivationEnvironment ACTIVE = new ActivationEnvironment();

	public static final String PREF_CHECK_ON_STARTUP = "checkOnStartup"; //$NON-NLS-1$

	public static final boolean DEFAULT_CHECK_ON_STARTUP = true;

	public static ActivationEnvironment get() {
		return ACTIVE;
	}

	private IPreferences preferences;

	protected ActivationEnvironment() {
		super();
	}

	protected IPreferences createPreferences() {
		return PreferencesFactory.get().getMain().node(getPreferencesName());
	}

	/**
	 * Synchronized so concurrent first calls create the preferences node only once.
	 */
	public synchronized IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "activation"; //$NON-NLS-1$
	}

	public boolean isCheckOnStartup() {
		// An unset preference counts as true, so the wizard is offered until it is turned off.
		return getPreferences().getBoolean(PREF_CHECK_ON_STARTUP, DEFAULT_CHECK_ON_STARTUP);
	}

	public void setCheckOnStartup(boolean value) {
		getPreferences().put(PREF_CHECK_ON_STARTUP, value);
	}
}
