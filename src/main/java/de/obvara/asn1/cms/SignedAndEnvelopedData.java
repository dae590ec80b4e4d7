package de.obvara.asn1.cms;

import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;

/**
 * SignedAndEnvelopedData ::= SEQUENCE { version Version, recipientInfos
 * RecipientInfos, digestAlgorithms DigestAlgorithmIdentifiers,
 * encryptedContentInfo EncryptedContentInfo, certificates [0] IMPLICIT
 * OPTIONAL, crls [1] IMPLICIT OPTIONAL, signerInfos SignerInfos } (PKCS#7)
 */
public class SignedAndEnvelopedData extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignedAndEnvelopedData> {
	}

	public static final Factory FACTORY = new Factory();

	public SignedAndEnvelopedData() {
		super();
	}

	public void setVersion(Version version) {
		// version is the first member of the SEQUENCE, so it always goes into child 0.
		getValueHolder().setChild(0, version);
	}
}
