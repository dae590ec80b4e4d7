/*
 * Creates DocumentConverterService instances, passing itself as each service's factory and
 * ignoring the creation args, and reports that class as its result type.
 */
package com.rentatix.service.converter;

import de.obvara.service.functor.ScriptedServiceFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class DocumentConverterServiceFactory extends
		ScriptedServiceFactory<DocumentConverterService> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected DocumentConverterService basicCreateInstance(IArgs args) {
		return new DocumentConverterService(this);
	}

	public Class getResultType() {
		return DocumentConverterService.class;
	}

}
