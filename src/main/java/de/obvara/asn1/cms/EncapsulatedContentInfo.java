package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;

/**
 * EncapsulatedContentInfo ::= SEQUENCE { eContentType ContentType, eContent
 * [0] EXPLICIT OCTET STRING OPTIONAL }
 * <p>
 * A new instance has the content type id-data and no content (detached).
 * </p>
 */
public class EncapsulatedContentInfo extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<EncapsulatedContentInfo> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			ASN1SequenceHolder holder = new ASN1SequenceHolder();
			// The default content type is id-data, with no eContent, so the content is detached.
			holder.addChild(new ASN1ObjectIdentifier(CMS.OID_DATA));
			return holder;
		}
	}

	public static final Factory FACTORY = new Factory();

	public EncapsulatedContentInfo() {
		super();
	}

	/**
	 * The encapsulated content or null when detached.
	 */
	public byte[] getContentBytes() {
		// eContent is the optional [0] after the content type, searched from index 1.
		ASN1TaggedHolder tagged = getValueHolder().getNextTagged(1, 0);
		if (tagged == null) {
			return null;
		}
		// A parsed tagged value does not tell whether it is EXPLICIT, so it is marked explicit
		// before its child is read.
		tagged.setExplicit(true);
		ASN1ValueHolder content = tagged.getChild();
		if (content == null) {
			return null;
		}
		// The content must be an OCTET STRING; getInstance throws IllegalArgumentException for
		// anything else.
		return ASN1OctetString.getInstance(content.toASN1Primitive()).getOctets();
	}

	public ContentType getContentType() {
		return ContentType.FACTORY.create(getValueHolder().getChild(0));
	}

	public String getContentTypeId() {
		ASN1ValueHolder holder = getValueHolder().getChild(0);
		return holder == null ? null : holder.toDERObjectIdentifier().getId();
	}

	public boolean isContentTypeId(ASN1ObjectIdentifier oid) {
		// The oid must not be null; a missing content type gives false.
		return oid.getId().equals(getContentTypeId());
	}

	/**
	 * Set the encapsulated content, null to detach it.
	 */
	public void setContent(byte[] content) {
		setTaggedMember(1, 0, true, content == null ? null : new DEROctetString(content), 1);
	}
}
