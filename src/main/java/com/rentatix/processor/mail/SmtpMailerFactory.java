/*
 * Factory that creates SmtpMailer processors, each given this factory as its factory.
 */
package com.rentatix.processor.mail;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class SmtpMailerFactory extends CommonProcessorFactory {

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new SmtpMailer(this);
	}
}
