/*
 * Creates a new LegacyCertificateImporter for each request, ignoring creation arguments; ID, the
 * class name, is what the store initializer passes to FunctorTools.perform to run the migration.
 */
package com.rentatix.security.certstore.legacy;

import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class LegacyCertificateImporterFactory extends
		CommonProcessorFactory<LegacyCertificateImporter> {

	public static final String ID = LegacyCertificateImporterFactory.class
			.getName();

	public LegacyCertificateImporterFactory() {
		super();
	}

	@Override
	protected LegacyCertificateImporter basicCreateInstance(final IArgs args)
			throws ObjectCreationException {
		LegacyCertificateImporter rc = new LegacyCertificateImporter(this);
		return rc;
	}
}
