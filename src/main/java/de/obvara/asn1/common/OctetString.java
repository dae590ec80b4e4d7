package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.DEROctetString;

/**
 * An OCTET STRING value (base of the octet string types such as Digest,
 * EncryptedKey, EncryptedContent and SignatureValue).
 */
public class OctetString extends ASN1Based {

	/**
	 * Generic so that factories of the octet string subtypes share this empty default holder.
	 */
	public static class Factory<T extends OctetString> extends ASN1Based.Factory<T> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// A new object holds zero octets until setBytes is called.
			return new ASN1ValueHolder(new DEROctetString(new byte[0]));
		}
	}

	public static final Factory<OctetString> FACTORY = new Factory<OctetString>();

	public OctetString() {
		super();
	}

	/**
	 * The octets.
	 */
	public byte[] getBytes() {
		return getValueHolder().toDEROctetString().getOctets();
	}

	public void setBytes(byte[] bytes) {
		// The whole value is replaced by a new OCTET STRING of bytes.
		getValueHolder().setValue(new DEROctetString(bytes));
	}
}
