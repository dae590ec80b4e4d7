package com.rentatix.security.device.common.signing;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Base of the stage's digest signer factories: settings are kept in the factory's preferences
 * node (factories/&lt;id&gt;), restored when first asked for or at the first creation.
 */
public abstract class CommonStageSignerFactory extends CommonInstantiatingFactory<Object> implements
		IStageSignerFactory {

	/**
	 * The hash algorithms signers accept unless their factory says otherwise.
	 */
	public static final Collection<String> DEFAULT_SUPPORTED_HASH_ALGORITHM_NAMES = Collections.unmodifiableList(Arrays.asList(
			"SHA256", "SHA384", "SHA512")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	protected CommonStageSignerFactory() {
		super();
	}

	@Override
	protected IArgs createInstanceArgs(IArgs callArgs) throws ObjectCreationException {
		// Called only for its side effect: the preferences node is set before the instance args
		// are built.
		getPreferences();
		return super.createInstanceArgs(callArgs);
	}

	@Override
	public synchronized IPreferences getPreferences() {
		// Synchronized so that concurrent first calls set the node only once.
		IPreferences preferences = super.getPreferences();
		if (preferences == null) {
			// The node path is factories/<getId()> under the main preferences. Once it is set,
			// later calls reuse it.
			setPreferences(PreferencesFactory.get().getMain().node("factories").node(getId())); //$NON-NLS-1$
			preferences = super.getPreferences();
		}
		return preferences;
	}

	@Override
	public Class getResultType() {
		return de.obvara.security.app.signature.ISigner.class;
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return DEFAULT_SUPPORTED_HASH_ALGORITHM_NAMES;
	}

	/**
	 * Write the settings to the preferences.
	 */
	public void save() {
		// If no node is set yet, getPreferences() sets it first, so saving works before any
		// creation.
		preferencesStore(getPreferences());
	}

	@Override
	public boolean supportsPkcs1() {
		// Plain PKCS#1 is off by default; factories whose signers produce it override this.
		return false;
	}
}
