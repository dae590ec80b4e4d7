/*
 * Writes the SigningCertificateV2 element for the signer certificate found in the sign context.
 * Its content is delegated to XAdESMarshaller.marshalCertV2, and marshalling fails when no signer
 * certificate is available.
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
 * Writes the XAdES SigningCertificateV2 (digest of the signer certificate).
 */
public class SigningCertificateV2PropertyProvider extends CommonQualifyingPropertyProvider {

	public SigningCertificateV2PropertyProvider() {
		super(true, true);
	}

	@Override
	public void marshal(XMLSignatureFactory factory, DOMSignContext context, Supplier<Node> parent)
			throws MarshalException {
		IX509PublicKeyCertificate certificate = getSignerCertificate(context);
		// Checked before the element is created, so a failure leaves no empty SigningCertificateV2
		// behind in the DOM.
		if (certificate == null) {
			throw new MarshalException("signer certificate missing"); //$NON-NLS-1$
		}
		Element element = DOMTools.createChild(context, parent.get(), XMLNS_132,
				"SigningCertificateV2"); //$NON-NLS-1$
		XAdESMarshaller.get().marshalCertV2(context, element, certificate);
	}

}
