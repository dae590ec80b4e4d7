package de.obvara.security.app.signature;

import de.obvara.tools.expression.ResolveProperty;

/**
 * A signer that disposes delegates but is not disposed by clients. This is the
 * base for signers that host sensitive information. these signers will not be
 * closed (except is the application quits).
 */
public class ImmortalSigner extends DelegatingSigner<ISigner> {
	/**
	 * The device is taken from the wrapped signer, so it must not be null.
	 */
	public ImmortalSigner(ISigner wrapped) {
		super(wrapped.getDevice(), wrapped);
	}

	/**
	 * Deliberately does nothing, so clients releasing the signer keep the sensitive session alive;
	 * use disposeReally to release it.
	 */
	@Override
	public void dispose() {
		// will not be disposed by clients
	}

	/**
	 * The only way to release the wrapped signer; meant for application shutdown.
	 */
	public void disposeReally() {
		getWrapped().dispose();
	}

	/**
	 * Resolves "signatureLabel" to an empty string for this signer.
	 */
	@ResolveProperty(property = "signatureLabel")
	public String getSignatureLabel() {
		return "";
	}
}
