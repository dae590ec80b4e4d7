/*
 * Signals a missing file as a status-code exception, reporting a fixed localized message from the
 * package message bundle.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.tools.message.IMessageBundle;

public class CardFileNotFoundException extends CardStatusCodeException {
	private final static IMessageBundle Msg = PACKAGE.Messages;

	public CardFileNotFoundException(int sw1, int sw2) {
		super(sw1, sw2);
	}

	@Override
	public String getLocalizedMessage() {
		return Msg.getString("CardFileNotFoundException.message");
	}
}
