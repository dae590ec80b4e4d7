/*
 * Factory that creates KeystoreService instances, passing itself to each one, and reports
 * KeystoreService as its result type.
 */
package de.obvara.security.service.sign;

import de.obvara.service.functor.ScriptedService;
import de.obvara.service.functor.ScriptedServiceFactory;
import de.obvara.tools.functor.IArgs;

/**
 * Factory for {@link KeystoreService}.
 */
public class KeystoreServiceFactory extends ScriptedServiceFactory {

	@Override
    protected ScriptedService basicCreateInstance(IArgs args) {
		// The args are not read, so every instance is built the same way and receives this
		// factory.
		return new KeystoreService(this);
	}

	@Override
    public Class getResultType() {
        return KeystoreService.class;
	}
	
}
