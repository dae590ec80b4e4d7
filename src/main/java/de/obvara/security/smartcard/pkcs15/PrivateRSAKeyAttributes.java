package de.obvara.security.smartcard.pkcs15;

/**
 * The attributes of a private RSA key (PKCS#15 PrivateRSAKeyAttributes).
 */
public class PrivateRSAKeyAttributes extends AbstractKeyAttributesRSA {

	/**
	 * All parsing is inherited from AbstractKeyAttributesRSA; this class only fixes the result
	 * type.
	 */
	public static class Factory extends AbstractKeyAttributesRSA.Factory<PrivateRSAKeyAttributes> {
	}

	public static final Factory FACTORY = new Factory();

	public PrivateRSAKeyAttributes() {
		super();
	}
}
