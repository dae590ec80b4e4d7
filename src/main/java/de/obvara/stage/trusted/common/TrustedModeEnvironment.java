/*
 * Holds the trusted-mode settings and exposes the most recently constructed instance through the
 * static get(). Its preferences are created on first use under a fixed node, with
 * checkDirectoryOnStartup seeded as false in the "DEFAULT" restricted view. After construction,
 * install() reads useTrustedLocator, which defaults to true. If it is set, install() wraps both
 * the document locator factory and the general locator factory in a TrustedLocatorFactory.
 */
package de.obvara.stage.trusted.common;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.trusted.TrustedLocatorFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.system.SystemTools;

import javax.annotation.PostConstruct;

public final class TrustedModeEnvironment implements IPreferencesSupport {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String NAME = TrustedModeEnvironment.class.getName();

	public static final String PREF_CHECK_DIRECTORY_ON_STARTUP = "checkDirectoryOnStartup";

	public static final String PREF_USETRUSTEDLOCATOR = "useTrustedLocator";

	/**
	 * Assigned by the constructor, so it is null until an instance exists, and a later
	 * construction replaces it.
	 */
	private static TrustedModeEnvironment Instance;

	public static TrustedModeEnvironment get() {
		return Instance;
	}

	private IPreferences preferences;

	public TrustedModeEnvironment() {
		super();
		Instance = this;
	}

	/**
	 * Defaults are written through the "DEFAULT" restricted view, but the full node is returned
	 * and cached.
	 */
	protected IPreferences createPreferences() {
		String name = getPreferencesName();
		IPreferences prefs = PreferencesFactory.get().getRoot().node(name);
		IPreferences restricted = prefs.restrict("DEFAULT");
		preferencesInit(restricted);
		return prefs;
	}

	/**
	 * Created on the first call and reused afterwards.
	 */
	@Override
	public final IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "de.obvara.prefs.trustedmode";
	}

	/**
	 * Each factory is replaced by a TrustedLocatorFactory built around the one currently
	 * installed. The flag is read only here, so a later preference change has no effect until
	 * install() runs again.
	 */
	@PostConstruct
	public void install() {
		if (isUseTrustedLocator()) {
			ILocatorFactory factory;
			factory = DocumentLocatorFactory.get();
			factory = new TrustedLocatorFactory(factory);
			DocumentLocatorFactory.set(factory);
			factory = LocatorFactory.get();
			factory = new TrustedLocatorFactory(factory);
			LocatorFactory.set(factory);
		}
	}

	/**
	 * On Mac this always returns false, whatever is stored; the preferences page hides the
	 * matching checkbox there.
	 */
	public boolean isCheckDirectoryOnStartup() {
		if (SystemTools.isMac()) {
			return false;
		}
		return getPreferences().getBoolean(PREF_CHECK_DIRECTORY_ON_STARTUP,
				true);
	}

	public boolean isUseTrustedLocator() {
		return getPreferences().getBoolean(PREF_USETRUSTEDLOCATOR, true);
	}

	protected void preferencesInit(IPreferences preferences) {
		preferences.putBoolean(PREF_CHECK_DIRECTORY_ON_STARTUP, false);
	}
}
