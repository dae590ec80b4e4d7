/*
 * Abstract base factory for activation processors, identified by its class name.
 */
package com.rentatix.application.activation;

import de.obvara.processor.common.CommonProcessorFactory;

public abstract class ActivationProcessorFactory extends
		CommonProcessorFactory {

	public static final String ID = ActivationProcessorFactory.class.getName();

}
