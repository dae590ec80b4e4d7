/*
 * Holds a choice between a path and a URL and tells them apart by encoding: a sequence is read as
 * Path, anything else as URL.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

public class ReferencedValue extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<ReferencedValue> {
	}

	public static final Factory FACTORY = new Factory();

	public Object getChoice() {
		if (getValueHolder().isSequence()) {
			return Path.FACTORY.create(getValueHolder());
		} else {
			return URL.FACTORY.create(getValueHolder());
		}
	}

	public Path getPath() {
		if (getValueHolder().isSequence()) {
			return Path.FACTORY.create(getValueHolder());
		} else {
			// Returns null rather than converting when the value is not a sequence.
			return null;
		}
	}

	public void setPath(Path value) {
		// Replaces the whole value holder, so the choice becomes a path.
		setValueHolder(value.getValueHolder());
	}

	@Override
	public void toString(PrettyPrinter out) {
		out.appendValue(getChoice());
	}

}
