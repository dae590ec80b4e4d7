/*
 * Shared settings holder for the smartcard layer: get creates one instance on first call, whose
 * preferences node is fetched on first use and then cached; the signature hash algorithm is read
 * from and written to that node.
 */
package de.obvara.security.smartcard.environment;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * Settings of the smartcard layer, read from the preferences node
 * "de.obvara.prefs.security.smartcard".
 */
public class SmartcardEnvironment {

	public static final String PREF_SIGNATURE_HASH_ALGORITHM = "signatureHashAlgorithm"; //$NON-NLS-1$

	public static final String DEFAULT_SIGNATURE_HASH_ALGORITHM = "SHA256"; //$NON-NLS-1$

	private static SmartcardEnvironment active;

	public static synchronized SmartcardEnvironment get() {
		// Runs under the class lock, so concurrent first calls still end up with one shared
		// instance.
		if (active == null) {
			active = new SmartcardEnvironment();
		}
		return active;
	}

	private IPreferences preferences;

	protected SmartcardEnvironment() {
		super();
	}

	public synchronized IPreferences getPreferences() {
		if (preferences == null) {
			preferences = PreferencesFactory.get().getRoot().node("de.obvara.prefs.security.smartcard"); //$NON-NLS-1$
		}
		return preferences;
	}

	/**
	 * The hash algorithm used for smartcard signatures (default SHA256).
	 */
	public String getSignatureHashAlgorithm() {
		// Falls back to the default constant when the node holds no value for the key.
		return getPreferences().get(PREF_SIGNATURE_HASH_ALGORITHM, DEFAULT_SIGNATURE_HASH_ALGORITHM);
	}

	public void setSignatureHashAlgorithm(String name) {
		getPreferences().put(PREF_SIGNATURE_HASH_ALGORITHM, name);
	}
}
