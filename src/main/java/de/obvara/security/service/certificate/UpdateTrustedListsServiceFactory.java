/*
 * Factory that creates UpdateTrustedListsService instances bound to this factory, ignoring the
 * supplied arguments, and reports that class as its result type.
 */
package de.obvara.security.service.certificate;

import de.obvara.service.functor.ScriptedService;
import de.obvara.service.functor.ScriptedServiceFactory;
import de.obvara.tools.functor.IArgs;

public class UpdateTrustedListsServiceFactory extends
		ScriptedServiceFactory {

	@Override
	protected ScriptedService basicCreateInstance(IArgs args) {
		return new UpdateTrustedListsService(this);
	}

	public Class getResultType() {
		return UpdateTrustedListsService.class;
	}

}
