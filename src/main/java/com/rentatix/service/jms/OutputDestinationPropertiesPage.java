/*
 * Binds the shared destination form to the listener's output destination. Each hook maps to the
 * matching output getter or setter, including the output message properties.
 */
package com.rentatix.service.jms;

import de.obvara.uls.jms.DestinationType;

import java.util.Map;

public class OutputDestinationPropertiesPage extends
		DestinationPropertiesPage {

	/**
	 * Sets the flag in the constructor, before createControl can run, so this page builds the
	 * message properties table.
	 */
	public OutputDestinationPropertiesPage() {
		needsMesssageProperties();
	}

	@Override
	protected String modelGetDestinationName() {
		return getListener().getOutputDestinationName();
	}

	@Override
	protected DestinationType modelGetDestinationType() {
		return getListener().getOutputDestinationType();
	}

	@Override
	protected Map<String, String> modelGetMessageProperties() {
		return getListener().getOutputMessageProperties();
	}

	@Override
	protected void modelSetDestinationName(String name) {
		getListener().setOutputDestinationName(name);
	}

	@Override
	protected void modelSetDestinationType(DestinationType type) {
		getListener().setOutputDestinationType(type);
	}

	@Override
	protected void modelSetMessageProperties(Map<String, String> values) {
		getListener().setOutputMessageProperties(values);
	}
}
