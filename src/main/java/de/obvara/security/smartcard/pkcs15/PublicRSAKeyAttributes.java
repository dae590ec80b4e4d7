package de.obvara.security.smartcard.pkcs15;

/**
 * The attributes of a public RSA key (PKCS#15 PublicRSAKeyAttributes).
 */
public class PublicRSAKeyAttributes extends AbstractKeyAttributesRSA {

	/**
	 * All parsing is inherited from AbstractKeyAttributesRSA; this class only fixes the result
	 * type.
	 */
	public static class Factory extends AbstractKeyAttributesRSA.Factory<PublicRSAKeyAttributes> {
	}

	public static final Factory FACTORY = new Factory();

	public PublicRSAKeyAttributes() {
		super();
	}
}
