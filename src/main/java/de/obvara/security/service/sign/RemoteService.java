/*
 * Signature service that adds nothing to SignatureService; its constructors only pass through to
 * the superclass.
 */
package de.obvara.security.service.sign;

import de.obvara.tools.factory.IFactory;

public class RemoteService extends SignatureService {

	public RemoteService() {
		super();
	}

	public RemoteService(IFactory factory) {
		super(factory);
	}

}
