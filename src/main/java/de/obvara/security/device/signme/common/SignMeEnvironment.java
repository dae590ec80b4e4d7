/*
 * Holds the sign-me connection settings in one shared instance, read from a preferences node that
 * is created on first use. Its getters read the "service", "partner" and "portal" child nodes.
 * Service settings fall back to a legacy "endpoint" node, and the partner username falls back to a
 * legacy "user" key. Store and restore do nothing, so the settings are only read here.
 */
package de.obvara.security.device.signme.common;

import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.preferences.PreferencesTools;

public class SignMeEnvironment implements IPreferencesSupport, IPreferencesSyncher {

	/**
	 * Only get() hands this out; all callers share the same preferences.
	 */
	private static final SignMeEnvironment ACTIVE = new SignMeEnvironment();

	public static SignMeEnvironment get() {
		return ACTIVE;
	}

	public static final String PREF_SERVICE = "service";

	public static final String PREF_SERVICE_ADDRESS = "address";

	public static final String PREF_SERVICE_USERNAME = "username";

	public static final String PREF_SERVICE_PASSWORD = "password";

	public static final String DEFAULT_SERVICE_ADDRESS = "https://cloud-sp.sign-me.de:443/api/v2";

	public static final String PREF_PARTNER = "partner";

	public static final String PREF_PARTNER_USERNAME = "username";

	public static final String PREF_PARTNER_PASSWORD = "password";

	public static final String PREF_PARTNER_ROLE = "role";

	public static final String DEFAULT_PARTNER_ROLE = "PARTNER";

	public static final String PREF_PORTAL = "portal";

	public static final String PREF_PORTAL_ADDRESS = "address";

	public static final String DEFAULT_PORTAL_ADDRESS_PROD = "https://cloud.sign-me.de/signature/start";

	public static final String DEFAULT_PORTAL_ADDRESS_REF = "https://cloud-ref.sign-me.de/signature/start";

	public static final String PREF_DEPR_PARTNER_USER = "user";

	public static final String PREF_DEPR_ENDPOINT = "endpoint";

	public static final String PREF_DEPR_ENDPOINT_USER = "user";

	private IPreferences preferences;

	protected IPreferences createPreferences() {
		// determine the node where all preferences are relative to
		IPreferences root = PreferencesFactory.get().getRoot();
		IPreferences result = root.node(getPreferencesName());
		// Defaults go through the view restricted to "DEFAULT" rather than straight into the node,
		// so they are kept apart from values that were actually configured.
		preferencesInit(result.restrict("DEFAULT"));
		return result;
	}

	/**
	 * Legacy "endpoint" node, used as fallback for the service settings.
	 */
	protected IPreferences getEndpointPreferences() {
		return getPreferences().node(PREF_DEPR_ENDPOINT);
	}

	public Secret getPartnerPassword() {
		return PreferencesTools.getSecret(getPartnerPreferences(), PREF_PARTNER_PASSWORD, null);
	}

	protected IPreferences getPartnerPreferences() {
		return getPreferences().node(PREF_PARTNER);
	}

	public String getPartnerRole() {
		return getPartnerPreferences().get(PREF_PARTNER_ROLE, null);
	}

	public String getPartnerUsername() {
		// fall back to the legacy "user" key
		String depr = getPartnerPreferences().get(PREF_DEPR_PARTNER_USER, null);
		return getPartnerPreferences().get(PREF_PARTNER_USERNAME, depr);
	}

	public String getPortalAddress() {
		// With nothing configured this gives the production portal; the reference portal address
		// is never chosen here.
		return getPortalPreferences().get(PREF_PORTAL_ADDRESS, DEFAULT_PORTAL_ADDRESS_PROD);
	}

	protected IPreferences getPortalPreferences() {
		return getPreferences().node(PREF_PORTAL);
	}

	@Override
	public final IPreferences getPreferences() {
		// getPreferences is final, so subclasses change the node through createPreferences or
		// getPreferencesName and not here.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "de.obvara.prefs.security.signme";
	}

	public String getServiceAddress() {
		String result = getServicePreferences().get(PREF_SERVICE_ADDRESS, null);
		// Only null triggers the fallback, so an empty configured address is returned as it is.
		if (result != null) {
			return result;
		}
		// fall back to the legacy endpoint node
		return getEndpointPreferences().get(PREF_SERVICE_ADDRESS, DEFAULT_SERVICE_ADDRESS);
	}

	public Secret getServicePassword() {
		Secret result = PreferencesTools.getSecret(getServicePreferences(), PREF_SERVICE_PASSWORD, null);
		// Unlike address and username, an empty password as well as a missing one leads to the
		// legacy node.
		if (!CryptoTools.isEmpty(result)) {
			return result;
		}
		// fall back to the legacy endpoint node
		return PreferencesTools.getSecret(getEndpointPreferences(), PREF_SERVICE_PASSWORD, null);
	}

	protected IPreferences getServicePreferences() {
		return getPreferences().node(PREF_SERVICE);
	}

	public String getServiceUsername() {
		String result = getServicePreferences().get(PREF_SERVICE_USERNAME, null);
		if (result != null) {
			return result;
		}
		// fall back to the legacy endpoint node
		return getEndpointPreferences().get(PREF_DEPR_ENDPOINT_USER, null);
	}

	protected void preferencesInit(IPreferences node) {
		// Only the service address and the partner role get defaults; the portal default lives in
		// getPortalAddress instead.
		node.node(PREF_SERVICE).put(PREF_SERVICE_ADDRESS, DEFAULT_SERVICE_ADDRESS);
		node.node(PREF_PARTNER).put(PREF_PARTNER_ROLE, DEFAULT_PARTNER_ROLE);
	}

	@Override
	public void preferencesRestore() {
	}

	@Override
	public void preferencesStore() {
	}

}
