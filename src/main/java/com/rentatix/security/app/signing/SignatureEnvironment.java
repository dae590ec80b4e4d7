package com.rentatix.security.app.signing;

import com.rentatix.security.device.common.signing.IStageSignerFactory;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The signing settings of the stage (preferences node <code>com.rentatix.security.app.signing</code>):
 * the signing policy and the digest signer factories on offer.
 */
public class SignatureEnvironment implements IPreferencesSupport {

	public static final String PREF_POLICY = "policy"; //$NON-NLS-1$

	/**
	 * Created lazily by get. Calling set(null) makes the next get create a fresh default
	 * environment.
	 */
	private static SignatureEnvironment ACTIVE;

	public static synchronized SignatureEnvironment get() {
		if (ACTIVE == null) {
			ACTIVE = new SignatureEnvironment();
		}
		return ACTIVE;
	}

	public static synchronized void set(SignatureEnvironment environment) {
		ACTIVE = environment;
	}

	private IPreferences preferences;

	/**
	 * The registered digest signer factories.
	 */
	public IStageSignerFactory[] getDigestSignerFactories() {
		List<IStageSignerFactory> result = new ArrayList<IStageSignerFactory>();
		// Takes every factory registered for Object and keeps only the stage signer factories. A
		// null lookup gives an empty array, never null.
		IFactory[] factories = Outlet.get().lookupFactories(Object.class);
		if (factories != null) {
			for (IFactory factory : factories) {
				if (factory instanceof IStageSignerFactory) {
					result.add((IStageSignerFactory) factory);
				}
			}
		}
		return result.toArray(new IStageSignerFactory[result.size()]);
	}

	/**
	 * The signing policy (qualification profile signatures are created for); the profiles' default
	 * item when none is set.
	 */
	public CommonPKIProfile getPolicy() {
		String id = getPreferences().get(PREF_POLICY, null);
		return CommonPKIProfile.META.getItemOrDefault(id);
	}

	@Override
	public synchronized IPreferences getPreferences() {
		// Looked up once and cached. Synchronized so that concurrent first calls end up sharing
		// one node.
		if (preferences == null) {
			preferences = PreferencesFactory.get().getRoot().node("com.rentatix.security.app.signing"); //$NON-NLS-1$
		}
		return preferences;
	}
}
