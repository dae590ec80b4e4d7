/*
 * Lists token objects for a find operation by asking the SmartcardCryptoki to create them for the
 * current session.
 */
package de.obvara.cryptoki.device.smartcard;

import de.obvara.cryptoki.api.CryptokiException;
import de.obvara.cryptoki.api.IObject;
import de.obvara.cryptoki.common.CommonSession;
import de.obvara.cryptoki.operation.OperationFind;
import de.obvara.tools.yalf.api.ILogger;

import java.util.List;

public class SmartcardOperationFind extends OperationFind {

	@SuppressWarnings("unused")
	private static ILogger Log = PACKAGE.Log;

	public SmartcardOperationFind(CommonSession session) throws CryptokiException {
		super(session);
	}

	/**
	 * The objects come from the card through SmartcardCryptoki; getCryptoki must be that type.
	 */
	@Override
	protected List<IObject> createTokenObjects() throws CryptokiException {
		return ((SmartcardCryptoki) getCryptoki()).createTokenObjects(getSession());
	}
}
