package com.rentatix.instrument.attachments;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Attachments: the attachment creator the attachments editor's wizard runs embeds a file under
 * its file name (with a unique key when the name is taken) and with the mime type of the name.
 */
class AttachmentCreatorTest {

	@Test
	void attachesFileUnderItsNameAndType(@TempDir Path dir) throws Exception {
		PDDocument doc = PDDocument.createNew();
		org.apache.pdfbox.pdmodel.PDDocument box = doc.cosGetDoc().cosGetPDFBox();
		box.addPage(new PDPage());
		IDocument<?> document = DocumentTools.createFromImpl("com.rentatix.document.pdf.PDFDocumentType", null, doc); //$NON-NLS-1$
		byte[] content = "<invoice/>".getBytes("UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		Path file = Files.write(dir.resolve("invoice.xml"), content); //$NON-NLS-1$

		for (int i = 0; i < 2; i++) {
			IArgs args = Args.create();
			args.put("document", document); //$NON-NLS-1$
			args.put(AttachmentCreator.ARG_LOCATOR, new FileLocator(file.toString()));
			assertEquals(i == 0 ? "invoice.xml" : "invoice.xml (2)", //$NON-NLS-1$ //$NON-NLS-2$
					FunctorTools.perform(AttachmentCreatorFactory.ID, args));
		}

		Map<String, PDComplexFileSpecification> names = box.getDocumentCatalog().getNames().getEmbeddedFiles()
				.getNames();
		PDComplexFileSpecification spec = names.get("invoice.xml"); //$NON-NLS-1$
		assertEquals("invoice.xml", spec.getFileUnicode()); //$NON-NLS-1$
		assertEquals("application/xml", spec.getEmbeddedFile().getSubtype()); //$NON-NLS-1$
		assertArrayEquals(content, spec.getEmbeddedFile().toByteArray());
		assertEquals(2, names.size());
	}
}
