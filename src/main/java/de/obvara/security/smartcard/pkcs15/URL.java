/*
 * Wraps a URL value and yields its text only when it is encoded as a printable string.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERPrintableString;

public class URL extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<URL> {
	}

	public static final Factory FACTORY = new Factory();

	public Object getChoice() {
		ASN1Primitive value = getValueHolder().getValue();
		// Any other encoding gives null, which toString then prints as the value.
		if (value instanceof DERPrintableString) {
			return ((DERPrintableString) value).getString();
		}
		return null;
	}

	@Override
	public void toString(PrettyPrinter out) {
		out.appendValue(getChoice());
	}

}
