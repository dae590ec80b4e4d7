/*
 * Factory that creates MultisignService instances, passing itself to each one, and reports
 * MultisignService as its result type.
 */
package de.obvara.security.service.sign;

import de.obvara.service.functor.ScriptedService;
import de.obvara.service.functor.ScriptedServiceFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Factory for {@link MultisignService}.
 */
public class MultisignServiceFactory extends ScriptedServiceFactory {

	@Override
    protected ScriptedService basicCreateInstance(IArgs args) {
		// The args are not read, so every instance starts out the same.
		return new MultisignService(this);
	}

	@Override
    public Class getResultType() {
        return MultisignService.class;
	}

}
