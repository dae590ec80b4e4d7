/*
 * Factory that creates PKCS7SignatureService instances, giving each one this factory, and reports
 * that class as its result type.
 */
package de.obvara.security.service.sign;

import de.obvara.service.functor.ScriptedService;
import de.obvara.service.functor.ScriptedServiceFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class PKCS7SignatureServiceFactory extends ScriptedServiceFactory {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
    protected ScriptedService basicCreateInstance(IArgs args) {
		// The args are not consulted, so every instance is built the same way and receives this
		// factory.
		return new PKCS7SignatureService(this);
	}

	@Override
    public Class getResultType() {
        return PKCS7SignatureService.class;
	}

}
