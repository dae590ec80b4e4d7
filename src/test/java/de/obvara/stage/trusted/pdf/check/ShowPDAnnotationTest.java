/*
 * Writes a one-page A4 PDF with a square annotation and launches the stage non-blocking with that
 * file as its command-line argument. It then polls for up to 200 rounds of 100 ms until the
 * application subject is a PDFViewer. On the UI thread it runs ShowPDAnnotation twice for the
 * first annotation's indirect object and counts the AnnotationMarker edgets on the viewer's
 * canvas, expecting exactly one. The test is skipped without a display. Once launched, the stage
 * is shut down in finally.
 */
package de.obvara.stage.trusted.pdf.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.application.pdf.annotation.tool.AnnotationMarker;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.processor.document.pdf.common.PDFViewer;

import de.obvara.app.activity.common.IComponent;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.swt.control.edget.IEdget;
import de.obvara.swt.control.gedit.GEditControl;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.ui.Toolkit;

import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquareCircle;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Showing an annotation of a PDF open in the stage marks it in that document's viewer, one marker
 * at a time.
 */
class ShowPDAnnotationTest {

	@Test
	void annotationIsMarkedInTheOpenViewer(@TempDir Path dir) throws Exception {
		// Without a display the stage cannot open windows, so the test is skipped rather than
		// failed.
		Assumptions.assumeFalse(ContainerBuilder.isDisplayMissing(), "needs a display (xvfb-run)"); //$NON-NLS-1$
		Path pdf = dir.resolve("annotated.pdf"); //$NON-NLS-1$
		// Fully qualified because the project's own PDDocument, imported above, is the type used
		// later to read the opened file.
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			PDPage page = new PDPage(PDRectangle.A4);
			doc.addPage(page);
			PDAnnotationSquareCircle square = new PDAnnotationSquareCircle(PDAnnotationSquareCircle.SUB_TYPE_SQUARE);
			// In PDF points: lower-left corner at x 72 and y 600, 120 wide and 60 high, well
			// inside the 595 by 842 A4 page.
			square.setRectangle(new PDRectangle(72, 600, 120, 60));
			page.getAnnotations().add(square);
			doc.save(pdf.toFile());
		}
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile()); //$NON-NLS-1$
		builder.setInstrumentStrictLoading(false);
		builder.setBlocking(false);
		builder.setCommandlineArgs(pdf.toString());
		// With blocking off, launch returns, which lets the test go on to poll for the viewer.
		assertEquals(0, builder.launch());
		try {
			PDFViewer viewer = null;
			// At most 200 sleeps of 100 ms, about 20 seconds; the loop ends as soon as a viewer is
			// found.
			for (int i = 0; i < 200 && viewer == null; i++) {
				Thread.sleep(100);
				if (ApplicationTools.getApplicationSubject() instanceof PDFViewer) {
					viewer = (PDFViewer) ApplicationTools.getApplicationSubject();
				}
			}
			assertTrue(viewer != null, "the PDF opens in its viewer"); //$NON-NLS-1$
			// Lambdas can only capture effectively final locals, hence this copy of viewer, and
			// the one-element array that lets the lambda hand back a count.
			PDFViewer shown = viewer;
			int[] markers = new int[1];
			// The document, the action and the canvas are all touched inside invokeNow on the
			// toolkit's UI thread; markers is read only after invokeNow returns.
			Toolkit.get().invokeNow(() -> {
				PDDocument document = (PDDocument) shown.getDocument().getImpl();
				ShowPDAnnotation action = new ShowPDAnnotation(
						document.getPageTree().getPageAt(0).getAnnotations().get(0).cosGetObject().getIndirectObject());
				try {
					action.perform(new FunctorCall(null, null));
					// The second perform checks that showing the same annotation again leaves one
					// marker, not two.
					action.perform(new FunctorCall(null, null));
				} catch (Exception e) {
					// The lambda cannot throw checked exceptions, so they are wrapped to surface
					// from invokeNow.
					throw new IllegalStateException(e);
				}
				GEditControl control = (GEditControl) ((IComponent) ((IViewPart) shown).getComponent()).getImpl();
				for (IEdget edget : control.getCanvas().getEdgets()) {
					if (edget instanceof AnnotationMarker) {
						markers[0]++;
					}
				}
			});
			assertEquals(1, markers[0]);
		} finally {
			builder.shutdown();
		}
	}
}
