/*
 * Wraps a PKCS#15 object value whose untagged form is a reference to the value elsewhere, decoded
 * as ReferencedValue.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Encodable;

public class ObjectValue extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<ObjectValue> {
	}

	public static final Factory FACTORY = new Factory();

	public Object getChoice() {
		// An untagged holder is read as a ReferencedValue; a tagged holder gives null.
		if (!getValueHolder().isTagged()) {
			return ReferencedValue.FACTORY.create(getValueHolder());
		}
		return null;
	}

	public ASN1Encodable getDirect(ASN1Based.Factory factory)
			throws ObjectCreationException {
		if (getValueHolder().isTagged()) {
			// direct values are not decoded
		}
		return null;
	}

	public ReferencedValue getIndirect() {
		if (!getValueHolder().isTagged()) {
			return (ReferencedValue) ReferencedValue.FACTORY
					.create(getValueHolder());
		}
		return null;
	}

	public void setIndirect(ReferencedValue value) {
		// Takes over the referenced value's holder directly, replacing whatever this object held.
		setValueHolder(value.getValueHolder());
	}

	public ObjectValue() {
		super();
	}

	@Override
	public void toString(PrettyPrinter pp) {
		// Prints the ReferencedValue for the untagged form and null otherwise.
		Object choice = getChoice();
		pp.appendValue(choice);
	}

}
