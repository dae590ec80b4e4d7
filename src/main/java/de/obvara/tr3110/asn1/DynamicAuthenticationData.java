/*
 * Treats the 7C value as a list of TLV data objects. Every read re-parses the current encoding
 * into a fresh TlvTemplate through template(). addDataObject extends that template, re-encodes the
 * whole 7C element through holderOf and replaces the value holder. The factory starts with an
 * empty template, giving an empty 7C.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.tools.string.PrettyPrinter;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Dynamic authentication data of GENERAL AUTHENTICATE ([APPLICATION 28], tag 7C) holding
 * context specific data objects 80 to 8x.
 */
public class DynamicAuthenticationData extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<DynamicAuthenticationData> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return holderOf(new TlvTemplate());
		}

		@Override
		public boolean isExplicit() {
			return false;
		}
	}

	static public final Factory FACTORY = new Factory();

	/** The tag of the template */
	static public final int TAG = 0x7C;

	private static ASN1ValueHolder holderOf(TlvTemplate template) {
		// The template is encoded with the ISO 7816 TLV code and read back with Bouncy Castle, so
		// the holder carries exactly those bytes.
		byte[] encoded = new Iso7816BerElement(TAG, template).getEncoded();
		try {
			return ASN1ValueHolder.create(ASN1Primitive.fromByteArray(encoded));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public DynamicAuthenticationData() {
		super();
	}

	/**
	 * Adds the data object [<code>tagNo</code>] (tag 80 + tagNo).
	 */
	public void addDataObject(int tagNo, byte[] data) {
		TlvTemplate template = template();
		// The context tag is 0x80 | tagNo: tagNo 1 gives 81, tagNo 5 gives 85.
		template.addElement(new Iso7816BerElement(0x80 | tagNo, data));
		// The holder is replaced as a whole, not changed in place, so anything that keeps the old
		// holder does not see the new object.
		setValueHolder(holderOf(template));
	}

	/**
	 * The value of data object [<code>tagNo</code>], or <code>null</code>.
	 */
	public byte[] getDataObject(int tagNo) {
		TlvElement element = template().getElementTagged(0x80 | tagNo);
		return element == null ? null : element.getValue();
	}

	@Override
	public byte[] getDEREncoded() throws IOException {
		return toASN1Primitive().getEncoded();
	}

	private TlvTemplate template() {
		try {
			byte[] encoded = toASN1Primitive().getEncoded();
			TlvElement element = Iso7816BerElement.parseElement(encoded, 0, encoded.length);
			// The children are copied into a new template that callers can extend before
			// re-encoding; an encoding that does not parse gives an empty template.
			TlvTemplate result = new TlvTemplate();
			if (element != null) {
				for (TlvElement child : element.getTemplate()) {
					result.addElement(child);
				}
			}
			return result;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void toString(PrettyPrinter pp) {
		for (TlvElement element : template()) {
			// Each member is named by its tag in hex, e.g. "81".
			pp.appendMember(Integer.toHexString(element.getIdentifier()), element.getValue(), null);
		}
	}
}
