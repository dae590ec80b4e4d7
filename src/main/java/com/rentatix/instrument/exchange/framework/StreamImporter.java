/*
 * Base for importers that read from an import locator. It exposes that locator to template
 * expressions as importLocator and supplies a default output locator name, so CommonImporter can
 * derive an output location when no outputLocator argument is given.
 */
package com.rentatix.instrument.exchange.framework;

import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;

public abstract class StreamImporter extends CommonImporter implements IStreamImporter {


	public static final String DEFAULT_OUTPUTLOCATORNAME = "${environment.tempdir}/${importLocator.typedName}";

	/**
	 * The locator of the import source
	 */
	private ILocator importLocator;
	
	protected StreamImporter(IFactory factory) {
		super(factory);
	}

	@Override
	protected void createUnprefixedResolver(MapResolver aResolver) {
		super.createUnprefixedResolver(aResolver);
		// This entry is what the importLocator placeholder in DEFAULT_OUTPUTLOCATORNAME resolves
		// against.
		aResolver.put("importLocator", getImportLocator());
	}

	@Override
	protected String getDefaultOutputLocatorName() {
		return DEFAULT_OUTPUTLOCATORNAME;
	}

	@Override
	public ILocator getImportLocator() {
		return importLocator;
	}

	public void setImportLocator(ILocator importLocator) {
		this.importLocator = importLocator;
	}

}
