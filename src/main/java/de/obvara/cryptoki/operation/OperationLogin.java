/*
 * Dispatches a login by user type. User and security officer logins go to the matching session
 * methods. A context-specific login hands the PIN to the operation currently active in the
 * session. Unknown types fail with code 259.
 */
package de.obvara.cryptoki.operation;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.IOperationLogin;
import de.obvara.cryptoki.common.CommonOperation;
import de.obvara.cryptoki.common.CommonSession;

public class OperationLogin extends CommonOperation implements IOperationLogin {

	public OperationLogin(CommonSession session) throws CryptokiException {
		super(session);
	}

	@Override
	public void login(int userType, char[] pin) throws CryptokiException {
		switch (userType) {
		case 1: // CKU_USER
			loginUser(pin);
			break;
		case 0: // CKU_SO
			loginSO(pin);
			break;
		case 2: // CKU_CONTEXT_SPECIFIC
			loginContextSpecific(pin);
			break;
		default:
			// CKR_USER_TYPE_INVALID
			throw new CryptokiException(259);
		}
	}

	/**
	 * A context-specific login needs an active operation to receive the PIN. Without one it fails
	 * with code 145.
	 */
	protected void loginContextSpecific(char[] pin) throws CryptokiException {
		if (getSession().getOperation() == null) {
			// CKR_OPERATION_NOT_INITIALIZED
			throw new CryptokiException(145);
		}
		getSession().getOperation().setContextLogin(pin);
	}

	protected void loginSO(char[] pin) throws CryptokiException {
		basicGetSession().loginSO(pin);
	}

	protected void loginUser(char[] pin) throws CryptokiException {
		basicGetSession().loginUser(pin);
	}

}
