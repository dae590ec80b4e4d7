package de.obvara.asn1.x509.attr;

import de.obvara.asn1.common.GeneralNames;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * The holder of an attribute certificate: Holder ::= SEQUENCE {
 * baseCertificateID [0] IssuerSerial OPTIONAL, entityName [1] GeneralNames
 * OPTIONAL, objectDigestInfo [2] OPTIONAL } or (version 1) subject CHOICE {
 * baseCertificateID [0] IssuerSerial, subjectName [1] GeneralNames }
 */
public class AttributeCertificateSubject extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<AttributeCertificateSubject> {
	}

	public static final Factory FACTORY = new Factory();

	public AttributeCertificateSubject() {
		super();
	}

	/**
	 * The base certificate id (an IssuerSerial) or null.
	 */
	public IssuerSerial getBaseCertificateId() {
		return IssuerSerial.FACTORY.create(getTaggedContent(0));
	}

	/**
	 * The entity (subject) name or null.
	 */
	public GeneralNames getEntityName() {
		return GeneralNames.FACTORY.create(getTaggedContent(1));
	}

	/**
	 * Returns the content of the field tagged tag, or null if it is absent.
	 */
	protected ASN1ValueHolder getTaggedContent(int tag) {
		ASN1ValueHolder holder = getValueHolder();
		if (holder instanceof ASN1TaggedHolder) {
			// version 1 choice
			ASN1TaggedHolder tagged = (ASN1TaggedHolder) holder;
			// A version 1 subject holds one alternative only, so asking for the other one gives
			// null.
			if (tagged.getTagNo() != tag) {
				return null;
			}
			tagged.setExplicit(false);
			return tagged.getChild();
		}
		// Otherwise the Holder SEQUENCE is searched from position 0 for the tag, read implicitly.
		return holder.getNextTaggedGetChild(0, tag, false);
	}
}
