/*
 * Reads a PKCS#15 authentication (PIN) object. The factory unwraps an outer context tag and
 * accepts only a SEQUENCE. After creation, the common authentication attributes are decoded once
 * and cached. The PIN getters each decode the type attributes again as a SEQUENCE and search its
 * members by ASN.1 type rather than by position. Absent members yield -1, false or null instead of
 * an exception, so optional fields such as maxLength or pinReference may be missing.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;

/**
 * A PKCS#15 authentication object (a PIN): the PIN attributes are SEQUENCE { pinFlags BIT
 * STRING, pinType ENUMERATED, minLength INTEGER, storedLength INTEGER, maxLength INTEGER
 * OPTIONAL, pinReference [0] INTEGER OPTIONAL, padChar OCTET STRING OPTIONAL, lastPinChange
 * OPTIONAL, path Path OPTIONAL }.
 */
public class AuthenticationObject extends Pkcs15Object {

	public static class Factory extends Pkcs15Object.Factory<AuthenticationObject> {

		@Override
		protected AuthenticationObject basicCreate(ASN1Encodable value) throws ObjectCreationException {
			// A context-tagged wrapper is replaced by its content, so the SEQUENCE check below
			// sees the object itself.
			if (value instanceof ASN1TaggedObject) {
				value = ((ASN1TaggedObject) value).getObject();
			}
			// Anything other than a SEQUENCE is rejected here, before any attribute getter runs on
			// it.
			if (!ASN1Tools.isASN1Sequence(value)) {
				throw new ObjectCreationException("AuthenticationObject based on " + value + " not supported"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return super.basicCreate(value);
		}
	}

	public static final Factory FACTORY = new Factory();

	/** PIN type bcd */
	public static final int PIN_TYPE_BCD = 0;

	/** PIN type ascii-numeric */
	public static final int PIN_TYPE_ASCII_NUMERIC = 1;

	/** PIN type utf8 */
	public static final int PIN_TYPE_UTF8 = 2;

	/** PIN type iso9564-1 (format 2 block) */
	public static final int PIN_TYPE_ISO9564_1 = 4;

	/**
	 * Filled by initializeAfterCreate and read by getIdentifier and getClassAttributes.
	 */
	private CommonAuthenticationObjectAttributes commonAuthenticationObjectAttributes;

	public AuthenticationObject() {
		super();
	}

	/**
	 * Gives the type attributes as a SEQUENCE, or null when they are absent or of another type, so
	 * each getter can stop at once.
	 */
	private ASN1Sequence attributes() {
		ASN1Based type = getTypeAttributes();
		ASN1Primitive primitive = type == null ? null : type.toASN1Primitive();
		return primitive instanceof ASN1Sequence ? (ASN1Sequence) primitive : null;
	}

	@Override
	public ASN1Based getClassAttributes() {
		return getCommonAuthenticationObjectAttributes();
	}

	public CommonAuthenticationObjectAttributes getCommonAuthenticationObjectAttributes() {
		return commonAuthenticationObjectAttributes;
	}

	@Override
	public Identifier getIdentifier() {
		// Null while the common attributes are not set; otherwise the authId is the identifier.
		return getCommonAuthenticationObjectAttributes() == null ? null
				: getCommonAuthenticationObjectAttributes().getAuthId();
	}

	/**
	 * Returns the index-th INTEGER member (0 based), counting only untagged INTEGERs; e.g. with
	 * minLength 4, storedLength 8, maxLength 12, index 2 gives 12. The tagged pinReference and the
	 * ENUMERATED pinType are not ASN1Integer instances, so they never shift the count.
	 */
	private int integer(int index) {
		ASN1Sequence seq = attributes();
		int n = -1;
		for (int i = 0; seq != null && i < seq.size(); i++) {
			if (seq.getObjectAt(i) instanceof ASN1Integer) {
				n++;
				if (n == index) {
					return ((ASN1Integer) seq.getObjectAt(i)).getValue().intValue();
				}
			}
		}
		return -1;
	}

	/**
	 * The maximum PIN length, -1 when absent.
	 */
	public int getMaxLength() {
		// The third INTEGER; when maxLength is absent there is no third untagged INTEGER, and -1
		// results.
		return integer(2);
	}

	public int getMinLength() {
		return integer(0);
	}

	/**
	 * The padding character, -1 when absent.
	 */
	public int getPadChar() {
		ASN1Sequence seq = attributes();
		for (int i = 0; seq != null && i < seq.size(); i++) {
			if (seq.getObjectAt(i) instanceof ASN1OctetString) {
				byte[] octets = ((ASN1OctetString) seq.getObjectAt(i)).getOctets();
				// Only the first octet of the first OCTET STRING counts, read unsigned (0xFF gives
				// 255); an empty string gives -1.
				return octets.length > 0 ? octets[0] & 0xff : -1;
			}
		}
		return -1;
	}

	/**
	 * The path of the directory the PIN belongs to, or <code>null</code>.
	 */
	public Path getPath() {
		ASN1Sequence seq = attributes();
		for (int i = 0; seq != null && i < seq.size(); i++) {
			ASN1Encodable item = seq.getObjectAt(i);
			// The path is taken as the first nested SEQUENCE whose first member is an OCTET
			// STRING.
			if (item instanceof ASN1Sequence && ((ASN1Sequence) item).size() > 0
					&& ((ASN1Sequence) item).getObjectAt(0) instanceof ASN1OctetString) {
				return Path.FACTORY.create(item);
			}
		}
		return null;
	}

	/**
	 * The PIN flags (PKCS#15: case-sensitive 0, local 1, change-disabled 2, unblock-disabled
	 * 3, initialized 4, needs-padding 5, unblockingPin 6, soPin 7, ...).
	 */
	public boolean isPinFlag(int bit) {
		ASN1Sequence seq = attributes();
		// pinFlags must be the first member; otherwise every flag reads as unset.
		if (seq == null || seq.size() == 0 || !(seq.getObjectAt(0) instanceof DERBitString)) {
			return false;
		}
		byte[] bytes = ((DERBitString) seq.getObjectAt(0)).getBytes();
		// Bits count from the most significant bit of the first byte, as in a DER bit string: bit
		// 4 is byte 0, mask 0x80 >> 4 = 0x08. Bits beyond the string read as false.
		int index = bit / 8;
		return index < bytes.length && (bytes[index] & (0x80 >> (bit % 8))) != 0;
	}

	/**
	 * The PIN reference, -1 when absent.
	 */
	public int getPinReference() {
		ASN1Sequence seq = attributes();
		for (int i = 0; seq != null && i < seq.size(); i++) {
			ASN1Encodable item = seq.getObjectAt(i);
			// Only context tag [0] is read; its content is taken either as an INTEGER or as raw
			// octets.
			if (item instanceof ASN1TaggedObject && ((ASN1TaggedObject) item).getTagNo() == 0) {
				ASN1Primitive content = ((ASN1TaggedObject) item).getObject();
				if (content instanceof ASN1Integer) {
					return ((ASN1Integer) content).getValue().intValue();
				}
				if (content instanceof ASN1OctetString) {
					byte[] octets = ((ASN1OctetString) content).getOctets();
					// The octets are read big-endian and unsigned: 0x01 0x81 gives 0x0181 = 385.
					// With more than four octets, the leading ones are shifted out of the int.
					int result = 0;
					for (byte b : octets) {
						result = (result << 8) | (b & 0xff);
					}
					return result;
				}
			}
		}
		return -1;
	}

	/**
	 * The PIN type (see the PIN_TYPE constants), -1 when absent.
	 */
	public int getPinType() {
		ASN1Sequence seq = attributes();
		for (int i = 0; seq != null && i < seq.size(); i++) {
			// pinType is the only ENUMERATED member, so the first one found is taken.
			if (seq.getObjectAt(i) instanceof ASN1Enumerated) {
				return ((ASN1Enumerated) seq.getObjectAt(i)).getValue().intValue();
			}
		}
		return -1;
	}

	public int getStoredLength() {
		return integer(1);
	}

	@Override
	public ASN1Based getSubClassAttributes() {
		return null;
	}

	@Override
	public ASN1Based getTypeAttributes() {
		// The type attributes are kept undecoded; the getters above read them through
		// attributes().
		return AnyObject.FACTORY.create(baseGetTypeAttributes());
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// Decoded once, after the base initialization has run, and cached in the field.
		commonAuthenticationObjectAttributes = CommonAuthenticationObjectAttributes.FACTORY
				.create(baseGetClassAttributes());
	}
}
