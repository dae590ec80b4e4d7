/*
 * Hands out a fresh AppChangeCredentialCardlet for every request and ignores the arguments, and
 * supplies the label and the description shown for the PIN change test. The cardlet is built
 * without a connection.
 */
package de.obvara.security.smartcard.cardlet.app;

import de.obvara.security.smartcard.cardlet.CardSystemCardlet;
import de.obvara.security.smartcard.cardlet.CommonCardletFactory;
import de.obvara.tools.reflect.ObjectCreationException;

public class AppChangeCredentialCardletFactory extends CommonCardletFactory {

	public CardSystemCardlet createFunctor(Object... args)
			throws ObjectCreationException {
		return new AppChangeCredentialCardlet();
	}

	@Override
	public String getDescription() {
		return "Test the change credential application.\n\n"
				+ "The application performs credential change\n"
				+ "for every pin, using all patterns from min length "
				+ "to max length\n\n" + "SPE is NOT used";
	}

	@Override
	public String getLabel() {
		return "Application ChangeCredential Test";
	}

}
