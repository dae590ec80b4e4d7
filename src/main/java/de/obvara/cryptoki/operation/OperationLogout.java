/*
 * Ends the login state by delegating to the session's logout. It keeps no state of its own.
 */
package de.obvara.cryptoki.operation;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.IOperationLogout;
import de.obvara.cryptoki.common.CommonOperation;
import de.obvara.cryptoki.common.CommonSession;

public class OperationLogout extends CommonOperation implements
		IOperationLogout {

	public OperationLogout(CommonSession session) throws CryptokiException {
		super(session);
	}

	@Override
	public void logout() throws CryptokiException {
		basicGetSession().logout();
	}

}
