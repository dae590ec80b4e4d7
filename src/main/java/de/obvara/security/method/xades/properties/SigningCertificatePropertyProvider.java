/*
 * Writes the SigningCertificate element for the signer certificate taken from the sign context.
 * The digest and issuer-serial content is delegated to XAdESMarshaller.marshalCert. A missing
 * certificate aborts marshalling.
 */
package de.obvara.security.method.xades.properties;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.xades.marshalling.XAdESMarshaller;
import de.obvara.tools.dom.DOMTools;

import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the XAdES SigningCertificate (digest and issuer serial of the signer
 * certificate).
 */
public class SigningCertificatePropertyProvider extends CommonQualifyingPropertyProvider {

	public SigningCertificatePropertyProvider() {
		super(true, true);
	}

	@Override
	public void marshal(XMLSignatureFactory factory, DOMSignContext context, Supplier<Node> parent)
			throws MarshalException {
		IX509PublicKeyCertificate certificate = getSignerCertificate(context);
		// No element is written when the certificate is absent; failing here stops the signature
		// from being produced without its signer reference.
		if (certificate == null) {
			throw new MarshalException("signer certificate missing"); //$NON-NLS-1$
		}
		Element element = DOMTools.createChild(context, parent.get(), XMLNS_132, "SigningCertificate"); //$NON-NLS-1$
		XAdESMarshaller.get().marshalCert(context, element, certificate);
	}

}
