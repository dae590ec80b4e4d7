/*
 * Before a credential reset with entry on the reader's PIN pad, checks the reader product. One
 * reader model is refused outright. Another is refused when its firmware version is below 1297.
 * Each error message names the card terminal.
 */
package de.obvara.security.smartcard.product.telesec.v10;

import de.obvara.security.smartcard.app.common.AbstractResetCredentialApp;
import de.obvara.security.smartcard.cardterminal.St2000;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.IMessageBundle;

public class ResetCredentialApp extends AbstractResetCredentialApp {

	/**
	 * This bundle supplies the localized error texts for refused readers.
	 */
	static private final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected void basicResetCredentialSpe() throws CardApplicationException {
		// The check runs first so that no reset command reaches a refused reader.
		checkForBuggyCardReaders();
		super.basicResetCredentialSpe();
	};

	private void checkForBuggyCardReaders() throws CardApplicationException {
		String productName = getCardTerminalProduct().getName();
		if ("SPR532".equals(productName)) {
			throw new CardApplicationException(Msg.getString(
					"ResetCredentialApp.speSPR532NotSupported", new Object[] { getCard()
							.getCardTerminal().getName() }));
		}
		if ("ST2000".equals(productName)) {
			int firmwareVersion = St2000.getFirmwareVersion(getCardConnection());
			// For example, firmware 1296 is rejected and 1297 passes.
			if (firmwareVersion < 1297) {
				throw new CardApplicationException(Msg.getString(
						"ResetCredentialApp.st2000v508NotSupported", new Object[] { getCard()
								.getCardTerminal().getName() }));
			}
		}
	}
}
