/*
 * Supplies the debug-card cardlet that checks the reader's secure-PIN-entry reset, plus its label
 * and description. Each call to createFunctor builds a new, unconnected cardlet.
 */
package de.obvara.security.smartcard.cardlet.debugcard;

import de.obvara.security.smartcard.cardlet.CardSystemCardlet;
import de.obvara.security.smartcard.cardlet.CommonCardletFactory;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A cardlet performing a debug card test
 * 
 */
public class SPEResetCardletFactory extends CommonCardletFactory {

	public SPEResetCardletFactory() {
		super();
	}

	@Override
	public CardSystemCardlet createFunctor(Object... initargs)
			throws ObjectCreationException {
		// The initargs are ignored, and no card connection is passed in.
		return new SPEResetCardlet();
	}

	public String getDescription() {
		return "DEBUG CARD SPE TEST\n\n"
				+ "This test checks the SPE Reset PIN capabilities of the card reader";
	}

	public String getLabel() {
		return "DebugCard - Secure Pin Entry Reset Test";
	}
}
