/*
 * A signed signature property that writes SignaturePolicyIdentifier into the container the parent
 * supplier gives. Any reference that is not an IPolicyId, null included, yields an empty
 * SignaturePolicyImplied. An IPolicyId yields SignaturePolicyId with the policy object identifier
 * in SigPolicyId and the digest in SigPolicyHash. When the id has URI qualifiers it also yields
 * SigPolicyQualifiers, holding one SPURI for each of them.
 */
package de.obvara.security.method.xades.properties;

import de.obvara.security.method.xades.marshalling.XAdESMarshaller;
import de.obvara.security.method.xml.marshalling.XMLDSigMarshaller;
import de.obvara.security.signature.policy.IPolicyId;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.IQualifier;
import de.obvara.security.signature.policy.common.ISPURIQualifier;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.dom.DOMTools;

import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the XAdES SignaturePolicyIdentifier: the policy id with the digest of
 * the policy document and its URI qualifiers, or SignaturePolicyImplied.
 */
public class SignaturePolicyIdentifierPropertyProvider extends CommonQualifyingPropertyProvider {

	private final IPolicyReference policyReference;

	public SignaturePolicyIdentifierPropertyProvider(IPolicyReference policyReference) {
		// Signed, and a property of the signature as a whole.
		super(true, true);
		this.policyReference = policyReference;
	}

	public IPolicyReference getPolicyReference() {
		return policyReference;
	}

	@Override
	public void marshal(XMLSignatureFactory factory, DOMSignContext context, Supplier<Node> parent)
			throws MarshalException {
		Element identifier = DOMTools.createChild(context, parent.get(), XMLNS_132,
				"SignaturePolicyIdentifier"); //$NON-NLS-1$
		// instanceof is false for null, so a missing reference also ends as an implied policy.
		if (!(policyReference instanceof IPolicyId)) {
			DOMTools.createChild(context, identifier, XMLNS_132, "SignaturePolicyImplied"); //$NON-NLS-1$
			return;
		}
		IPolicyId policyId = (IPolicyId) policyReference;
		Element id = DOMTools.createChild(context, identifier, XMLNS_132, "SignaturePolicyId"); //$NON-NLS-1$
		Element sigPolicyId = DOMTools.createChild(context, id, XMLNS_132, "SigPolicyId"); //$NON-NLS-1$
		XAdESMarshaller.get().marshalObjectIdentifierType(context, sigPolicyId, policyId.getOID());
		IDigest digest = policyId.getDigest();
		// An explicit policy must carry its digest; without one, marshalling fails after the id
		// element has been written.
		if (digest == null) {
			throw new MarshalException("signature policy digest missing"); //$NON-NLS-1$
		}
		Element hash = DOMTools.createChild(context, id, XMLNS_132, "SigPolicyHash"); //$NON-NLS-1$
		XMLDSigMarshaller.get().marshalDigestAlgAndValue(context, hash, digest);
		IQualifier[] qualifiers = policyId.getQualifiers();
		// A null or empty qualifier array writes no SigPolicyQualifiers element.
		if (qualifiers != null && qualifiers.length > 0) {
			Element qualifiersElement = null;
			for (IQualifier qualifier : qualifiers) {
				// Only SPURI qualifiers are written and others are passed over; the container is
				// created with the first SPURI, so it never appears empty.
				if (qualifier instanceof ISPURIQualifier) {
					if (qualifiersElement == null) {
						qualifiersElement = DOMTools.createChild(context, id, XMLNS_132,
								"SigPolicyQualifiers"); //$NON-NLS-1$
					}
					Element q = DOMTools.createChild(context, qualifiersElement, XMLNS_132,
							"SigPolicyQualifier"); //$NON-NLS-1$
					Element uri = DOMTools.createChild(context, q, XMLNS_132, "SPURI"); //$NON-NLS-1$
					// The URI is written as plain text content of SPURI.
					uri.setTextContent(((ISPURIQualifier) qualifier).getURI());
				}
			}
		}
	}

}
