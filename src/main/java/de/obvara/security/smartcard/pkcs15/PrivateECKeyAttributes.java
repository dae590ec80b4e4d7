/*
 * Reads the optional key info of a private EC key: the first untagged member after the value, with
 * tagged members skipped.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

/**
 * The attributes of a private EC key: SEQUENCE { value, keyInfo OPTIONAL }.
 */
public class PrivateECKeyAttributes extends AbstractValueObjectHolder {

	public static class Factory extends AbstractValueObjectHolder.Factory<PrivateECKeyAttributes> {
	}

	public static final Factory FACTORY = new Factory();

	public PrivateECKeyAttributes() {
		super();
	}

	public KeyInfo getKeyInfo() {
		// The search starts at 1 because member 0 is the value; it returns null when every later
		// member is tagged or there is none.
		for (int i = 1; i < size(); i++) {
			ASN1ValueHolder child = getValueHolder().getChild(i);
			if (!child.isTagged()) {
				return KeyInfo.FACTORY.create(child);
			}
		}
		return null;
	}

	@Override
	public void toString(PrettyPrinter pp) {
		super.toString(pp);
		pp.appendMember("keyInfo", getKeyInfo(), null); //$NON-NLS-1$
	}
}
