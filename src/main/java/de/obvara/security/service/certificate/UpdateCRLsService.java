/*
 * Scripted service for updating CRLs, with no behaviour of its own beyond its two superclass
 * constructors.
 */
package de.obvara.security.service.certificate;

import de.obvara.service.functor.ScriptedService;
import de.obvara.tools.factory.IFactory;

public class UpdateCRLsService extends ScriptedService {
	public UpdateCRLsService() {
		super();
	}

	public UpdateCRLsService(IFactory factory) {
		super(factory);
	}
}
