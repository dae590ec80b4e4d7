/*
 * Holds raw bytes as an implicitly tagged [APPLICATION 19] octet string. create builds an instance
 * through the factory and fills it. getData encodes the current value and parses that encoding as
 * a BER TLV to return its value bytes. setData changes an existing tagged holder in place;
 * otherwise it installs a new application-specific holder. A null argument always becomes an empty
 * octet string.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.tools.string.PrettyPrinter;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

import org.bouncycastle.asn1.DEROctetString;

/**
 * Discretionary data of TR-03110 ([APPLICATION 19] OCTET STRING, tag 53), e.g. the access
 * rights of a CHAT.
 */
public class DiscretionaryData extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<DiscretionaryData> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ApplicationSpecificHolder(false, TAG, new DEROctetString(new byte[0]));
		}

		@Override
		public boolean isExplicit() {
			return false;
		}
	}

	static public final Factory FACTORY = new Factory();

	static public final int TAG = 0x13;

	public static DiscretionaryData create(byte[] data) {
		DiscretionaryData result = FACTORY.createNew();
		result.setData(data);
		return result;
	}

	public DiscretionaryData() {
		super();
	}

	/**
	 * The data bytes.
	 */
	public byte[] getData() {
		try {
			byte[] encoded = toASN1Primitive().getEncoded();
			// Working from the full encoding keeps getData independent of which holder type is
			// present; if no element parses, the result is an empty array.
			TlvElement element = Iso7816BerElement.parseElement(encoded, 0, encoded.length);
			return element == null ? new byte[0] : element.getValue();
		} catch (IOException e) {
			// Encoding failures become unchecked, so callers do not need to handle IOException.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Replaces the data bytes (in place, so a template holding this object changes too).
	 */
	public void setData(byte[] data) {
		ASN1ValueHolder holder = getValueHolder();
		if (holder instanceof ASN1TaggedHolder) {
			((ASN1TaggedHolder) holder).setExplicit(false);
			((ASN1TaggedHolder) holder).setChild(new DEROctetString(data == null ? new byte[0] : data));
		} else {
			setValueHolder(new ASN1ApplicationSpecificHolder(false, TAG,
					new DEROctetString(data == null ? new byte[0] : data)));
		}
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("data", getData(), null); //$NON-NLS-1$
	}
}
