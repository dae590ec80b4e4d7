package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;

/**
 * A PKCS#15 value kept as it is (not decoded).
 */
public class AnyObject extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<AnyObject> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * No accessors; the content is reached through the ASN1Based base.
	 */
	public AnyObject() {
		super();
	}
}
