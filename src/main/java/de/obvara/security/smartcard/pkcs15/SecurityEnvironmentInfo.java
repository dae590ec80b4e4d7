package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;

/**
 * <pre>
 * 
SEInfo ::= SEQUENCE OF SecurityEnvironmentInfo
	 *   
SecurityEnvironmentInfo ::= SEQUENCE {
	se			INTEGER (0..MAX),
	aid			[APPLICATION 15] OCTET STRING OPTIONAL,
	owner		OBJECT IDENTIFIER OPTIONAL }
 * </pre>
 */
public class SecurityEnvironmentInfo extends ASN1Based {

	static class Factory extends ASN1Based.Factory<SecurityEnvironmentInfo> {
		// nothing more needed
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * @return The application id.
	 */
	public byte[] getAid() {
		// The optional fields are found by type, searching from index 1, so they are matched no
		// matter which one comes first.
		ASN1ValueHolder tag = getValueHolder().getNextTyped(1, ASN1OctetString.class);
		if (tag != null) {
			return tag.toDEROctetString().getOctets();
		}
		// Returns null when the optional aid is absent.
		return null;
	}

	/**
	 * @return The owner object identifier.
	 */
	public String getOwner() {
		ASN1ValueHolder tag = getValueHolder().getNextTyped(1, ASN1ObjectIdentifier.class);
		if (tag != null) {
			return tag.toDERObjectIdentifier().getId();
		}
		return null;
	}

	public int getSecurityEnvironment() {
		// The se field is always child 0. Only the low 32 bits of the positive value are kept.
		return getValueHolder().getChild(0).toDERInteger().getPositiveValue().intValue();
	}

	@Override
	public void toString(PrettyPrinter out) {
		out.appendMember("se", getSecurityEnvironment(), null);
		out.appendMember("owner", getOwner(), null);
		out.appendMember("aid", getAid(), null);
	}
}
