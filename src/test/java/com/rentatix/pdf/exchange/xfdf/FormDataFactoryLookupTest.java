/*
 * Checks that the form data exchangers are found by file type alone. A fresh Outlet holding only
 * the FDF and XFDF exporters and the FDF and CSV importers is installed globally. Lookups with
 * content-less locators named "form" with types "xfdf", "csv" and "fdf" must return the matching
 * factory class. The previous Outlet is restored after the test.
 */
package com.rentatix.pdf.exchange.xfdf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentatix.instrument.exchange.ExchangeTools;
import com.rentatix.pdf.exchange.csv.CSVImporterFactory;

import de.obvara.tools.factory.IOutlet;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.locator.ByteArrayLocator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The -im/-ex options and the exchange wizards find the form data exchangers by file type.
 */
class FormDataFactoryLookupTest {

	/**
	 * Captured when the test instance is created, before the test installs its own Outlet.
	 */
	private final IOutlet saved = Outlet.get();

	@AfterEach
	void restore() {
		Outlet.set(saved);
	}

	@Test
	void streamExchangersAreFoundByFileType() {
		Outlet outlet = new Outlet();
		Outlet.set(outlet);
		// Registered in this order, with no CSV exporter and no XFDF importer, so each lookup
		// below has exactly one factory of its kind for the requested type.
		outlet.registerFactory(new FDFExporterFactory());
		outlet.registerFactory(new XFDFExporterFactory());
		outlet.registerFactory(new FDFImporterFactory());
		outlet.registerFactory(new CSVImporterFactory());
		// The locator has no bytes, only a name and a type, so the choice cannot depend on the
		// content.
		assertEquals(XFDFExporterFactory.class,
				ExchangeTools.getExporterFactoryForSource(new ByteArrayLocator(null, "form", "xfdf")).getClass()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(CSVImporterFactory.class,
				ExchangeTools.getImporterFactoryForSource(new ByteArrayLocator(null, "form", "csv")).getClass()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(FDFImporterFactory.class,
				ExchangeTools.getImporterFactoryForSource(new ByteArrayLocator(null, "form", "fdf")).getClass()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
