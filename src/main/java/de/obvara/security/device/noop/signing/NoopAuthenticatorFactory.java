/*
 * Builds a NoopAuthenticator from an argument set by looking up the signer certificate, wrapping
 * it with the factory's device, and attaching the signer password as the authentication PIN.
 */
package de.obvara.security.device.noop.signing;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.noop.device.NoopDevice;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

public class NoopAuthenticatorFactory extends CommonSecurityApplicationFactory<NoopDevice, NoopAuthenticator> {

	@SuppressWarnings("unused")
	private static final IMessageBundle Msg = PACKAGE.Messages;

	@SuppressWarnings("unused")
	private static final ILogger Log = PACKAGE.Log;

	public NoopAuthenticatorFactory() {
		super();
	}

	@Override
	protected NoopAuthenticator basicCreateApp(IArgs args) throws ObjectCreationException {
		try {
			// Only the "signerIdentifier" argument is read here; there is no fallback to a
			// "certificate" argument as in the signer factory.
			IX509PublicKeyCertificate certificate = getCertificate(args, "signerIdentifier");
			NoopAuthenticator authenticator = new NoopAuthenticator(getDevice(), certificate);
			// The secret lookup gets the certificate as well as the argument name, so the device
			// can resolve the password for that certificate.
			Secret signerPassword = getDevice().getSecret(args, "signerPassword", certificate);
			authenticator.setAuthenticationPin(signerPassword);
			return authenticator;
		} catch (Exception e) {
			// Any failure, including runtime ones, is rethrown as an ObjectCreationException.
			throw ExceptionTools.createTypedFromChain(e, ObjectCreationException.class);
		}
	}

	@Override
	public Class<NoopAuthenticator> getResultType() {
		return NoopAuthenticator.class;
	}

}
