/*
 * Builds the signature-policy-identifier attribute. An implied policy adds only the implied
 * marker, while an explicit policy id is looked up, hashed and checked before its OID, hash and
 * qualifiers are encoded. For DER policies, calculateDigest hashes the DER of the policy's hash
 * algorithm followed by its policy info; for other policies it hashes the full encoding. It uses
 * the configured algorithm and checks any hash embedded in a DER policy. createSignaturePolicyId
 * also checks the result against a digest supplied with the reference. A reference of neither kind
 * yields an empty attribute.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeSignaturePolicyIdentifier;
import de.obvara.asn1.cms.attr.OtherHashAlgAndValue;
import de.obvara.asn1.cms.attr.SigPolicyQualifierInfo;
import de.obvara.asn1.cms.attr.SignaturePolicyId;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.policy.SignaturePolicy;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.signature.policy.IImpliedPolicy;
import de.obvara.security.signature.policy.IPolicy;
import de.obvara.security.signature.policy.IPolicyId;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.IQualifier;
import de.obvara.security.signature.policy.PolicyTools;
import de.obvara.security.signature.policy.asn1.ASN1SignaturePolicy;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.util.Arrays;

/**
 * A provider digesting and adding a signature policy identifier to the
 * signature.
 * 
 */
public class AttributeSignaturePolicyProvider implements IAttributeProvider {

	/**
	 * An IImpliedPolicy or an IPolicyId is acted on, and it is set once in the constructor.
	 */
	private IPolicyReference policyReference;

	/**
	 * The algorithm for the hash written into the attribute. Its name is passed to DigestTools,
	 * and it can be changed through setDigestAlgorithm before getAttribute runs.
	 */
	private String digestAlgorithm = "SHA256"; //$NON-NLS-1$

	public AttributeSignaturePolicyProvider(IPolicyReference policyReference) {
		super();
		this.policyReference = policyReference;
	}

	protected IDigest calculateDigest(IPolicy policy) throws IOException {
		String digestAlgorithmLocal = getDigestAlgorithm();
		byte[] bytesForPolicyHash = null;
		IDigest policyHash = null;
		/* For a policy with der encoding the hash is calculated from the
		 * internally defined hash algorithm and policy info, and compared
		 * with the internally defined hash value. */
		if ("der".equals(policy.getEncoding())) { //$NON-NLS-1$
			// The ASN.1 model is needed to reach the embedded hash algorithm, hash value and
			// policy info.
			SignaturePolicy definedSignaturePolicy = getASN1Policy(policy);
			String definedHashAlgorithm = SignatureAlgorithm
					.getHashAlgorithmName(definedSignaturePolicy
							.getSignPolicyHashAlg().getAlgorithm());
			byte[] definedHashValue = definedSignaturePolicy
					.getSignPolicyHash();
			// A policy without an embedded hash value skips the internal check below.
			if (definedHashValue != null) {
				policyHash = DigestTools.createDigest(definedHashAlgorithm,
						definedHashValue);
			}
			// The hash input is the algorithm identifier's DER followed by the policy info's DER.
			// For example, 15 and 300 encoded bytes give 315 bytes to hash.
			bytesForPolicyHash = Arrays.concatenate(definedSignaturePolicy
					.getSignPolicyHashAlg().getDEREncoded(),
					definedSignaturePolicy.getSignPolicyInfo().getDEREncoded());
		}
		/* For any other encoding than der, calculate the hash from the encoded
		 * bytes of the policy. */
		if (bytesForPolicyHash == null) {
			bytesForPolicyHash = policy.getEncoded();
		}
		IDigester digester;
		try {
			// An unknown algorithm name surfaces as an IOException, matching the method's throws
			// clause.
			digester = DigestTools.createDigester(getDigestAlgorithm());
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		IDigest calculatedHash = digester.digest(bytesForPolicyHash);
		// Compare the calculated hash with the previous created hash via the
		// defined hash algorithm and value.
		IDigest checkHash = calculatedHash;
		// When an embedded hash exists, the same bytes are hashed again with its algorithm for the
		// check. The returned digest still uses the configured algorithm.
		if (policyHash != null) {
			try {
				checkHash = DigestTools.createDigester(
						policyHash.getAlgorithmName()).digest(bytesForPolicyHash);
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
		}
		// A mismatch with the embedded hash aborts with an IOException naming both values.
		if (policyHash != null && !policyHash.equals(checkHash)) {
			throw new IOException(
					"Calculated hash value does not match the policy-internally defined hash value." //$NON-NLS-1$
							+ " Expected:" + policyHash + ", calculated: " //$NON-NLS-1$ //$NON-NLS-2$
							+ checkHash);
		}
		return calculatedHash;
	}

	protected SignaturePolicyId createSignaturePolicyId(IPolicyId reference)
			throws IOException {
		SignaturePolicyId signaturePolicyId = SignaturePolicyId.FACTORY
				.createNew();
		// The OID is set first; a failed lookup or check below discards the partly built id.
		signaturePolicyId.setSigPolicyId(reference.getOID());

		// A policy that cannot be resolved is an IOException, not an attribute without a hash.
		IPolicy policy = PolicyTools.lookupPolicy(reference);
		if (policy == null) {
			throw new IOException("Policy not available."); //$NON-NLS-1$
		}
		// The hash is computed under the configured algorithm. If the reference carries a digest,
		// that digest must equal this one or creation aborts.
		IDigest calculatedHash = calculateDigest(policy);
		// Compare the calculated hash with the externally passed hash value.
		if (reference.getDigest() != null
				&& !reference.getDigest().equals(calculatedHash)) {
			throw new IOException(
					"Calculated hash value does not match the externally passed hash value." //$NON-NLS-1$
							+ " Expected:" + reference.getDigest() //$NON-NLS-1$
							+ ", calculated: " + calculatedHash); //$NON-NLS-1$
		}

		OtherHashAlgAndValue hashValue = OtherHashAlgAndValue.FACTORY
				.createNew();
		// The algorithm identifier is looked up from the calculated digest's own algorithm name,
		// so it always agrees with the stored hash bytes.
		hashValue
				.setHashAlgorithm(AlgorithmIdentifier.create(DigestAlgorithm
						.lookupOID(calculatedHash.getAlgorithmName())));
		hashValue.setHashValue(calculatedHash.getBytes());
		signaturePolicyId.setSigPolicyHash(hashValue);

		// Each qualifier is encoded generically and then cast, so its encoding must yield a
		// SigPolicyQualifierInfo or a ClassCastException follows.
		for (IQualifier qualifier : reference.getQualifiers()) {
			SigPolicyQualifierInfo data = (SigPolicyQualifierInfo) ASN1Tools
					.encodeObject(qualifier);
			signaturePolicyId.addSigPolicyQualifierInfo(data);
		}
		return signaturePolicyId;
	}

	protected SignaturePolicy getASN1Policy(IPolicy policy) throws IOException {
		// An ASN.1-backed policy hands over its model directly, and any other policy is re-parsed
		// from its encoding.
		if (policy instanceof ASN1SignaturePolicy) {
			return ((ASN1SignaturePolicy) policy).getImpl();
		} else {
			ASN1Primitive primitive = ASN1Tools.create(policy.getEncoded());
			SignaturePolicy signaturePolicy = SignaturePolicy.FACTORY
					.create(primitive);
			return signaturePolicy;
		}
	}

	@Override
	public Attribute getAttribute(CMS insecurecms, SignerInfo signerInfo,
			IDigest contentDigest, IPKCS7Signer signer) throws IOException {
		AttributeSignaturePolicyIdentifier attribute = AttributeSignaturePolicyIdentifier.FACTORY
				.createNew();
		// Implied is checked first, so a reference implementing both interfaces is treated as
		// implied.
		if (getPolicyReference() instanceof IImpliedPolicy) {
			attribute.addSignaturePolicyImplied();
		} else if (getPolicyReference() instanceof IPolicyId) {
			SignaturePolicyId signaturePolicyId = createSignaturePolicyId((IPolicyId) getPolicyReference());
			attribute.addSignaturePolicyId(signaturePolicyId);
		}
		return attribute;
	}

	/**
	 * @return Returns the digestAlgorithm.
	 */
	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	/**
	 * @return Returns the policyReference.
	 */
	public IPolicyReference getPolicyReference() {
		return policyReference;
	}

	@Override
	public boolean isToBeSigned() {
		return true;
	}

	/**
	 * @param digestAlgorithm
	 *            The digestAlgorithm to set.
	 */
	public void setDigestAlgorithm(String digestAlgorithm) {
		// This affects later calls only. The name must be accepted by DigestTools, or
		// calculateDigest throws an IOException.
		this.digestAlgorithm = digestAlgorithm;
	}

}
