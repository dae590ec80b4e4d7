/*
 * Wraps a PKCS#15 key info value, which is either an integer reference or a sequence of parameters
 * and operations.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public class KeyInfo extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<KeyInfo> {
	}

	public static final Factory FACTORY = new Factory();

	public int getReference() {
		// Any non-integer value, such as the sequence form, gives -1; BigInteger.intValue keeps
		// only the low 32 bits of a larger integer.
		ASN1Primitive choice = getValueHolder().toASN1Primitive();
		if (choice instanceof ASN1Integer) {
			return ((ASN1Integer) choice).getValue().intValue();
		}
		return -1;
	}

	public void setReference(int value) {
		// Replaces the whole value with an integer, dropping any sequence form.
		setValueHolder(ASN1ValueHolder.create(new ASN1Integer(value)));
	}

	@Override
	public void toString(PrettyPrinter pp) {
		ASN1Primitive choice = getValueHolder().toASN1Primitive();
		if (choice instanceof ASN1Sequence) {
			pp.appendMember("paramsAndOps", choice, null);
		} else {
			pp.appendMember("reference", choice, null);
		}
	}

}
