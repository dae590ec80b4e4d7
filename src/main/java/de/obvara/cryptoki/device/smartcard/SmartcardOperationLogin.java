/*
 * Adds card authentication to both login kinds before the base login logic runs. If the card step
 * throws, the base method is never reached.
 */
package de.obvara.cryptoki.device.smartcard;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.IOperation;
import de.obvara.cryptoki.common.CommonSession;
import de.obvara.cryptoki.operation.OperationLogin;
import de.obvara.security.smartcard.model.ICardApplication;

public class SmartcardOperationLogin extends OperationLogin {

	public SmartcardOperationLogin(CommonSession session) throws CryptokiException {
		super(session);
	}

	@Override
	protected void loginContextSpecific(char[] password) throws CryptokiException {
		// Context-specific login needs an operation currently active on the session, with a card
		// application stored for it by signInit or decryptInit; otherwise it fails with code 48.
		IOperation op = getSession().getOperation();
		if (op == null) {
			throw new CryptokiException(48);
		}
		ICardApplication cardApplication = SmartcardCryptoki.getCardApplication(op);
		if (cardApplication == null) {
			throw new CryptokiException(48);
		}
		((SmartcardCryptoki) getCryptoki()).authenticate(getSession(), cardApplication, password);
		super.loginContextSpecific(password);
	}

	/**
	 * User login authenticates globally for the session first, then runs the base login.
	 */
	@Override
	protected void loginUser(char[] password) throws CryptokiException {
		((SmartcardCryptoki) getCryptoki()).authenticateGlobal(getSession(), password);
		super.loginUser(password);
	}
}
