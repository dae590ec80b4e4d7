package com.rentatix.instrument.attachments;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.processor.document.pdf.attachment.AttachmentPropertiesViewer;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.files.EmbeddedFiles;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Attachments: the attachment creator the attachments editor's wizard runs embeds a file under
 * its file name (with a unique key when the name is taken) and with the mime type of the name;
 * the properties panel shows it again after its read-only state changed, and an edit there keeps
 * the mime type; attachments of the same file name are exported side by side.
 */
class AttachmentCreatorTest {

	@Test
	void attachesFileUnderItsNameAndType(@TempDir Path dir) throws Exception {
		PDDocument doc = PDDocument.createNew();
		// The PDFBox document underneath is kept so the test can check the embedded files catalog
		// directly.
		org.apache.pdfbox.pdmodel.PDDocument box = doc.cosGetDoc().cosGetPDFBox();
		box.addPage(new PDPage());
		IDocument<?> document = DocumentTools.createFromImpl("com.rentatix.document.pdf.PDFDocumentType", null, doc); //$NON-NLS-1$
		byte[] content = "<invoice/>".getBytes("UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		Path file = Files.write(dir.resolve("invoice.xml"), content); //$NON-NLS-1$

		// The same file is attached twice; the first run keeps the file name as the key, and the
		// second, finding it taken, gets " (2)" appended after the extension.
		for (int i = 0; i < 2; i++) {
			IArgs args = Args.create();
			args.put("document", document); //$NON-NLS-1$
			args.put(AttachmentCreator.ARG_LOCATOR, new FileLocator(file.toString()));
			assertEquals(i == 0 ? "invoice.xml" : "invoice.xml (2)", //$NON-NLS-1$ //$NON-NLS-2$
					FunctorTools.perform(AttachmentCreatorFactory.ID, args));
		}

		// The map is keyed by the embedded key, not by the file name, so both runs show up as
		// separate entries.
		Map<String, PDComplexFileSpecification> names = box.getDocumentCatalog().getNames().getEmbeddedFiles()
				.getNames();
		// The file name stays "invoice.xml" under the plain key, and the mime type comes from the
		// ".xml" extension.
		PDComplexFileSpecification spec = names.get("invoice.xml"); //$NON-NLS-1$
		assertEquals("invoice.xml", spec.getFileUnicode()); //$NON-NLS-1$
		assertEquals("application/xml", spec.getEmbeddedFile().getSubtype()); //$NON-NLS-1$
		assertArrayEquals(content, spec.getEmbeddedFile().toByteArray());
		assertEquals(2, names.size());
	}

	@Test
	void exportsAttachmentsOfTheSameFileNameSideBySide(@TempDir Path dir) throws Exception {
		PDDocument doc = PDDocument.createNew();
		doc.cosGetDoc().cosGetPDFBox().addPage(new PDPage());
		IDocument<?> document = DocumentTools.createFromImpl("com.rentatix.document.pdf.PDFDocumentType", null, doc); //$NON-NLS-1$
		for (String content : new String[] { "<a/>", "<b/>" }) { //$NON-NLS-1$ //$NON-NLS-2$
			// Both runs write the same path with different content, so the two attachments share
			// the file name "invoice.xml" but differ in key and bytes.
			Path file = Files.write(dir.resolve("invoice.xml"), content.getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
			FunctorTools.perform(AttachmentCreatorFactory.ID, Args.createNamed("document", document, //$NON-NLS-1$
					AttachmentCreator.ARG_LOCATOR, new FileLocator(file.toString())));
		}
		Path out = Files.createDirectory(dir.resolve("out")); //$NON-NLS-1$
		FunctorTools.perform(AttachmentExporterFactory.ID, Args.createNamed("attachments", //$NON-NLS-1$
				EmbeddedFiles.get(doc).getFiles(), "locator", new FileLocator(out.toString()))); //$NON-NLS-1$
		assertEquals("<a/>", Files.readString(out.resolve("invoice.xml"))); //$NON-NLS-1$ //$NON-NLS-2$
		// On export the counter goes before the extension, "invoice (2).xml", unlike the key
		// "invoice.xml (2)", so the exported file keeps its type.
		assertEquals("<b/>", Files.readString(out.resolve("invoice (2).xml"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Depth first and in child order; the test picks fields by position, so the order of the
	 * panel's text fields matters.
	 */
	private static void collectTexts(Control control, List<Text> texts) {
		if (control instanceof Text) {
			texts.add((Text) control);
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collectTexts(child, texts);
			}
		}
	}

	@Test
	void propertiesShownAgainKeepTheTypeOnAnEdit(@TempDir Path dir) throws Exception {
		// The properties panel is an SWT widget, so the test is skipped where no display exists.
		Assumptions.assumeFalse(ContainerBuilder.isDisplayMissing(), "needs a display (xvfb-run)"); //$NON-NLS-1$
		PDDocument doc = PDDocument.createNew();
		org.apache.pdfbox.pdmodel.PDDocument box = doc.cosGetDoc().cosGetPDFBox();
		box.addPage(new PDPage());
		IDocument<?> document = DocumentTools.createFromImpl("com.rentatix.document.pdf.PDFDocumentType", null, doc); //$NON-NLS-1$
		Path file = Files.write(dir.resolve("invoice.xml"), "<invoice/>".getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IArgs args = Args.create();
		args.put("document", document); //$NON-NLS-1$
		args.put(AttachmentCreator.ARG_LOCATOR, new FileLocator(file.toString()));
		FunctorTools.perform(AttachmentCreatorFactory.ID, args);

		Shell shell = new Shell(Display.getDefault());
		try {
			AttachmentPropertiesViewer viewer = new AttachmentPropertiesViewer(shell, SWT.NONE);
			viewer.setValue(EmbeddedFiles.get(doc).getFiles().get(0));
			// the attachments editor sets the read-only state for each selection, e.g. read-only
			// and then editable again
			viewer.setReadonly(true);
			viewer.setReadonly(false);
			List<Text> texts = new ArrayList<Text>();
			collectTexts(viewer.getControl(), texts);
			// description, mime type, relationship (read-only mode only), size, created, modified
			Text description = texts.get(0);
			// Index 1 is the mime type only because the relationship field is absent once the
			// panel is editable again.
			Text mimeType = texts.get(1);
			assertEquals("application/xml", mimeType.getText()); //$NON-NLS-1$
			// the user types a description and leaves the field
			description.setText("Invoice"); //$NON-NLS-1$
			// setText alone does not store the description; the panel commits on focus out, so the
			// event is sent by hand.
			description.notifyListeners(SWT.FocusOut, new Event());
		} finally {
			shell.dispose();
		}
		// This is read after the shell is disposed, so the description must have reached the PDF
		// object and not only the widget.
		PDComplexFileSpecification spec = box.getDocumentCatalog().getNames().getEmbeddedFiles().getNames()
				.get("invoice.xml"); //$NON-NLS-1$
		assertEquals("Invoice", spec.getFileDescription()); //$NON-NLS-1$
		// The edit must not clear or reset the mime type that was set when the file was attached.
		assertEquals("application/xml", spec.getEmbeddedFile().getSubtype()); //$NON-NLS-1$
	}
}
