/*
 * Scripted service with no behaviour of its own; both constructors defer to ScriptedService, and
 * the second passes on the creating factory.
 */
package de.obvara.security.service.sign;

import de.obvara.service.functor.ScriptedService;
import de.obvara.tools.factory.IFactory;

public class PKCS7SignatureService extends ScriptedService {

	public PKCS7SignatureService() {
		super();
	}

	public PKCS7SignatureService(IFactory factory) {
		super(factory);
	}

}
