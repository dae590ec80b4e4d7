/*
 * Views a DirectoryString CHOICE of string types as one value. New instances start as an empty
 * UTF8String.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * DirectoryString ::= CHOICE { teletexString, printableString,
 * universalString, utf8String, bmpString }
 */
public class DirectoryString extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<DirectoryString> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ValueHolder(new DERUTF8String(""));
		}
	}

	public static final Factory FACTORY = new Factory();

	public DirectoryString() {
		super();
	}

	/**
	 * The text, whichever string type holds it.
	 */
	public String getString() {
		ASN1Primitive p = toASN1Primitive();
		if (p instanceof ASN1String) {
			return ((ASN1String) p).getString();
		}
		// A value that is not a string type falls back to the text form of its primitive; null is
		// returned when there is no value at all.
		return p == null ? null : p.toString();
	}
}
