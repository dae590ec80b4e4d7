/*
 * Builds a CMS encrypted-data sequence by position, with the version at index 0 and the encrypted
 * content info at index 1; only setters are offered, so a caller fills both to get a complete
 * sequence.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;

/**
 * EncryptedData ::= SEQUENCE { version CMSVersion, encryptedContentInfo
 * EncryptedContentInfo, unprotectedAttrs [1] IMPLICIT UnprotectedAttributes
 * OPTIONAL }
 */
public class EncryptedData extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<EncryptedData> {
	}

	public static final Factory FACTORY = new Factory();

	public EncryptedData() {
		super();
	}

	public void setEncryptedContentInfo(EncryptedContentInfo encryptedContentInfo) {
		getValueHolder().setChild(1, encryptedContentInfo);
	}

	public void setVersion(Version version) {
		getValueHolder().setChild(0, version);
	}
}
