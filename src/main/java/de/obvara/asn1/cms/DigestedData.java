package de.obvara.asn1.cms;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;

/**
 * DigestedData ::= SEQUENCE { version CMSVersion, digestAlgorithm
 * DigestAlgorithmIdentifier, encapContentInfo EncapsulatedContentInfo, digest
 * Digest }
 * <p>
 * The content info is written as given (PKCS#7 ContentInfo).
 * </p>
 */
public class DigestedData extends ASN1Based {

	/**
	 * Members are set by fixed index in SEQUENCE order: version 0, digestAlgorithm 1,
	 * encapContentInfo 2, digest 3.
	 */
	public static class Factory extends ASN1Based.Factory<DigestedData> {
	}

	public static final Factory FACTORY = new Factory();

	public DigestedData() {
		super();
	}

	public void setContentInfo(CMS contentInfo) {
		// A full ContentInfo goes in the encapContentInfo place, as the class comment states.
		getValueHolder().setChild(2, contentInfo);
	}

	public void setDigest(Digest digest) {
		getValueHolder().setChild(3, digest);
	}

	public void setDigestAlgorithm(AlgorithmIdentifier digestAlgorithm) {
		getValueHolder().setChild(1, digestAlgorithm);
	}

	public void setVersion(Version version) {
		getValueHolder().setChild(0, version);
	}
}
