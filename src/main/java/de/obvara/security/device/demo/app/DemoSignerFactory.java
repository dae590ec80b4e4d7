/*
 * Factory that DemoDevice registers for the ISigner descriptor. It creates a DemoSigner for the
 * device assigned to the factory, and the DemoSigner constructor already reads the device
 * identity's certificate.
 */
package de.obvara.security.device.demo.app;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.demo.device.DemoDevice;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

public class DemoSignerFactory extends
		CommonSecurityApplicationFactory<DemoDevice, DemoSigner> {

	/**
	 * Hides the inherited bundle and logger with the ones from this package's PACKAGE class.
	 */
	@SuppressWarnings("hiding")
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@SuppressWarnings("hiding")
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Create a DemoSigner for the device of this factory.
	 * 
	 * @param args
	 *            a parameter holder
	 * 
	 * @return A new DemoSigner instance
	 * 
	 */
	@Override
	protected DemoSigner basicCreateApp(IArgs args)
			throws ObjectCreationException {
		try {
			// A failure in the DemoSigner constructor, such as while reading the identity's
			// certificate, ends up here and is mapped to the declared ObjectCreationException.
			return new DemoSigner(getDevice());
		} catch (Exception e) {
			throw ExceptionTools.createTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

	@Override
	public Class<DemoSigner> getResultType() {
		return DemoSigner.class;
	}

}
