/*
 * Factory that DemoDevice registers for the IAuthenticator descriptor. It builds a
 * DemoAuthenticator for the device set on the factory and reports that class as its result type.
 */
package de.obvara.security.device.demo.app;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.demo.device.DemoDevice;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

public class DemoAuthenticatorFactory
		extends
		CommonSecurityApplicationFactory<DemoDevice, DemoAuthenticator> {

	/**
	 * Hides the inherited message bundle and logger with this package's own, both taken from
	 * PACKAGE.
	 */
	@SuppressWarnings("hiding")
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@SuppressWarnings("hiding")
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Create a DemoAuthenticator for the device of this factory.
	 * 
	 * @param args
	 *            a parameter holder
	 * 
	 * @return A new DemoAuthenticator instance
	 * 
	 */
	@Override
    protected DemoAuthenticator basicCreateApp(IArgs args) throws ObjectCreationException {
		// Any exception from construction, checked or not, is mapped by
		// ExceptionTools.createTypedFromChain to the declared ObjectCreationException.
		try {
			return new DemoAuthenticator(getDevice());
		} catch (Exception e) {
			throw ExceptionTools.createTypedFromChain(e, ObjectCreationException.class);
		}
	}

	@Override
    public Class<DemoAuthenticator> getResultType() {
		return DemoAuthenticator.class;
	}

}
