/*
 * Writes a SignerRoleV2 element holding a CertifiedRolesV2 list. It adds one
 * CertifiedRole/X509AttributeCertificate pair for each given entry that is an IX509Certificate,
 * encoded by XAdESMarshaller. Entries of any other type are skipped silently.
 */
package de.obvara.security.method.xades.properties;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.method.xades.marshalling.XAdESMarshaller;
import de.obvara.tools.dom.DOMTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the XAdES SignerRoleV2 with the signer's attribute certificates as
 * certified roles.
 */
public class SignerRoleV2PropertyProvider extends CommonQualifyingPropertyProvider {

	private final Collection<?> attributeCertificates;

	public SignerRoleV2PropertyProvider(Collection<?> attributeCertificates) {
		super(true, true);
		// The collection is copied into a new list, so later changes to the caller's collection do
		// not reach the output; a null collection fails here with a NullPointerException.
		this.attributeCertificates = new ArrayList<Object>(attributeCertificates);
	}

	@Override
	public void marshal(XMLSignatureFactory factory, DOMSignContext context, Supplier<Node> parent)
			throws MarshalException {
		Element role = DOMTools.createChild(context, parent.get(), XMLNS_132, "SignerRoleV2"); //$NON-NLS-1$
		// CertifiedRolesV2 is created before the loop, so it stays present but empty when no entry
		// is an IX509Certificate.
		Element certified = DOMTools.createChild(context, role, XMLNS_132, "CertifiedRolesV2"); //$NON-NLS-1$
		for (Object attributeCertificate : attributeCertificates) {
			if (!(attributeCertificate instanceof IX509Certificate)) {
				continue;
			}
			Element certifiedRole = DOMTools.createChild(context, certified, XMLNS_132,
					"CertifiedRole"); //$NON-NLS-1$
			Element x509AttributeCertificate = DOMTools.createChild(context, certifiedRole, XMLNS_132,
					"X509AttributeCertificate"); //$NON-NLS-1$
			XAdESMarshaller.get().marshalEncapsulatedPKIDataType(context, x509AttributeCertificate,
					(IX509Certificate) attributeCertificate);
		}
	}

}
