/*
 * Factory that creates UpdateCRLsService instances bound to this factory, ignoring the supplied
 * arguments, and reports that class as its result type.
 */
package de.obvara.security.service.certificate;

import de.obvara.service.functor.ScriptedService;
import de.obvara.service.functor.ScriptedServiceFactory;
import de.obvara.tools.functor.IArgs;

public class UpdateCRLsServiceFactory extends
		ScriptedServiceFactory {

	@Override
	protected ScriptedService basicCreateInstance(IArgs args) {
		return new UpdateCRLsService(this);
	}

	public Class getResultType() {
		return UpdateCRLsService.class;
	}

}
