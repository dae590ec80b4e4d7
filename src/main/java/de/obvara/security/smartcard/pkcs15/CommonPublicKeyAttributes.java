/*
 * Reads a public key's common attributes. trustedUsage, the content of tag [0], is decoded once at
 * creation and cached. The name, the general names (tag [1]) and the key identifiers (tag [2]) are
 * looked up on every call. The name and general names reach their factories even when nothing was
 * found, while missing key identifiers give null.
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
 * CommonPublicKeyAttributes ::= SEQUENCE { name RDNSequence, trustedUsage
 * [0] Usage OPTIONAL, generalName [1] GeneralNames OPTIONAL, keyIdentifiers
 * [2] SEQUENCE OF CredentialIdentifier OPTIONAL }
 */
@SuppressWarnings("serial")
public class CommonPublicKeyAttributes extends ASN1Based {
	static class Factory extends ASN1Based.Factory<CommonPublicKeyAttributes> {
	}

	public static final CommonPublicKeyAttributes.Factory FACTORY = new CommonPublicKeyAttributes.Factory();

	public GeneralNames getGeneralName() {
		ASN1ValueHolder child = getValueHolder().getNextTaggedGetChild(0, 1, false);
		// The lookup result may be null when tag [1] is absent, and it goes to the factory
		// unchanged.
		return (GeneralNames) GeneralNames.FACTORY.create(child);
	}

	public List<CredentialIdentifier> getKeyIdentifiers() {
		// The content of tag [2] is iterated into a new list of CredentialIdentifier items. A
		// missing tag gives null, not an empty list.
		ASN1ValueHolder child = getValueHolder().getNextTaggedGetChild(0, 2, false);
		if (child != null) {
			List<CredentialIdentifier> list = new ArrayList<>();
			child.forEach(item -> list
					.add((CredentialIdentifier) CredentialIdentifier.FACTORY.create(item)));
			return list;
		}
		return null;
	}

	public RDNSequence getName() {
		ASN1ValueHolder item = getValueHolder().getNextTyped(0, ASN1Sequence.class);
		return (RDNSequence) RDNSequence.FACTORY.create(item);
	}

	/**
	 * Set only in initializeAfterCreate. No setter updates it, so it reflects the holder as it was
	 * when created.
	 */
	private Usage trustedUsage;

	public Usage getTrustedUsage() {
		return trustedUsage;
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// The Usage factory receives null when tag [0] is absent.
		trustedUsage = (Usage) Usage.FACTORY.create(getValueHolder().getNextTaggedGetChild(0, 0, false));
	}

	@Override
	public void toString(PrettyPrinter pp) {
		pp.appendMember("name", getName(), null);
		pp.appendMember("trustedUsage", getTrustedUsage(), null);
		pp.appendMember("generalName", getGeneralName(), null);
		pp.appendMember("keyIdentifiers", getKeyIdentifiers(), null);
	}

}
