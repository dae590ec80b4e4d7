/*
 * Reads a NamingAuthority sequence in which all three fields are optional. Each getter therefore
 * finds its field by ASN.1 type rather than by a fixed position, and returns null when the field
 * is absent.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERIA5String;

/**
 * 
 * <p>
 * taken from ISIS-MTT document reference [11]
 * </p>
 * <p>
 * <blockquote><i> NamingAuthority ::= SEQUENCE {
 * <p>
 * <pre>
 * namingAuthorityId ::= OBJECT IDENTIFIER OPTIONAL,
 * namingAuthorityUrl ::= IA5String OPTIONAL,
 * namingAuthorityText ::= DirectoryString OPTIONAL
 * }
 * </pre>
 * </i></blockquote>
 * </p>
 * 
 */
public class NamingAuthority extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<NamingAuthority> {
	};

	public final static Factory FACTORY = new Factory();

	public NamingAuthority() {
		super();
	}

	public String getNamingAuthorityId() {
		ASN1ValueHolder child = getValueHolder().getChild(0);
		// The identifier can only come first, so only child 0 is checked.
		if (ASN1Tools.isInstanceOf(child, ASN1ObjectIdentifier.class)) {
			return child.toDERObjectIdentifier().getId();
		}
		return null;
	}

	public String getNamingAuthorityText() {
		// Text is at most the third element. The loop skips the identifier and URL types and
		// returns the first other element's string form; for children OID, IA5String, UTF8String
		// it returns the third.
		for (int i = 0; i < Math.min(3, getValueHolder().size()); i++) {
			ASN1Primitive primitive = getValueHolder().getChild(i)
					.toASN1Primitive();
			if (primitive instanceof ASN1ObjectIdentifier) {
				continue;
			}
			if (primitive instanceof DERIA5String) {
				continue;
			}
			return primitive.toASN1Primitive().toString();
		}
		return null;
	}

	public String getNamingAuthorityUrl() {
		// The URL sits at index 0 or, after an identifier, at index 1, so only the first two
		// children are scanned.
		for (int i = 0; i < Math.min(2, getValueHolder().size()); i++) {
			ASN1Primitive primitive = getValueHolder().getChild(i)
					.toASN1Primitive();
			if (primitive instanceof DERIA5String) {
				DERIA5String derIA5String = (DERIA5String) primitive;
				if (derIA5String != null) {
					return derIA5String.getString();
				}
			}
		}
		return null;
	}

}
