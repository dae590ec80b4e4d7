/*
 * Factory producing ValidateService instances bound to this factory, ignoring the creation args;
 * getResultType reports ValidateService.
 */
package de.obvara.security.service.validate;

import de.obvara.service.functor.ScriptedService;
import de.obvara.service.functor.ScriptedServiceFactory;
import de.obvara.tools.functor.IArgs;

/**
 * The factory for a {@link ValidateService}
 * 
 */
public class ValidateServiceFactory extends ScriptedServiceFactory {

	public ValidateServiceFactory() {
		super();
	}

	@Override
	protected ScriptedService basicCreateInstance(IArgs args) {
		return new ValidateService(this);
	}

	@Override
	public Class getResultType() {
		return ValidateService.class;
	}

}
