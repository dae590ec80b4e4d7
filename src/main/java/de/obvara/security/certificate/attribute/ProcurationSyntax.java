/*
 * Decodes a ProcurationSyntax sequence, picking out fields by their context tags [1], [2] and [3]
 * through getNextTaggedGetChild. An absent optional field yields null. The signingFor choice is
 * resolved by testSigningForIsIssuerSerial, and the paired getters and is-methods all apply that
 * one test, so they agree on which alternative is present.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.DirectoryString;
import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.attr.IssuerSerial;

/**
 * 
 * <p>
 * taken from ISIS-MTT document reference [11]
 * </p>
 * <p>
 * <blockquote><i> ProcurationSyntax ::= SEQUENCE {
 * <p>
 * <pre>
 * country [1] PrintableString (SIZE(2))
 *    OPTIONAL,
 * typeOfSubstitution [2] DirectoryString (SIZE(1..128))
 *    OPTIONAL,
 * signingFor [3] CHOICE {
 *    thirdPerson GeneralName,
 *    certRef IssuerSerial
 * }
 * }
 * </pre>
 * </i></blockquote>
 * </p>
 * 
 */

public class ProcurationSyntax extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<ProcurationSyntax> {
	};

	public final static Factory FACTORY = new Factory();

	public String getCountry() {
		ASN1ValueHolder valueHolder = getValueHolder()
				.getNextTaggedGetChild(0, 1, true);
		if (valueHolder == null) {
			return null;
		}
		return valueHolder.toDERPrintableString().getString();
	}

	public GeneralName getSigningForGeneralName() {
		ASN1ValueHolder valueHolder = getValueHolder().getNextTaggedGetChild(0,
				3, true);
		// Yields null when the content is an IssuerSerial; isSigningForGeneralName reports the
		// same case beforehand.
		if (testSigningForIsIssuerSerial(valueHolder)) {
			return null;
		}
		return GeneralName.FACTORY.create(valueHolder);
	}

	public IssuerSerial getSigningForIssuerSerial() {
		ASN1ValueHolder valueHolder = getValueHolder().getNextTaggedGetChild(0,
				3, true);
		if (testSigningForIsIssuerSerial(valueHolder)) {
			return IssuerSerial.FACTORY.create(valueHolder);
		}
		return null;
	}

	public String getTypeOfSubstitution() {
		ASN1ValueHolder valueHolder = getValueHolder().getNextTaggedGetChild(0,
				2, true);
		if (valueHolder == null) {
			return null;
		}
		return ((DirectoryString) DirectoryString.FACTORY
				.create(valueHolder)).getString();

	}

	public boolean isSigningForGeneralName() {
		// A missing [3] element counts as the GeneralName case here.
		return !testSigningForIsIssuerSerial(getValueHolder()
				.getNextTaggedGetChild(0, 3, true));
	}

	public boolean isSigningForIssuerSerial() {
		return testSigningForIsIssuerSerial(getValueHolder()
				.getNextTaggedGetChild(0, 3, true));
	}

	private boolean testSigningForIsIssuerSerial(ASN1ValueHolder valueHolder) {
		// GeneralName alternatives each carry their own context tag, while IssuerSerial is an
		// untagged SEQUENCE, so untagged content under [3] means a certificate reference.
		return valueHolder != null && !valueHolder.isTagged();
	}

}
