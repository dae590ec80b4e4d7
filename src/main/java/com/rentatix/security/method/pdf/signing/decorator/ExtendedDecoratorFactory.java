/*
 * Creates signature decorators: every request yields a new ExtendedDecorator, the arguments are
 * not read during creation, and the reported result type is ISignatureDecorator.
 */
package com.rentatix.security.method.pdf.signing.decorator;

import com.rentatix.security.method.pdf.signing.ISignatureDecorator;

import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory for signature decorators
 */
public class ExtendedDecoratorFactory extends
		CommonInstantiatingFactory<ExtendedDecorator> {


	/**
	 * The class name serves as the factory identifier.
	 */
	public static final String ID = ExtendedDecoratorFactory.class.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected ExtendedDecorator basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new ExtendedDecorator();
	}

	@Override
	public Class getResultType() {
		return ISignatureDecorator.class;
	}
}
