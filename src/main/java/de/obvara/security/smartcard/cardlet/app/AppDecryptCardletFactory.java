/*
 * Hands out a fresh AppDecryptCardlet for every request and ignores the arguments, and supplies
 * the label and description shown for the decrypt test.
 */
package de.obvara.security.smartcard.cardlet.app;

import de.obvara.security.smartcard.cardlet.CardSystemCardlet;
import de.obvara.security.smartcard.cardlet.CommonCardletFactory;
import de.obvara.tools.reflect.ObjectCreationException;

public class AppDecryptCardletFactory extends CommonCardletFactory {

	public CardSystemCardlet createFunctor(Object... args)
			throws ObjectCreationException {
		return new AppDecryptCardlet();
	}

	@Override
	public String getDescription() {
		return "Test the decrypt application.\n\n"
				+ "The application performs the card decrypt \n"
				+ "application for every certificate\n\n" + "SPE is NOT used";
	}

	@Override
	public String getLabel() {
		return "Application Decrypt Test";
	}

}
