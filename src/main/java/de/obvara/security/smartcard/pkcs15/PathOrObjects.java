package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1OctetString;

/**
 * An entry of EF.ODF: the path of an object directory file, or the objects themselves.
 */
public class PathOrObjects extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<PathOrObjects> {
	}

	public static final Factory FACTORY = new Factory();

	public PathOrObjects() {
		super();
	}

	/**
	 * The path when the entry is a path (a SEQUENCE starting with an OCTET STRING), else
	 * <code>null</code>.
	 */
	public Path getPath() {
		// Only the first member is checked. A SEQUENCE starting with an OCTET STRING is read as a
		// Path on the same value holder.
		if (size() > 0 && getValueHolder().getChild(0).toASN1Primitive() instanceof ASN1OctetString) {
			return Path.FACTORY.create(getValueHolder());
		}
		return null;
	}

	/**
	 * The inline objects when the entry holds them, else <code>null</code>.
	 */
	public ASN1ValueHolder getObjects() {
		// Exactly one of getPath and getObjects is non-null for an entry.
		return getPath() == null ? getValueHolder() : null;
	}

	@Override
	public void toString(PrettyPrinter pp) {
		Path path = getPath();
		if (path != null) {
			pp.appendMember("path", path, null); //$NON-NLS-1$
		} else {
			pp.appendMember("objects", toASN1Primitive(), null); //$NON-NLS-1$
		}
	}
}
