/*
 * Base class that stores the two flags placing a provider's property into one of four containers:
 * signed or unsigned, signature or data object. It also reads the signer certificate that the
 * signing builder put into the DOM sign context. Subclasses fix the flags through the constructor
 * and supply marshal.
 */
package de.obvara.security.method.xades.properties;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.xml.signing.XMLSignatureContainerBuilder;

import javax.xml.crypto.dsig.dom.DOMSignContext;

/**
 * The common base of the qualifying property providers.
 */
public abstract class CommonQualifyingPropertyProvider implements IQualifyingPropertyProvider {

	/**
	 * Namespace of the XAdES 1.3.2 elements written by the subclasses.
	 */
	public static final String XMLNS_132 = "http://uri.etsi.org/01903/v1.3.2#"; //$NON-NLS-1$

	private final boolean signed;

	private final boolean signature;

	protected CommonQualifyingPropertyProvider(boolean signed, boolean signature) {
		super();
		this.signed = signed;
		this.signature = signature;
	}

	/**
	 * The signer certificate the builder put into the sign context.
	 */
	protected IX509PublicKeyCertificate getSignerCertificate(DOMSignContext context) {
		// Null when nothing is stored under the builder's key; a value of another type fails with
		// a ClassCastException.
		return (IX509PublicKeyCertificate) context.get(XMLSignatureContainerBuilder.OBJ_SIGNER_CERTIFICATE);
	}

	@Override
	public boolean isSignatureProperty() {
		return signature;
	}

	@Override
	public boolean isSignedProperty() {
		return signed;
	}

}
