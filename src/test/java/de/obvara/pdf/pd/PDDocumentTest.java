/*
 * createPdf writes a three-page PDF with PDFBox, holding one text field whose widget sits on the
 * first page. The first test opens it from a byte-array locator, walks the page tree and links
 * field, widget and page. It then edits and saves twice to the same locator, checking that each
 * save keeps the earlier bytes as a prefix, and rereads the result. The second test removes the
 * widget from the page's /Annots and checks that the object reports being dangling and that its
 * listener was told.
 */
package de.obvara.pdf.pd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSTools;
import de.obvara.tools.locator.ByteArrayLocator;

/**
 * The PD model on a file written by PDFBox: page navigation, form fields and saving changes as
 * an incremental update that keeps the original bytes.
 */
public class PDDocumentTest {

	private static byte[] createPdf() throws Exception {
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			org.apache.pdfbox.pdmodel.PDPage page1 = new org.apache.pdfbox.pdmodel.PDPage();
			doc.addPage(page1);
			doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			// The default appearance "/Helv 12 Tf" gives the field a font size of 12, which is
			// checked after reopening.
			org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm form = new org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			form.setDefaultAppearance("/Helv 12 Tf 0 g");
			PDTextField field = new PDTextField(form);
			field.setPartialName("name");
			// A new PDFBox text field comes with one widget; it is placed on page1 and added to
			// that page's annotations, so the page and the widget refer to each other.
			PDAnnotationWidget widget = field.getWidgets().get(0);
			widget.setRectangle(new PDRectangle(50, 700, 200, 20));
			widget.setPage(page1);
			page1.getAnnotations().add(widget);
			form.getFields().add(field);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	@Test
	public void pagesFieldsAndIncrementalSave() throws Exception {
		byte[] original = createPdf();
		ByteArrayLocator locator = new ByteArrayLocator(original, "test.pdf");
		PDDocument doc = PDDocument.createFromLocator(locator);
		PDPageTree tree = doc.getPageTree();
		assertEquals(3, tree.getCount());
		PDPage first = tree.getFirstPage();
		// Node indexes count from 0, so the page after the first has index 1.
		assertEquals(1, first.getNextPage().getNodeIndex());
		assertSame(first, tree.getPageAt(0));
		assertNull(tree.getLastPage().getNextPage());

		PDAcroFormField field = doc.getAcroForm().getField("name");
		assertTrue(field.isTypeTx());
		assertEquals(12f, field.getDefaultAppearanceFontSize());
		PDWidgetAnnotation widget = (PDWidgetAnnotation) first.getAnnotations().get(0);
		assertSame(field, widget.getAcroFormField());
		// PDAnnotationTools finds the page from the widget, and it must be the same object the
		// page tree returned.
		assertSame(first, PDAnnotationTools.getPage(widget));

		field.setValueString("Jane Doe");
		doc.setTitle("Test");
		// Both changes mark the document dirty before it is saved.
		assertTrue(doc.isDirty());
		doc.save(locator);

		byte[] saved = locator.getBytes();
		// The first original.length bytes of the saved file must equal the original, and the file
		// has exactly one more revision.
		assertArrayEquals(original, Arrays.copyOf(saved, original.length));
		assertEquals(COSTools.getRevisions(original).size() + 1, COSTools.getRevisions(saved).size());

		// a second update appends to the first
		PDPage added = (PDPage) PDPage.META.createNew();
		// Adding a fourth page leads to a second update written on top of the first.
		doc.getPageTree().addNode(added);
		doc.save(locator);
		byte[] savedTwice = locator.getBytes();
		assertArrayEquals(saved, Arrays.copyOf(savedTwice, saved.length));

		PDDocument reread = PDDocument.createFromLocator(new ByteArrayLocator(savedTwice, "test.pdf"));
		assertEquals("Jane Doe", reread.getAcroForm().getField("name").getValueString());
		assertEquals("Test", reread.getTitle());
		assertEquals(4, reread.getPageTree().getCount());
		// The added page comes last, at index 3 of four.
		assertEquals(3, reread.getPageTree().getLastPage().getNodeIndex());
	}

	@Test
	public void removedAnnotationIsDangling() throws Exception {
		PDDocument doc = PDDocument.createFromLocator(new ByteArrayLocator(createPdf(), "test.pdf"));
		PDPage first = doc.getPageTree().getFirstPage();
		PDAnnotation annotation = first.getAnnotations().get(0);
		boolean[] told = new boolean[1];
		// The flag is an array element because a lambda can only capture effectively final locals.
		annotation.cosGetObject().addObjectListener((object, slot, oldValue, newValue) -> told[0] = true);
		COSArray annots = first.cosGetField(PDPage.DK_Annots).asArray();
		// Removing the annotation from its page's /Annots array makes the object report itself as
		// dangling and notifies its listeners.
		annots.remove(annotation.cosGetObject());
		assertTrue(annotation.cosGetObject().isDangling());
		assertTrue(told[0]);
	}
}
