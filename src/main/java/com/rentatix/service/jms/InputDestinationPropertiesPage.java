/*
 * Binds the shared destination form to the listener's input destination type and name. It never
 * calls needsMesssageProperties, so its page has no message properties table.
 */
package com.rentatix.service.jms;

import de.obvara.uls.jms.DestinationType;

public class InputDestinationPropertiesPage extends
		DestinationPropertiesPage {

	@Override
	protected String modelGetDestinationName() {
		return getListener().getInputDestinationName();
	}

	@Override
	protected DestinationType modelGetDestinationType() {
		return getListener().getInputDestinationType();
	}

	@Override
	protected void modelSetDestinationName(String name) {
		getListener().setInputDestinationName(name);
	}

	@Override
	protected void modelSetDestinationType(DestinationType type) {
		getListener().setInputDestinationType(type);
	}
}
