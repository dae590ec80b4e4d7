/*
 * Round-trips form data through delimited text. It builds a new one-page PDF through
 * PDFDocumentType, gives it an AcroForm with one text field whose value contains a comma and
 * double quotes, and exports the form with the CSV exporter. After checking the exact text
 * written, it changes the field and imports the file again. Both steps run through FunctorTools by
 * factory id, with the document and an export or an import locator as args.
 */
package com.rentatix.pdf.exchange.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentatix.document.pdf.PDFDocumentType;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Form data exchange as delimited text: a row of field names and a row of values (quoted where
 * needed); importing it restores the values.
 */
class CSVExchangeTest {

	@TempDir
	File dir;

	@Test
	void exportsAndImportsFieldValues() throws Exception {
		IDocument document = new PDFDocumentType().createNew(Args.createNamed("pageCount", 1));
		// Reaches the PDFBox document underneath the framework document so the form can be added
		// to it directly.
		PDDocument pdfbox = ((de.obvara.pdf.pd.PDDocument) document.getImpl()).cosGetDoc().cosGetPDFBox();
		PDAcroForm form = new PDAcroForm(pdfbox);
		form.setNeedAppearances(true);
		pdfbox.getDocumentCatalog().setAcroForm(form);
		PDTextField field = new PDTextField(form);
		field.setPartialName("name");
		form.getFields().add(field);
		field.getCOSObject().setString(org.apache.pdfbox.cos.COSName.V, "Ann, \"A\"");

		File file = new File(dir, "form.csv");
		Args args = Args.create();
		args.put("document", document);
		args.put("exportLocator", new FileLocator(file));
		FunctorTools.perform(CSVExporterFactory.ID, args);
		// Expected: the header row "name", CRLF, then the value wrapped in quotes with each inner
		// quote doubled, then CRLF. The comma forces the wrapping, and a value part "A" with its
		// quotes becomes ""A"".
		assertEquals("name\r\n\"Ann, \"\"A\"\"\"\r\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		// Overwrites the value so the import has something to restore; the check below reads back
		// the original value with its comma and quotes.
		field.getCOSObject().setString(org.apache.pdfbox.cos.COSName.V, "x");
		args = Args.create();
		args.put("document", document);
		args.put("importLocator", new FileLocator(file));
		FunctorTools.perform(CSVImporterFactory.ID, args);
		assertEquals("Ann, \"A\"", field.getValueAsString());
	}
}
