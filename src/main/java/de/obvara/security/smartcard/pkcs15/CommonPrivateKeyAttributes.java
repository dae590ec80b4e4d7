/*
 * Reads a private key's common attributes on demand. The name is the first SEQUENCE child, the key
 * identifiers come from the content of tag [0], and the general names from the content of tag [1].
 * The name and general names are passed to their factories even when the lookup finds nothing,
 * while missing key identifiers give null.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.common.GeneralNames;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.RDNSequence;
import de.obvara.tools.string.PrettyPrinter;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Sequence;

/**
 *
 *         CommonPrivateKeyAttributes ::= SEQUENCE { name RDNSequence,
 *         keyIdentifiers [0] SEQUENCE OF CredentialIdentifier OPTIONAL,
 *         generalNames [1] GeneralNames OPTIONAL }
 */
@SuppressWarnings("serial")
public class CommonPrivateKeyAttributes extends ASN1Based {
	static class Factory extends ASN1Based.Factory<CommonPrivateKeyAttributes> {
	}

	public static final CommonPrivateKeyAttributes.Factory FACTORY = new CommonPrivateKeyAttributes.Factory();

	public GeneralNames getGeneralName() {
		ASN1ValueHolder child = getValueHolder().getNextTaggedGetChild(0, 1, false);
		// child is null when tag [1] is absent, and it is passed to the factory as is.
		return (GeneralNames) GeneralNames.FACTORY.create(child);
	}

	public List<CredentialIdentifier> getKeyIdentifiers() {
		// The content of tag [0] is iterated, and each item becomes a CredentialIdentifier. A
		// missing tag yields null rather than an empty list.
		ASN1ValueHolder child = getValueHolder().getNextTaggedGetChild(0, 0, false);
		if (child != null) {
			List<CredentialIdentifier> list = new ArrayList<>();
			child.forEach(item -> list
					.add((CredentialIdentifier) CredentialIdentifier.FACTORY.create(item)));
			return list;
		}
		return null;
	}

	public RDNSequence getName() {
		// The first SEQUENCE from index 0 on is used as the RDN name.
		ASN1ValueHolder item = getValueHolder().getNextTyped(0, ASN1Sequence.class);
		return (RDNSequence) RDNSequence.FACTORY.create(item);
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("name", getName(), null);
		pp.appendMember("keyIdentifiers", getKeyIdentifiers(), null);
		pp.appendMember("generalNames", getGeneralName(), null);
	}

}
