package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

/**
 * Common base of PKCS#15 type attributes whose first member is the object value (a path to the
 * value on the card or the value itself).
 */
public abstract class AbstractValueObjectHolder extends ASN1Based {

	protected AbstractValueObjectHolder() {
		super();
	}

	/**
	 * The path of the value when it is stored in a file, else <code>null</code>.
	 */
	public Path getPath() {
		ObjectValue value = getValue();
		ReferencedValue indirect = value == null ? null : value.getIndirect();
		// A value held directly rather than by reference also gives null here.
		return indirect == null ? null : indirect.getPath();
	}

	/**
	 * The object value (first member), or <code>null</code>.
	 */
	public ObjectValue getValue() {
		// An empty sequence has no value; otherwise member 0 is always the value.
		return size() > 0 ? ObjectValue.FACTORY.create(getValueHolder().getChild(0)) : null;
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("value", getValue(), null); //$NON-NLS-1$
	}
}
