/*
 * Imports a small PostScript file through Ghostscript and checks that the resulting document's
 * text contains the string the PostScript draws. The test is skipped when no Ghostscript settings
 * are found. A fresh InstrumentRegistry, loaded from the test's class loader with strict loading
 * off, is installed globally for the import. The previous registry is restored in finally.
 */
package com.rentatix.pdf.exchange.ps;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.instrument.exchange.framework.IImporter;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.document.model.IDocument;
import de.obvara.ghostscript.GhostscriptFinder;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PostScript import, created by its factory with the args "-im" passes, runs Ghostscript
 * with the arguments its instrument declares and opens the PDF it writes as the imported document.
 */
class PSImporterTest {

	@Test
	void importsPostScriptThroughGhostscript(@TempDir Path dir) throws Exception {
		// An assumption, so machines without Ghostscript report the test as skipped, not failed.
		Assumptions.assumeTrue(GhostscriptFinder.get().findGhostscriptSettings() != null, "no Ghostscript on the PATH");
		// Minimal PostScript with a DSC header: it sets 20 pt Helvetica and shows "Hello PS" at
		// 72, 720, then ends the page.
		Path ps = Files.write(dir.resolve("page.ps"),
				"%!PS-Adobe-3.0\n%%Title: Greeting\n%%EndComments\n/Helvetica findfont 20 scalefont setfont 72 720 moveto (Hello PS) show showpage\n%%EOF\n"
						.getBytes(StandardCharsets.ISO_8859_1));
		// The global registry is saved before it is replaced, so the finally block can restore it
		// even if the import throws.
		InstrumentRegistry previous = InstrumentRegistry.get();
		InstrumentRegistry registry = new InstrumentRegistry();
		registry.setStrictLoading(false);
		registry.load(getClass().getClassLoader(), Collections.emptyList());
		InstrumentRegistry.set(registry);
		try {
			run(ps);
		} finally {
			InstrumentRegistry.set(previous);
		}
	}

	private void run(Path ps) throws Exception {
		Args args = Args.create();
		args.put("importLocator", new FileLocator(ps.toFile()));
		args.put("document", null);
		// The factory is created directly rather than looked up, and it gets the same locator and
		// null document args that the "-im" option passes.
		IImporter importer = (IImporter) new PSImporterFactory().createInstance(args);
		importer.start();
		IDocument<?> document = importer.getDocument();
		assertNotNull(document, "imported document");
		// The importer is expected to open the Ghostscript output as a PDF whose PDFBox document
		// can be reached through the framework document.
		String text = new PDFTextStripper().getText(((PDDocument) document.getImpl()).cosGetDoc().cosGetPDFBox());
		assertTrue(text.contains("Hello PS"), text);
	}
}
