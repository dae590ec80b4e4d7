/*
 * Builds the OASIS DSS-X renderer from its factory with no model. It starts the renderer and
 * checks that the run ends failed with a LicenseException and that no result is left.
 */
package de.obvara.stage.report.signature.oasis;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.license.LicenseException;

import org.junit.jupiter.api.Test;

/**
 * The OASIS DSS-X report renderer refuses to render while the validation licence is
 * missing.
 */
class SignatureReportRendererOASISXMLTest {

	@Test
	void unlicensedReportIsRefused() throws Exception {
		// No model is set, so only the licence refusal is under test.
		SignatureReportRendererOASISXML renderer = new SignatureReportRendererOASISXML(
				new SignatureReportRendererOASISXMLFactory());
		renderer.start();
		assertTrue(renderer.isFailed());
		assertInstanceOf(LicenseException.class, renderer.getException());
		assertNull(renderer.getResult());
	}
}
