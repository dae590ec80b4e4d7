/*
 * Binds the shared destination form to the listener's error destination. Each hook maps to the
 * matching error getter or setter, including the error message properties.
 */
package com.rentatix.service.jms;

import de.obvara.uls.jms.DestinationType;

import java.util.Map;

public class ErrorDestinationPropertiesPage extends DestinationPropertiesPage {

	/**
	 * Sets the flag in the constructor, before createControl can run, so this page builds the
	 * message properties table.
	 */
	public ErrorDestinationPropertiesPage() {
		needsMesssageProperties();
	}

	@Override
	protected String modelGetDestinationName() {
		return getListener().getErrorDestinationName();
	}

	@Override
	protected DestinationType modelGetDestinationType() {
		return getListener().getErrorDestinationType();
	}

	@Override
	protected Map<String, String> modelGetMessageProperties() {
		return getListener().getErrorMessageProperties();
	}

	@Override
	protected void modelSetDestinationName(String name) {
		getListener().setErrorDestinationName(name);
	}

	@Override
	protected void modelSetDestinationType(DestinationType type) {
		getListener().setErrorDestinationType(type);
	}

	@Override
	protected void modelSetMessageProperties(Map<String, String> values) {
		getListener().setErrorMessageProperties(values);
	}
}
