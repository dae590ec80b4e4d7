/*
 * Factory that creates MapiMailer processors, each bound to this factory; ID is this class's fully
 * qualified name.
 */
package com.rentatix.processor.mail;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class MapiMailerFactory extends CommonProcessorFactory {
	public static final String ID = MapiMailerFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new MapiMailer(this);
	}

}
