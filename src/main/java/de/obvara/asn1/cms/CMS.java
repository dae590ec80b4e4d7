/*
 * Wraps a CMS ContentInfo value holder: child 0 holds the content type OID, child 1 the content
 * under explicit tag [0]. The typed getters return content only when the stored OID matches their
 * type, and the setters always write OID and content together, so the two cannot disagree.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * ContentInfo ::= SEQUENCE { contentType ContentType, content [0] EXPLICIT ANY
 * DEFINED BY contentType }
 * <p>
 * The CMS (PKCS#7) container; the content is read and written as the type
 * given by the content type.
 * </p>
 */
public class CMS extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<CMS> {
	}

	/**
	 * Shared factory used by createFromLocator to build instances from parsed data.
	 */
	public static final Factory FACTORY = new Factory();

	public static final String OID_DATA = "1.2.840.113549.1.7.1";

	public static final String OID_SIGNED_DATA = "1.2.840.113549.1.7.2";

	public static final String OID_ENVELOPED_DATA = "1.2.840.113549.1.7.3";

	public static final String OID_SIGNED_AND_ENVELOPED_DATA = "1.2.840.113549.1.7.4";

	public static final String OID_DIGESTED_DATA = "1.2.840.113549.1.7.5";

	public static final String OID_ENCRYPTED_DATA = "1.2.840.113549.1.7.6";

	/**
	 * Read the CMS from the (BER or DER) data of locator.
	 * 
	 * @throws IOException
	 */
	static public CMS createFromLocator(ILocator locator) throws IOException {
		// The stream is closed in the finally block even when parsing throws.
		InputStream is = locator.getInputStream();
		try {
			return ASN1BasedTools.create(FACTORY, is);
		} finally {
			is.close();
		}
	}

	public CMS() {
		super();
	}

	protected <T extends ASN1Based> T getContent(String oid, ASN1Based.Factory<T> factory) {
		// A missing content type also yields null, since equals(null) is false.
		if (!oid.equals(getContentTypeId())) {
			return null;
		}
		// Reads position 1 as the explicit [0] member, the same position and tag setContent
		// writes.
		return getTaggedMember(1, 0, true, null, factory);
	}

	public EnvelopedData getEnvelopedData() {
		return getContent(OID_ENVELOPED_DATA, EnvelopedData.FACTORY);
	}

	public SignedData getSignedData() {
		return getContent(OID_SIGNED_DATA, SignedData.FACTORY);
	}

	/**
	 * The OID of the content type.
	 */
	public String getContentTypeId() {
		ASN1ValueHolder holder = getValueHolder().getChild(0);
		// A ContentInfo without child 0 gives null instead of failing.
		return holder == null ? null : holder.toDERObjectIdentifier().getId();
	}

	public boolean isSignedData() {
		return OID_SIGNED_DATA.equals(getContentTypeId());
	}

	/**
	 * Set content type and content.
	 */
	protected void setContent(String oid, ASN1Encodable content) {
		// The OID goes to position 0 before the content is placed at position 1.
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(oid));
		setTaggedMember(1, 0, true, content, 1);
	}

	public void setData(Data data) {
		setContent(OID_DATA, data);
	}

	public void setDigestedData(DigestedData digestedData) {
		setContent(OID_DIGESTED_DATA, digestedData);
	}

	public void setEncryptedData(EncryptedData encryptedData) {
		setContent(OID_ENCRYPTED_DATA, encryptedData);
	}

	public void setEnvelopedData(EnvelopedData envelopedData) {
		setContent(OID_ENVELOPED_DATA, envelopedData);
	}

	public void setSignedAndEnvelopedData(SignedAndEnvelopedData signedAndEnvelopedData) {
		setContent(OID_SIGNED_AND_ENVELOPED_DATA, signedAndEnvelopedData);
	}
}
