package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.tools.string.PrettyPrinter;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * A public key of TR-03110 ([APPLICATION 73], tag 7F49): the algorithm OID followed by
 * context specific key data objects (for EC keys 86 is the public point).
 */
public class PublicKey extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<PublicKey> {

		@Override
		public boolean isExplicit() {
			return false;
		}
	}

	static public final Factory FACTORY = new Factory();

	/** The tag of the public key template */
	static public final int TAG = 0x7F49;

	/** The tag of an EC public point */
	static public final int TAG_PUBLIC_POINT = 0x86;

	/**
	 * A public key with the OID <code>oid</code> and the data object <code>tag</code>.
	 */
	public static PublicKey create(String oid, int tag, byte[] value) {
		TlvTemplate template = new TlvTemplate();
		// A null oid leaves the template holding only the data object.
		if (oid != null) {
			template.addElement(oidElement(oid));
		}
		template.addElement(new Iso7816BerElement(tag, value));
		return fromTemplate(template);
	}

	private static PublicKey fromTemplate(TlvTemplate template) {
		// Encoded with the ISO 7816 TLV classes, then reparsed through the factory.
		byte[] encoded = new Iso7816BerElement(TAG, template).getEncoded();
		try {
			return FACTORY.create(ASN1Primitive.fromByteArray(encoded));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static TlvElement oidElement(String oid) {
		try {
			byte[] encoded = new ASN1ObjectIdentifier(oid).getEncoded();
			// Bouncy Castle encodes the OID with its 06 tag, and the result is parsed back into a
			// TLV element so it can sit in the template.
			return Iso7816BerElement.parseElement(encoded, 0, encoded.length);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public PublicKey() {
		super();
	}

	/**
	 * The value of data object <code>tag</code>, or <code>null</code>.
	 */
	public byte[] getDataObject(int tag) {
		TlvElement element = template().getElementTagged(tag);
		return element == null ? null : element.getValue();
	}

	/**
	 * The algorithm OID, or <code>null</code>.
	 */
	public ASN1ObjectIdentifier getIdentifierOID() {
		TlvElement element = template().getElementTagged(0x06);
		if (element == null) {
			return null;
		}
		try {
			// The element's full encoding, tag included, is reparsed as an OID.
			return (ASN1ObjectIdentifier) ASN1Primitive.fromByteArray(element.getEncoded());
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Sets (or replaces) the algorithm OID.
	 */
	public void setIdentifier(String oid) {
		// The new OID goes first, then the other elements in their existing order. Any old OID
		// elements are dropped, so at most one remains.
		TlvTemplate result = new TlvTemplate();
		result.addElement(oidElement(oid));
		for (TlvElement element : template()) {
			if (element.getIdentifier() != 0x06) {
				result.addElement(element);
			}
		}
		setValueHolder(fromTemplate(result).getValueHolder());
	}

	private TlvTemplate template() {
		try {
			byte[] encoded = toASN1Primitive().getEncoded();
			TlvElement element = Iso7816BerElement.parseElement(encoded, 0, encoded.length);
			// An encoding that parses to nothing gives an empty template.
			return element == null ? new TlvTemplate() : element.getTemplate();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("identifier", getIdentifierOID(), null); //$NON-NLS-1$
		for (TlvElement element : template()) {
			// The OID has already been printed above as the identifier.
			if (element.getIdentifier() != 0x06) {
				pp.appendMember(Integer.toHexString(element.getIdentifier()), element.getValue(), null);
			}
		}
	}
}
