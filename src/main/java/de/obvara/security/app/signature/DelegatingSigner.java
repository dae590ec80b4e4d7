/*
 * Wraps another signer and forwards each ISigner method it overrides to it. The wrapper therefore
 * reports the wrapped signer's certificate path, algorithms, principal and AdES family, and it
 * passes setting changes on to that signer. Only sign and signPrepare call checkDispose first, so
 * those two operations are refused on a disposed wrapper. The getters and setters reach the
 * wrapped signer either way.
 */
package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.DelegatingSecurityApplication;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;

public abstract class DelegatingSigner<T extends ISigner> extends
		DelegatingSecurityApplication<T> implements ISigner {

	protected DelegatingSigner(IDevice device, T signer) {
		super(device, signer);
	}

	@Override
	public void buildCertificatePath() {
		getWrapped().buildCertificatePath();
	}

	/**
	 * Return AdESFamily value.
	 * 
	 * @return AdESFamily
	 */
	@Override
	public AdESFamily getAdESFamily() {
		return getWrapped().getAdESFamily();
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return getWrapped().getAlgorithmParameterSpec();
	}

	@Override
	public int getApproximatedContainerSize() {
		return getWrapped().getApproximatedContainerSize();
	}

	@Override
	public IX509PublicKeyCertificate[] getCertificatePath() {
		return getWrapped().getCertificatePath();
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return getWrapped().getEncryptionAlgorithmName();
	}

	@Override
	public String getHashAlgorithmName() {
		return getWrapped().getHashAlgorithmName();
	}

	@Override
	public String getPreferredHashAlgorithmName() {
		return getWrapped().getPreferredHashAlgorithmName();
	}

	@Override
	public IPrincipal getPrincipal() {
		return getWrapped().getPrincipal();
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return getWrapped().getSupportedHashAlgorithmNames();
	}

	@Override
	public boolean isBasic() {
		return getWrapped().isBasic();
	}

	/**
	 * Set the AdESFamily for signature processing.
	 * 
	 * @param adesFamily
	 * @see CommonSigner#setAdESFamily(AdESFamily)
	 */
	@Override
	public void setAdESFamily(AdESFamily adesFamily) {
		// Settings are forwarded rather than stored, so the wrapper keeps no state of its own for
		// them.
		getWrapped().setAdESFamily(adesFamily);
	}

	@Override
	public void setHashAlgorithmName(String hashAlgorithmName)
			throws SecurityApplicationException {
		getWrapped().setHashAlgorithmName(hashAlgorithmName);
	}

	@Override
	public byte[] sign(byte[] dataToSign) throws SecurityApplicationException {
		// Guards against use after dispose before delegating; the getters above have no such
		// guard.
		checkDispose();
		return getWrapped().sign(dataToSign);
	}

	@Override
	public void signPrepare() throws SecurityApplicationException {
		checkDispose();
		getWrapped().signPrepare();
	}

}
