/*
 * Gives read access to the optional fields of a data object's common attributes. Since any field
 * may be missing, each one is located by its ASN.1 type (UTF8 string, object identifier, octet
 * string) rather than by position. Every getter returns null when its type is not found, and
 * toString prints the three values, including nulls.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * CommonDataObjectAttributes ::= SEQUENCE { applicationName Label OPTIONAL,
 * applicationOID ASN1ObjectIdentifier OPTIONAL, id Identifier OPTIONAL }
 */
@SuppressWarnings("serial")
public class CommonDataObjectAttributes extends ASN1Based {
	static class Factory extends ASN1Based.Factory<CommonDataObjectAttributes> {
	}

	public static final CommonDataObjectAttributes.Factory FACTORY = new CommonDataObjectAttributes.Factory();

	public Label getApplicationName() {
		// The application name is recognised only as a UTF8 string. A label held in another string
		// type yields null.
		ASN1ValueHolder child = getValueHolder().getNextTyped(0, DERUTF8String.class);
		if (child != null) {
			return (Label) Label.FACTORY.create(child);
		}
		return null;
	}

	public String getApplicationOID() {
		ASN1ValueHolder child = getValueHolder().getNextTyped(0, ASN1ObjectIdentifier.class);
		if (child != null) {
			// The object identifier is returned as its dotted string form, not as a wrapper
			// object.
			return child.toDERObjectIdentifier().getId();
		}
		return null;
	}

	public Identifier getIdentifier() {
		// The identifier is located as the first OCTET STRING child; an Identifier encoded otherwise is
		// not found here.
		ASN1ValueHolder child = getValueHolder().getNextTyped(0, ASN1OctetString.class);
		if (child != null) {
			return (Identifier) Identifier.FACTORY.create(child);
		}
		return null;
	}

	@Override
	public void toString(PrettyPrinter pp) {
		// Absent fields reach the printer as null values.
		pp.appendMember("applicationName", getApplicationName(), null);
		pp.appendMember("applicationOID", getApplicationOID(), null);
		pp.appendMember("id", getIdentifier(), null);
	}

}
