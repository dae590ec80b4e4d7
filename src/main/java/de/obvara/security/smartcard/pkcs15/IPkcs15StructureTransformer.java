package de.obvara.security.smartcard.pkcs15;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplicationFactory;

/**
 * Corrects a PKCS#15 structure read from a card whose structure deviates from the standard.
 */
public interface IPkcs15StructureTransformer {

	/**
	 * Called with the product as the application factory, after the structure is read and before
	 * its PINs and certificates are used.
	 */
	public void transform(Pkcs15Structure pkcs15Structure, ICardApplicationFactory applicationFactory,
			ICardConnection card);
}
