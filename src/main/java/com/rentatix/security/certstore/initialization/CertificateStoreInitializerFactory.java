/*
 * Creates CertificateStoreInitializer processors for the processor framework, ignoring the
 * creation arguments, and declares ICertificateStoreInitializer as their result type; ID is the
 * class name, available to callers that look the factory up by name.
 */
package com.rentatix.security.certstore.initialization;

import com.rentatix.security.certstore.ICertificateStoreInitializer;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

public class CertificateStoreInitializerFactory extends CommonProcessorFactory {

	public static final String ID = CertificateStoreInitializerFactory.class
			.getName();

	private static final ILogger Log = PACKAGE.Log;

	public CertificateStoreInitializerFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateInstance(final IArgs args)
			throws ObjectCreationException {
		CertificateStoreInitializer rc = new CertificateStoreInitializer(this);
		return rc;
	}

	@Override
	public Class getResultType() {
		return ICertificateStoreInitializer.class;
	}
}
