/*
 * Creates a three-page file with PDFBox and opens it as an application document. Two processors,
 * looked up by factory class name through FunctorTools, then run on it: one deletes a page, the
 * other writes the document to a new file. The saved bytes are checked with PDFBox and with a
 * regular expression over the raw file. A second save of the unchanged document is then compared
 * byte for byte with the first.
 */
package de.obvara.pdf.cos;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.locator.FileLocator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A page deleted by the page processor and saved through the document saver is gone from
 * the incremental update, whose trailer counts all objects of the file; a save without changes
 * appends no update.
 */
class COSDocumentSaveTest {

	@Test
	void pageDeletionIsSavedIncrementally(@TempDir Path dir) throws Exception {
		Path source = dir.resolve("three.pdf"); //$NON-NLS-1$
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			for (int i = 0; i < 3; i++) {
				doc.addPage(new PDPage());
			}
			doc.save(source.toFile());
		}
		IDocument document = DocumentTools.createFromLocator(new FileLocator(source.toFile()), Args.create());
		// A pageRange of 1 deletes the first page, leaving two.
		FunctorTools.perform("com.rentatix.pdf.processor.pagedeleter.PageDeleterFactory", //$NON-NLS-1$
				Args.createNamed("document", document, "pageRange", "1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Path saved = dir.resolve("saved.pdf"); //$NON-NLS-1$
		FunctorTools.perform("com.rentatix.application.document.processor.DocumentSaverFactory", //$NON-NLS-1$
				Args.createNamed("document", document, "locator", new FileLocator(saved.toFile()))); //$NON-NLS-1$ //$NON-NLS-2$
		byte[] bytes = Files.readAllBytes(saved);
		try (org.apache.pdfbox.pdmodel.PDDocument reread = org.apache.pdfbox.pdmodel.PDDocument.load(bytes)) {
			assertEquals(2, reread.getNumberOfPages());
			// ISO-8859-1 maps each byte to one char, so the binary file can be searched as text
			// for the /Size entry of each trailer.
			Matcher size = Pattern.compile("/Size (\\d+)").matcher(new String(bytes, StandardCharsets.ISO_8859_1)); //$NON-NLS-1$
			int last = 0;
			// Keeps the last /Size found, which belongs to the newest trailer in an incrementally
			// updated file.
			while (size.find()) {
				last = Integer.parseInt(size.group(1));
			}
			long highest = reread.getDocument().getXrefTable().keySet().stream().mapToLong(k -> k.getNumber()).max()
					.getAsLong();
			// /Size must be one more than the highest object number, because numbering starts at
			// 0; for example, objects up to 12 need /Size 13.
			assertEquals(highest + 1, last);
		}

		Path again = dir.resolve("again.pdf"); //$NON-NLS-1$
		FunctorTools.perform("com.rentatix.application.document.processor.DocumentSaverFactory", //$NON-NLS-1$
				Args.createNamed("document", document, "locator", new FileLocator(again.toFile()))); //$NON-NLS-1$ //$NON-NLS-2$
		// Identical bytes show that saving the unchanged document appended nothing.
		assertArrayEquals(bytes, Files.readAllBytes(again));
	}
}
