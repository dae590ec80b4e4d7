/*
 * Holds one setting, whether placeholder cardholder certificates are shown, and applies it per
 * certificate. The constructor restores the setting from a preferences node that is created lazily
 * and seeded with a false default in its restricted DEFAULT view. configure can later override it
 * from arguments, keeping the current value when the argument is absent.
 */
package de.obvara.security.smartcard.product.telesec.common;

import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesArgs;
import de.obvara.tools.preferences.PreferencesFactory;

import javax.security.auth.x500.X500Principal;

public class TelesecEnvironment implements IPreferencesSupport, IPreferencesSyncher {
	public static final String ARG_SHOWPLACEHOLDER = "showPlaceholder";

	private static final String PREF_SHOWPLACEHOLDER = "showPlaceholder";

	/**
	 * Shared instance built at class load, so preferences are read then.
	 */
	private static TelesecEnvironment ACTIVE = new TelesecEnvironment();

	public static TelesecEnvironment get() {
		return ACTIVE;
	}

	private boolean showPlaceholderCertificate = false;

	private IPreferences preferences;

	public TelesecEnvironment() {
		super();
		install();
	}

	public void configure(IArgs args) {
		// A missing argument keeps the current value, for example false right after construction.
		setShowPlaceholderCertificate(ArgTools.getBool(args, ARG_SHOWPLACEHOLDER, isShowPlaceholderCertificate()));
	}

	protected IPreferences createPreferences() {
		String preferencesName = getPreferencesName();
		IPreferences root = PreferencesFactory.get().getRoot();
		IPreferences result = root.node(preferencesName);
		// Seeds the default so an unset key reads as false.
		preferencesInit(result.restrict("DEFAULT"));
		return result;
	}

	public final IPreferences getPreferences() {
		// Created on first use and then reused.
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "de.obvara.prefs.security.smartcard/product/telesec";
	}

	protected void install() {
		preferencesRestore();
	}

	public boolean isPlaceholderCertificate(CardHolderCertificate cardHolderCertificate) {
		// placeholder certificates are recognized by a TKS or NKS CA issuer
		if (cardHolderCertificate == null) {
			return false;
		}
		// Null certificate or issuer counts as no placeholder; matching is a case-insensitive
		// substring search of the issuer name.
		X500Principal issuerX500Principal = cardHolderCertificate.getIssuerX500Principal();
		if (issuerX500Principal != null) {
			String value = issuerX500Principal.toString().toLowerCase();
			if (value.indexOf("tks ca") >= 0) {
				return true;
			}
			if (value.indexOf("nks ca") >= 0) {
				return true;
			}
		}
		return false;
	}

	public boolean isShowCertificate(CardHolderCertificate cardHoldercertificate) {
		// With the flag false, a certificate whose issuer contains "NKS CA" is hidden; a
		// certificate that is not a placeholder is shown whatever the flag.
		return showPlaceholderCertificate || !isPlaceholderCertificate(cardHoldercertificate);
	}

	public boolean isShowPlaceholderCertificate() {
		return showPlaceholderCertificate;
	}

	protected void preferencesInit(IPreferences preferences) {
		preferences.put(PREF_SHOWPLACEHOLDER, false);
	}

	public void preferencesRestore() {
		configure(new PreferencesArgs(getPreferences()));
	}

	public void preferencesStore() {

	}

	public void setShowPlaceholderCertificate(boolean showPlaceholderCertificate) {
		this.showPlaceholderCertificate = showPlaceholderCertificate;
	}

}
