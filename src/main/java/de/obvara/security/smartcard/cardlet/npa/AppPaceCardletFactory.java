/*
 * Factory that builds the nPA PACE test cardlet and supplies its label and description.
 */
package de.obvara.security.smartcard.cardlet.npa;

import de.obvara.security.smartcard.cardlet.CardSystemCardlet;
import de.obvara.security.smartcard.cardlet.CommonCardletFactory;
import de.obvara.tools.reflect.ObjectCreationException;

public class AppPaceCardletFactory extends CommonCardletFactory {

	public AppPaceCardletFactory() {
		super();
	}

	@Override
	public CardSystemCardlet createFunctor(Object... args) throws ObjectCreationException {
		// Every call returns a new cardlet with no connection, whatever the arguments.
		return new AppPaceCardlet();
	}

	public String getDescription() {
		return "Test PACE for nPA";
	}

	public String getLabel() {
		return "Pace Test";
	}

}
