/*
 * Factory that creates a RemoteService for every call, passing itself and ignoring the args, and
 * names RemoteService as its result type.
 */
package de.obvara.security.service.sign;

import de.obvara.service.functor.ScriptedService;
import de.obvara.service.functor.ScriptedServiceFactory;
import de.obvara.tools.functor.IArgs;

public class RemoteServiceFactory extends ScriptedServiceFactory {

	@Override
    protected ScriptedService basicCreateInstance(IArgs args) {
		return new RemoteService(this);
	}

	@Override
    public Class getResultType() {
        return RemoteService.class;
	}
	
}
