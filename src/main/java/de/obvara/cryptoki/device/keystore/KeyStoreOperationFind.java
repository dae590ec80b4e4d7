/*
 * Supplies a find operation with the token objects built by KeyStoreCryptoki, so the shared find
 * logic matches against them.
 */
package de.obvara.cryptoki.device.keystore;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.IObject;
import de.obvara.cryptoki.common.CommonSession;
import de.obvara.cryptoki.operation.OperationFind;
import de.obvara.tools.yalf.api.ILogger;

import java.util.List;

public class KeyStoreOperationFind extends OperationFind {

	private static ILogger Log = PACKAGE.Log;

	public KeyStoreOperationFind(CommonSession session) throws CryptokiException {
		super(session);
	}

	@Override
	protected List<IObject> createTokenObjects() throws CryptokiException {
		// The cast requires that this operation belongs to a KeyStoreCryptoki.
		return ((KeyStoreCryptoki) getCryptoki()).createTokenObjects(getSession());
	}
}
