/*
 * Hands out a fresh AppAuthenticationCardlet for every request and ignores the arguments, and
 * supplies the label and description shown for this test. The cardlet is built without a
 * connection.
 */
package de.obvara.security.smartcard.cardlet.app;

import de.obvara.security.smartcard.cardlet.CardSystemCardlet;
import de.obvara.security.smartcard.cardlet.CommonCardletFactory;
import de.obvara.tools.reflect.ObjectCreationException;

public class AppAuthenticationCardletFactory extends CommonCardletFactory {

	public CardSystemCardlet createFunctor(Object... args)
			throws ObjectCreationException {
		return new AppAuthenticationCardlet();
	}

	@Override
	public String getDescription() {
		return "Test the authentication application.\n\n"
				+ "The application performs the card authentication\n"
				+ "application for every certificate\n\n" + "SPE is NOT used";
	}

	@Override
	public String getLabel() {
		return "Application Authentication Test";
	}

}
