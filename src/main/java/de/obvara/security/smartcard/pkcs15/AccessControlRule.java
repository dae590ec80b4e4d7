package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

/**
 * An access control rule of a PKCS#15 object: SEQUENCE { accessMode BIT STRING,
 * securityCondition }.
 */
public class AccessControlRule extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<AccessControlRule> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * No members are decoded here; the rule's content is reached through the ASN1Based base.
	 */
	public AccessControlRule() {
		super();
	}
}
