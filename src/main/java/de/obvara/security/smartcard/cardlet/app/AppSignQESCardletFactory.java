/*
 * Supplies the cardlet that runs the qualified-signature tests, together with the label and
 * description shown for it. Each call to createFunctor builds a new, unconnected cardlet.
 */
package de.obvara.security.smartcard.cardlet.app;

import de.obvara.security.smartcard.cardlet.CardSystemCardlet;
import de.obvara.security.smartcard.cardlet.CommonCardletFactory;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory for a cardlet to perform QES tests.
 * 
 * 
 */
public class AppSignQESCardletFactory extends CommonCardletFactory {

	public AppSignQESCardletFactory() {
		super();
	}

	@Override
	public CardSystemCardlet createFunctor(Object... initargs)
			throws ObjectCreationException {
		// The initargs are ignored, and the no-argument constructor leaves the cardlet without a
		// card connection.
		return new AppSignQESCardlet();
	}

	public String getDescription() {
		return "Test the qualified signature application.\n\n"
				+ "The application performs the qualified signature\n"
				+ "application for every certificate\n\n"
				+ "SPE is NOT used";
	}

	public String getLabel() {
		return "Application Sign QES Test";
	}

}
