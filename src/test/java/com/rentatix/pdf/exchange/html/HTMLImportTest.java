package com.rentatix.pdf.exchange.html;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.application.pdf.watermark.WaterMarkCreator;
import com.rentatix.instrument.exchange.CLIAPImportType;
import com.rentatix.instrument.exchange.CLIOPImport;
import com.rentatix.instrument.exchange.framework.IImporter;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.cli.CLICommandlineParser;
import de.obvara.tools.cli.CLIException;
import de.obvara.tools.cli.CLIOptionDescriptor;
import de.obvara.tools.cli.CLIProcessor;
import de.obvara.tools.cli.ICLICommandline;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "-it id -im file" on the stage's command line is refused without a professional
 * licence; the HTML importer the option names, created with the args the option passes, lays
 * the HTML text out on a new PDF and marks it, unlicensed, with the watermark.
 */
class HTMLImportTest {

	@TempDir
	Path dir;

	@Test
	void commandLineImportRefusedAndHtmlImportWatermarked() throws Exception {
		Path html = Files.write(dir.resolve("letter.html"),
				"<html><body><p>Dear customer</p><p>Invoice paid</p></body></html>".getBytes(StandardCharsets.UTF_8));

		// Only these two option descriptors are known to the parser and processor, so the refusal
		// comes from handling of the import options themselves.
		List<CLIOptionDescriptor> descriptors = Arrays.asList(new CLIOPImport().getDescriptor(),
				new CLIAPImportType().getDescriptor());
		ICLICommandline commandline = new CLICommandlineParser(descriptors)
				.parse(new String[] { "-it", HTMLImporterFactory.ID, "-im", html.toString() });
		assertThrows(CLIException.class, () -> new CLIProcessor().processCommandLine(commandline, descriptors));

		Args args = Args.create();
		args.put("importLocator", new FileLocator(html.toFile()));
		// The document arg is null, so the importer has no existing document to add to, and the
		// test expects it to produce a new one.
		args.put("document", null);
		IImporter importer = (IImporter) FactoryTools.createInstance(HTMLImporterFactory.ID, args);
		importer.start();
		IDocument<?> document = importer.getDocument();
		assertNotNull(document);
		// All whitespace is removed from the extracted text, so line breaks and spacing chosen by
		// the layout do not affect the contains checks; "Dear customer" becomes "Dearcustomer".
		String text = new PDFTextStripper().getText(((PDDocument) document.getImpl()).cosGetDoc().cosGetPDFBox())
				.replaceAll("\\s", "");
		assertTrue(text.contains("Dearcustomer") && text.contains("Invoicepaid"), text);
		// The expected text comes from the same WaterMarkCreator instance, so the check follows
		// whatever watermark text it is set to.
		assertTrue(text.contains(WaterMarkCreator.get().getText()), "unlicensed import is watermarked");
	}
}
