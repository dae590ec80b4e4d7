/*
 * Hands out a fresh AppSPECardlet for every request and ignores the arguments, and supplies the
 * label and description shown for the secure PIN entry test.
 */
package de.obvara.security.smartcard.cardlet.app;

import de.obvara.security.smartcard.cardlet.CardSystemCardlet;
import de.obvara.security.smartcard.cardlet.CommonCardletFactory;
import de.obvara.tools.reflect.ObjectCreationException;

public class AppSPECardletFactory extends CommonCardletFactory {

	public CardSystemCardlet createFunctor(Object... args)
			throws ObjectCreationException {
		return new AppSPECardlet();
	}

	@Override
	public String getDescription() {
		return "Test the SPE card authentication.\n\n"
				+ "The application performs a PIN verify using SPE only\n\n"
				+ "NO card application is called";
	}

	@Override
	public String getLabel() {
		return "Application SPE Test";
	}

}
