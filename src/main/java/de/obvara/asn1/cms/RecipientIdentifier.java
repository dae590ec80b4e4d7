/*
 * Reuses the signer identifier choice, issuer and serial or a [0] subject key identifier, to
 * identify recipients under a factory of its own type.
 */
package de.obvara.asn1.cms;

/**
 * RecipientIdentifier ::= CHOICE { issuerAndSerialNumber
 * IssuerAndSerialNumber, subjectKeyIdentifier [0] SubjectKeyIdentifier }
 */
public class RecipientIdentifier extends SignerIdentifier {

	public static class Factory extends SignerIdentifier.Factory<RecipientIdentifier> {
	}

	public static final Factory FACTORY = new Factory();

	public RecipientIdentifier() {
		super();
	}
}
