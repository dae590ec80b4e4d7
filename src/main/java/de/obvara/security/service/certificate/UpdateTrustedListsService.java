/*
 * Scripted service for updating trusted lists, adding nothing beyond its two superclass
 * constructors.
 */
package de.obvara.security.service.certificate;

import de.obvara.service.functor.ScriptedService;
import de.obvara.tools.factory.IFactory;

public class UpdateTrustedListsService extends ScriptedService {
	public UpdateTrustedListsService() {
		super();
	}

	public UpdateTrustedListsService(IFactory factory) {
		super(factory);
	}
}
