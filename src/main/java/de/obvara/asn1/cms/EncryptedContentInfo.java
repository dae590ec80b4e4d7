/*
 * Models the encrypted-content part of a CMS structure as a sequence of content type, encryption
 * algorithm and an optional implicitly tagged [0] octet string. Readers and writers address
 * members by position: index 0 for the type, 1 for the algorithm and 2 for the tagged content.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * EncryptedContentInfo ::= SEQUENCE { contentType ContentType,
 * contentEncryptionAlgorithm ContentEncryptionAlgorithmIdentifier,
 * encryptedContent [0] IMPLICIT EncryptedContent OPTIONAL }
 */
public class EncryptedContentInfo extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<EncryptedContentInfo> {
	}

	public static final Factory FACTORY = new Factory();

	public EncryptedContentInfo() {
		super();
	}

	public ContentEncryptionAlgorithmIdentifier getContentEncryptionAlgorithmIdentifier() {
		return ContentEncryptionAlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(1));
	}

	/**
	 * The encrypted content (also when sent in segments) or null.
	 */
	public EncryptedContent getEncryptedContent() {
		// Looks for tag 0 at position 2; when the optional member is absent the result is null.
		ASN1TaggedHolder tagged = getValueHolder().getNextTagged(2, 0);
		if (tagged == null) {
			return null;
		}
		// A content set through setEncryptedContent comes back as that same object; a decoded
		// content is rebuilt by reading the [0] tag as implicit (explicit flag false) into an
		// octet string.
		if (tagged.getContent() instanceof EncryptedContent) {
			return (EncryptedContent) tagged.getContent();
		}
		ASN1TaggedObject taggedObject = ASN1TaggedObject.getInstance(tagged.toASN1Primitive());
		return EncryptedContent.FACTORY.create(ASN1OctetString.getInstance(taggedObject, false));
	}

	public void setContentEncryptionAlgorithmIdentifier(
			ContentEncryptionAlgorithmIdentifier contentEncryptionAlgorithm) {
		getValueHolder().setChild(1, contentEncryptionAlgorithm);
	}

	public void setContentType(ContentType contentType) {
		getValueHolder().setChild(0, contentType);
	}

	public void setEncryptedContent(EncryptedContent encryptedContent) {
		// The false flag makes the [0] tag implicit, which is the form the getter decodes.
		setTaggedMember(2, 0, false, encryptedContent, 2);
	}
}
