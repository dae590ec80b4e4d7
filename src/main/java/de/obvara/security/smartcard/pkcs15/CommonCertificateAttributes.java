/*
 * Holds a certificate's common attributes. The identifier is decoded once from child 0 when the
 * object is created and cached in a field, and the setter updates the field and the encoded child
 * together.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.tools.string.PrettyPrinter;

/**
 *
 *         CommonCertificateAttributes ::= SEQUENCE {
 *         identifier Identifier,
 *         ...
 *         }
 *
 */
@SuppressWarnings("serial")
public class CommonCertificateAttributes extends ASN1Based {
	static class Factory extends ASN1Based.Factory<CommonCertificateAttributes> {
	}

	public static final CommonCertificateAttributes.Factory FACTORY = new CommonCertificateAttributes.Factory();

	private Identifier identifier;

	public Identifier getIdentifier() {
		return identifier;
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// Child 0 is read unconditionally, so the identifier is expected as the first element.
		identifier = (Identifier) Identifier.FACTORY.create(getValueHolder().getChild(0));
	}

	public void setIdentifier(Identifier identifier) {
		// Writing both the field and child 0 keeps getIdentifier in step with the encoded form.
		this.identifier = identifier;
		getValueHolder().setChild(0, identifier);
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("identifier", getIdentifier(), null);
	}

}
