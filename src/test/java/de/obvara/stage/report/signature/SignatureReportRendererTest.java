package de.obvara.stage.report.signature;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.report.renderer.CommonReportRenderer;

import de.obvara.tools.license.LicenseException;

import org.junit.jupiter.api.Test;

/**
 * Job 14: the text and HTML validation report renderers refuse to render while the validation
 * licence is missing, and produce no report.
 */
class SignatureReportRendererTest {

	@Test
	void unlicensedReportsAreRefused() throws Exception {
		assertRefused(new SignatureReportRendererText(new SignatureReportRendererTextFactory()));
		assertRefused(new SignatureReportRendererHTML(new SignatureReportRendererHTMLFactory()));
	}

	static void assertRefused(CommonReportRenderer renderer) throws Exception {
		renderer.start();
		assertTrue(renderer.isFailed());
		assertInstanceOf(LicenseException.class, renderer.getException());
		assertNull(renderer.getResult());
	}
}
