/*
 * Holds the card application that a credential manager for a smartcard device works with, passing
 * the device up to the common manager and exposing the application only to subclasses.
 */
package de.obvara.security.device.smartcard.app.credential;

import de.obvara.security.app.credential.CommonCredentialManager;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.app.common.AbstractCredentialApp;

/**
 * A SmartcardCredentialManager always operates on a card device.
 */
public class SmartcardCredentialManager extends CommonCredentialManager {

	private final AbstractCredentialApp cardApplication;

	public SmartcardCredentialManager(SmartcardDevice device,
			AbstractCredentialApp cardApplication) {
		super(device);
		this.cardApplication = cardApplication;
	}

	protected AbstractCredentialApp getCardApplication() {
		return cardApplication;
	}
}
