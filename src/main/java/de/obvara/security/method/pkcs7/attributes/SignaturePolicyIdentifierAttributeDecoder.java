/*
 * Decodes the signature-policy-identifier attribute into a SignaturePolicyIdentifierAttribute.
 * After the ASN.1 factory parses the raw Attribute, an implied policy maps to
 * ImpliedPolicy.INSTANCE. Otherwise the first SignaturePolicyId becomes a PolicyId that carries
 * the policy id, a digest built from the stated policy hash and any qualifiers that decode.
 */
package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.cms.attr.AttributeSignaturePolicyIdentifier;
import de.obvara.asn1.cms.attr.OtherHashAlgAndValue;
import de.obvara.asn1.cms.attr.SigPolicyQualifierInfo;
import de.obvara.asn1.cms.attr.SignaturePolicyId;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ISignaturePolicyIdentifierAttribute;
import de.obvara.security.signature.attribute.impl.SignaturePolicyIdentifierAttribute;
import de.obvara.security.signature.policy.IPolicyId;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.IQualifier;
import de.obvara.security.signature.policy.ImpliedPolicy;
import de.obvara.security.signature.policy.PolicyId;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

public class SignaturePolicyIdentifierAttributeDecoder implements
		IAttributeDecoder {

	public SignaturePolicyIdentifierAttributeDecoder() {
		super();
	}

	/**
	 * The digest algorithm is looked up from the hash algorithm OID and combined with the stored
	 * hash value, so the PolicyId records the hash stated in the attribute.
	 */
	protected IPolicyId decode(SignaturePolicyId signaturePolicyId)
			throws IOException {
		PolicyId bPolicy = new PolicyId(signaturePolicyId.getSigPolicyId());
		OtherHashAlgAndValue sigPolicyHash = signaturePolicyId
				.getSigPolicyHash();
		DigestAlgorithm algorithm = DigestAlgorithm
				.lookupAlgorithm(sigPolicyHash.getHashAlgorithm().getAlgorithm());
		byte[] hash = sigPolicyHash.getHashValue();
		IDigest digest = DigestTools.createDigest(algorithm.getCanonicalName(),
				hash);
		bPolicy.setDigest(digest);
		SigPolicyQualifierInfo[] sigPolicyQualifiers = signaturePolicyId
				.getSigPolicyQualifierInfos();
		// Qualifiers are optional, and entries that decode to null are left out.
		if (sigPolicyQualifiers != null) {
			for (SigPolicyQualifierInfo sigPolicyQualifierInfo : sigPolicyQualifiers) {
				IQualifier qualifier = decode(sigPolicyQualifierInfo);
				if (qualifier != null) {
					bPolicy.addQualifier(qualifier);
				}
			}
		}
		return bPolicy;
	}

	protected IQualifier decode(SigPolicyQualifierInfo qualifier)
			throws IOException {
        return (IQualifier) ASN1Tools.decodeObject(qualifier, IQualifier.class);
	}

	public ISignaturePolicyIdentifierAttribute decodeAttribute(Object o)
			throws IOException {
		Attribute attr = (Attribute) o;
		AttributeSignaturePolicyIdentifier attrSignaturePolicyId = (AttributeSignaturePolicyIdentifier) AttributeSignaturePolicyIdentifier.FACTORY
				.create(attr);
		if (attrSignaturePolicyId == null) {
			return null;
		}
		IPolicyReference bPolicy;
		// The implied-policy check comes first, so policy identifiers are read only when no
		// implied policy is stated.
		if (attrSignaturePolicyId.hasImpliedPolicy()) {
			bPolicy = ImpliedPolicy.INSTANCE;
		} else {
			SignaturePolicyId[] signaturePolicies = attrSignaturePolicyId
					.getSignaturePolicyIdentifiers();
			// Only the first identifier is used and any others are ignored. With none, the
			// attribute decodes to null.
			if (signaturePolicies.length < 1)
				return null;
			bPolicy = decode(signaturePolicies[0]);
		}
		return new SignaturePolicyIdentifierAttribute(bPolicy);
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.2.15";
	}

}
