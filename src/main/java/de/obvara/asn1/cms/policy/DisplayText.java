/*
 * Holds a single string value. New instances start as an empty UTF8String. getText reads whichever
 * string type is present, while setText always writes a UTF8String, replacing the type that was
 * held.
 */
package de.obvara.asn1.cms.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * DisplayText ::= CHOICE { visibleString VisibleString, bmpString BMPString,
 * utf8String UTF8String }
 */
public class DisplayText extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<DisplayText> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// A new instance starts with an empty UTF8String, so getText returns "" rather than
			// null.
			return new ASN1ValueHolder(new DERUTF8String(""));
		}
	}

	public static final Factory FACTORY = new Factory();

	public DisplayText() {
		super();
	}

	public String getText() {
		ASN1Primitive p = toASN1Primitive();
		// Returns null when the held value is not a string type.
		return p instanceof ASN1String ? ((ASN1String) p).getString() : null;
	}

	/**
	 * Set the text as UTF8String.
	 */
	public void setText(String text) {
		getValueHolder().setValue(new DERUTF8String(text));
	}
}
