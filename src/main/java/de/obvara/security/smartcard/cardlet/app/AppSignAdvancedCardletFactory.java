/*
 * Hands out a fresh AppSignAdvancedCardlet for every request and ignores the arguments, and
 * supplies the label and description shown for the advanced signing test.
 */
package de.obvara.security.smartcard.cardlet.app;

import de.obvara.security.smartcard.cardlet.CardSystemCardlet;
import de.obvara.security.smartcard.cardlet.CommonCardletFactory;
import de.obvara.tools.reflect.ObjectCreationException;

public class AppSignAdvancedCardletFactory extends CommonCardletFactory {

	public CardSystemCardlet createFunctor(Object... args)
			throws ObjectCreationException {
		return new AppSignAdvancedCardlet();
	}

	@Override
	public String getDescription() {
		return "Test the advanced signing application.\n\n" + "The application performs the signing \n"
				+ "application for every certificate\n\n" + "SPE is NOT used";
	}

	@Override
	public String getLabel() {
		return "Application Sign Advanced Test";
	}

}
