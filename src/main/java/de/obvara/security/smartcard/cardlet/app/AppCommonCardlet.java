/*
 * Shared base for the application test cardlets. It keeps a per-PIN map of password providers
 * stored on the card object and a newline-separated text log that becomes the cardlet's String
 * result. Because the map sits in the card attribute "passwordProviders", cardlets on the same
 * card share the same providers and their cached passwords.
 */
package de.obvara.security.smartcard.cardlet.app;

import de.obvara.tools.authenticate.PasswordProvider;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardlet.CardConnectionCardlet;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.authenticate.CachedPasswordProvider;
import de.obvara.tools.authenticate.IPasswordProvider;

import java.util.HashMap;
import java.util.Map;

public abstract class AppCommonCardlet extends
		CardConnectionCardlet<String> {

	/**
	 * Holds the messages passed to log, and getResult returns them.
	 */
	private StringBuffer log = new StringBuffer();

	public AppCommonCardlet() {
		super();
	}

	public AppCommonCardlet(ICardConnection connection) {
		super(connection);
	}

	protected void clearPasswordProvider() {
		getPasswordProviders().clear();
	}

	/**
	 * Creates a caching provider lazily for each IPinInfo key, so asking twice for the same PIN
	 * returns the same provider and its cached password. Lookup relies on IPinInfo equality.
	 */
	protected IPasswordProvider getPasswordProvider(IPinInfo pinInfo) {
		IPasswordProvider pinProvider = getPasswordProviders()
				.get(pinInfo);
		if (pinProvider == null) {
			pinProvider = new CachedPasswordProvider(new PasswordProvider());
			getPasswordProviders().put(pinInfo, pinProvider);
		}
		return pinProvider;
	}

	/**
	 * Creates the map and stores it on the card on first use, and later calls return that same
	 * stored instance.
	 */
	protected Map<IPinInfo, IPasswordProvider> getPasswordProviders() {
		Map passwordProviders = (Map) getCard().getAttribute(
				"passwordProviders");
		if (passwordProviders == null) {
			passwordProviders = new HashMap();
			getCard().setAttribute("passwordProviders", passwordProviders);

		}
		return passwordProviders;
	}

	public String getResult() {
		return log.toString();
	}

	/**
	 * Puts the newline only between entries, so the result has no leading or trailing separator.
	 */
	protected void log(String message) {
		if (log.length() > 0) {
			log.append("\n");
		}
		log.append(message);
	}
}
