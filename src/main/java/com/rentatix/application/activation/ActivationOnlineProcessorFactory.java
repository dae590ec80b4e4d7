/*
 * Factory that produces ActivationOnlineProcessor instances, ignoring the passed arguments; its ID
 * is its class name.
 */
package com.rentatix.application.activation;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.functor.IArgs;

public class ActivationOnlineProcessorFactory extends
		ActivationProcessorFactory {

	public static final String ID = ActivationOnlineProcessorFactory.class
			.getName();

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) {
		return new ActivationOnlineProcessor(this);
	}
}
