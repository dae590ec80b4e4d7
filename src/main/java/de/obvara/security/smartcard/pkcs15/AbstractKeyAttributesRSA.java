package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * RSA key attributes: SEQUENCE { value, modulusLength INTEGER, keyInfo OPTIONAL }.
 */
public abstract class AbstractKeyAttributesRSA extends AbstractValueObjectHolder {

	protected AbstractKeyAttributesRSA() {
		super();
	}

	/**
	 * The key info (reference or parameters), or <code>null</code>.
	 */
	public KeyInfo getKeyInfo() {
		// Member 0 is the value, so the modulus INTEGER is searched for from index 1.
		ASN1ValueHolder modulus = getValueHolder().getNextTyped(1, ASN1Integer.class);
		for (int i = 2; i < size(); i++) {
			ASN1ValueHolder child = getValueHolder().getChild(i);
			// Key info is the first untagged member after index 1 that is not the modulus.
			if (child != modulus && !child.isTagged()) {
				return KeyInfo.FACTORY.create(child);
			}
		}
		return null;
	}

	/**
	 * The modulus length in bits, -1 when absent.
	 */
	public int getModulusLength() {
		ASN1ValueHolder modulus = getValueHolder().getNextTyped(1, ASN1Integer.class);
		// Cut to int by intValue, e.g. 2048 for a 2048-bit key.
		return modulus == null ? -1 : modulus.toDERInteger().getValue().intValue();
	}

	@Override
	public void toString(PrettyPrinter pp) {
		super.toString(pp);
		pp.appendMember("modulusLength", getModulusLength(), null); //$NON-NLS-1$
		pp.appendMember("keyInfo", getKeyInfo(), null); //$NON-NLS-1$
	}
}
