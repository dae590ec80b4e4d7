/*
 * Authenticator built on the common signer of a device; it reports fixed values for most signing
 * properties and wraps the certificate into a principal without issuer.
 */
package de.obvara.security.app.authentication;

import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonX509Principal;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;

/**
 * The common base for {@link IAuthenticator} implementations: a signer whose
 * key is the authentication key of the device.
 */
public abstract class CommonAuthenticator extends CommonSigner implements
		IAuthenticator {

	protected CommonAuthenticator(IDevice device) {
		super(device);
	}

	@Override
	protected IPrincipal createPrincipal(IX509PublicKeyCertificate x509) {
		// The principal's id is the certificate serial number in decimal, it hands back the given
		// certificate rather than creating one, and its issuer is null.
		return new CommonX509Principal(getDevice(), x509.getSerialNumber().toString()) {
			@Override
			protected IX509PublicKeyCertificate createCertificate() {
				return x509;
			}

			@Override
			protected CommonX509Principal createIssuer() {
				return null;
			}
		};
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return null;
	}

	@Override
	public int getApproximatedContainerSize() {
		// Approximates the container size by the signer's key size in bytes.
		return getKeyByteSize();
	}

	@Override
	public String getEncryptionAlgorithmName() {
		IX509PublicKeyCertificate certificate = getCertificate();
		// Takes the algorithm of the certificate's public key, such as "RSA"; with no certificate
		// the result is null.
		return certificate == null ? null : certificate.getPublicKey().getAlgorithm();
	}

	@Override
	public String getLabel() {
		return "Authentication application"; //$NON-NLS-1$
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return null;
	}

	@Override
	public boolean isBasic() {
		return true;
	}

}
