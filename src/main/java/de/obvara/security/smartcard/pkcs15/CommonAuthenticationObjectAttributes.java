/*
 * Wraps the ASN.1 value holder of an authentication object's common attributes and reads each
 * field on demand. Each getter finds its child by ASN.1 type or by context tag, not by a fixed
 * position, and returns null when no match is found. toString prints all three fields through
 * these same getters.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTF8String;

@SuppressWarnings("serial")
public class CommonAuthenticationObjectAttributes extends ASN1Based {
	static class Factory extends ASN1Based.Factory<CommonAuthenticationObjectAttributes> {
	}

	public static final CommonAuthenticationObjectAttributes.Factory FACTORY = new CommonAuthenticationObjectAttributes.Factory();

	public Identifier getAuthId() {
		// the identifier may be encoded either as octet string or as UTF8 string
		ASN1ValueHolder child = getValueHolder().getNextTyped(0, DEROctetString.class);
		// The OCTET STRING form is tried first. The UTF8 form is looked up only when no OCTET
		// STRING child exists.
		if (child == null) {
			child = getValueHolder().getNextTyped(0, DERUTF8String.class);
		}
		if (child != null) {
			return (Identifier) Identifier.FACTORY.create(child);
		}
		return null;
	}

	public Reference getAuthReference() {
		ASN1ValueHolder child = getValueHolder().getNextTyped(0, ASN1Integer.class);
		if (child != null) {
			return (Reference) Reference.FACTORY.create(child);
		}
		return null;
	}

	public Reference getSeIdentifier() {
		// The SE identifier is the child with context tag 0. The whole tagged holder, not its
		// inner value, is handed to the Reference factory.
		ASN1TaggedHolder child = getValueHolder().getNextTagged(0, 0);
		if (child != null) {
			return (Reference) Reference.FACTORY.create(child);
		}
		return null;
	}

	public void setAuthId(Identifier value) {
		// Only an existing OCTET STRING child is overwritten. If the id is held as UTF8 or is
		// absent, nothing changes.
		ASN1ValueHolder child = getValueHolder().getNextTyped(0, DEROctetString.class);
		if (child != null) {
			child.setValue(value.toASN1Primitive());
		}
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("authId", getAuthId(), null);
		pp.appendMember("authReference", getAuthReference(), null);
		pp.appendMember("seIdentifier", getSeIdentifier(), null);
	}

}
