/*
 * Loads an InstrumentRegistry from the test class path without strict loading and installs it
 * globally for the test, putting the previous registry back in finally. A service made by
 * PrinterServiceFactory is invoked with args holding a small PostScript program as bytes, the
 * factory name of the processor and an output path. The test then reloads that PDF and looks for
 * the text the program draws. When Ghostscript is not found, the test is skipped rather than
 * failed.
 */
package com.rentatix.service.printer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.ghostscript.GhostscriptFinder;
import de.obvara.service.api.IService;
import de.obvara.service.common.ServiceRequest;
import de.obvara.service.common.ServiceResponse;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The printer service given the printed bytes as a listener hands them on (the request body
 * "content") imports them with its processor, the PostScript importer, into the output PDF.
 */
class PrinterServiceTest {

	@Test
	void printsRequestBody(@TempDir Path dir) throws Exception {
		Assumptions.assumeTrue(GhostscriptFinder.get().findGhostscriptSettings() != null, "no Ghostscript on the PATH");
		InstrumentRegistry previous = InstrumentRegistry.get();
		InstrumentRegistry registry = new InstrumentRegistry();
		registry.setStrictLoading(false);
		// An empty list is passed with the test class loader, so the registry loads whatever
		// instruments that loader offers.
		registry.load(getClass().getClassLoader(), Collections.emptyList());
		InstrumentRegistry.set(registry);
		try {
			IService service = (IService) new PrinterServiceFactory().createInstance(Args.create());
			File pdf = dir.resolve("out.pdf").toFile();
			IArgs args = Args.create();
			// ISO-8859-1 turns each character into a single byte, keeping the PostScript source
			// byte for byte.
			args.put("content", "%!PS\n/Helvetica findfont 20 scalefont setfont 72 720 moveto (Printed) show showpage\n"
					.getBytes(StandardCharsets.ISO_8859_1));
			args.put("processor", "com.rentatix.pdf.exchange.ps.PSImporterFactory");
			args.put("outputLocator", pdf.getPath());
			// The request carries no first argument and a fresh response; the test judges the
			// result only by the file written to outputLocator.
			service.invoke(new ServiceRequest(null, args), new ServiceResponse());
			try (PDDocument document = PDDocument.load(pdf)) {
				assertTrue(new PDFTextStripper().getText(document).contains("Printed"));
			}
		} finally {
			InstrumentRegistry.set(previous);
		}
	}
}
