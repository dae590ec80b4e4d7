/*
 * Holds the hash algorithm for signatures and keeps it in step with a preferences node. The
 * constructor restores the value from preferences. That first call lazily creates the node named
 * by getPreferencesName and puts SHA-256 into its "DEFAULT" restriction. configure reads the value
 * from arguments, preferencesStore writes it back to the node, and get hands out one lazily
 * created shared instance.
 */
package de.obvara.security.keystore.environment;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesArgs;
import de.obvara.tools.preferences.PreferencesFactory;

/**
 * Settings for signing with software keystores and HSM keys: the hash algorithm of signatures
 * (preference "signatureHashAlgorithm", default SHA-256).
 */
public class KeystoreEnvironment implements IPreferencesSupport, IPreferencesSyncher {

	public static final String ARG_SIGNATURE_HASH_ALGORITHM = "signatureHashAlgorithm"; //$NON-NLS-1$

	public static final String DEFAULT_SIGNATURE_HASH_ALGORITHM = "SHA-256"; //$NON-NLS-1$

	/**
	 * The shared environment; created on the first get and never replaced.
	 */
	private static KeystoreEnvironment ACTIVE;

	public static synchronized KeystoreEnvironment get() {
		if (ACTIVE == null) {
			ACTIVE = new KeystoreEnvironment();
		}
		return ACTIVE;
	}

	private IPreferences preferences;

	private String signatureHashAlgorithm = DEFAULT_SIGNATURE_HASH_ALGORITHM;

	public KeystoreEnvironment() {
		super();
		// This runs getPreferences, createPreferences and getPreferencesName from the constructor,
		// so a subclass overriding them sees its own fields before their initializers have run.
		preferencesRestore();
	}

	public void configure(IArgs args) {
		// The current value is the fallback, so a missing argument keeps it; a null result is
		// turned back into SHA-256 by the setter.
		setSignatureHashAlgorithm(ArgTools.getString(args, ARG_SIGNATURE_HASH_ALGORITHM, getSignatureHashAlgorithm()));
	}

	protected IPreferences createPreferences() {
		IPreferences result = PreferencesFactory.get().getRoot().node(getPreferencesName());
		// The default is written into the restricted "DEFAULT" view of the node before the node is
		// handed out, so the first restore already finds a value.
		preferencesInit(result.restrict("DEFAULT")); //$NON-NLS-1$
		return result;
	}

	@Override
	public final synchronized IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "de.obvara.prefs.security.keystore"; //$NON-NLS-1$
	}

	/**
	 * The name of the hash algorithm for signatures, e.g. "SHA-256".
	 */
	public String getSignatureHashAlgorithm() {
		return signatureHashAlgorithm;
	}

	protected void preferencesInit(IPreferences node) {
		node.put(ARG_SIGNATURE_HASH_ALGORITHM, DEFAULT_SIGNATURE_HASH_ALGORITHM);
	}

	@Override
	public void preferencesRestore() {
		configure(new PreferencesArgs(getPreferences()));
	}

	@Override
	public void preferencesStore() {
		// Only writes the current value to the node; nothing here flushes it.
		getPreferences().put(ARG_SIGNATURE_HASH_ALGORITHM, getSignatureHashAlgorithm());
	}

	public void setSignatureHashAlgorithm(String signatureHashAlgorithm) {
		// Null resets to SHA-256, so the getter never returns null.
		this.signatureHashAlgorithm = signatureHashAlgorithm == null ? DEFAULT_SIGNATURE_HASH_ALGORITHM
				: signatureHashAlgorithm;
	}
}
