/*
 * Writes a three-page A5 PDF into a temporary directory with PDFBox and launches the stage without
 * blocking, naming that file on its command line. It then polls until the application window shows
 * a view part. On the SWT display thread it records the page count, the page index after last,
 * previous and a /FirstPage Named action, and the ratio of the view transform's X scale at 2.0 to
 * that at 1.0. All five values are compared in one assertion, and the container is shut down in
 * finally whether or not they match.
 */
package com.rentatix.processor.document.pdf.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.claptz.stage.swt.StageWindow;

import de.obvara.pdf.app.action.ActionProcessor;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * View documents (PDF): a PDF named on the command line opens in the PDF viewer of the stage
 * window, which pages through it (also by a Named action) and zooms its pages.
 */
class PDFViewerPagingTest {

	@Test
	void pagesAndZooms(@TempDir Path dir) throws Exception {
		// The viewer needs a real SWT display, so the test is skipped rather than failed without
		// one; this is checked before any file or container is created.
		Assumptions.assumeFalse(ContainerBuilder.isDisplayMissing(), "needs a display (xvfb-run)"); //$NON-NLS-1$
		Path pdf = dir.resolve("three.pdf"); //$NON-NLS-1$
		try (org.apache.pdfbox.pdmodel.PDDocument box = new org.apache.pdfbox.pdmodel.PDDocument()) {
			// Three pages give distinct first, middle and last indices (0, 1, 2), so each paging
			// step below lands on a different index.
			for (int i = 0; i < 3; i++) {
				box.addPage(new PDPage(PDRectangle.A5));
			}
			box.save(pdf.toFile());
		}
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile()); //$NON-NLS-1$
		builder.setInstrumentStrictLoading(false);
		// A non-blocking launch returns once the stage has started, so the test keeps control and
		// has to poll for the window itself.
		builder.setBlocking(false);
		// Passing the PDF path as the command-line argument is what makes the stage open it in a
		// viewer.
		builder.setCommandlineArgs(pdf.toString());
		try {
			assertEquals(0, builder.launch());
			IViewPart[] parts = new IViewPart[0];
			IApplicationWindow window = null;
			// Polls every 100 ms for at most 200 tries, about 20 seconds, and stops as soon as the
			// window has any view part; if no window appears, parts stays empty and the count
			// check below fails.
			for (int i = 0; i < 200 && parts.length == 0; i++) {
				Thread.sleep(100);
				window = ApplicationTools.getApplicationWindow();
				if (window != null) {
					parts = window.getViewParts();
				}
			}
			// Exactly one part is expected: the viewer for the single file named on the command
			// line.
			assertEquals(1, parts.length);
			assertTrue(parts[0] instanceof PDFViewer, parts[0].getClass().getName());
			PDFViewer viewer = (PDFViewer) parts[0];
			assertTrue(viewer.getComponent() != null, "the viewer shows in the window"); //$NON-NLS-1$
			// The list is filled on the display thread inside syncExec, which waits for the
			// runnable to finish, so it is complete when it is compared after the call.
			List<Object> seen = new ArrayList<>();
			((StageWindow) window).getShell().getDisplay().syncExec(() -> {
				seen.add(viewer.getPageCount());
				// From the last page (index 2), previous gives 1, and the Named action then gives
				// 0.
				viewer.selectLastPage();
				seen.add(viewer.getCurrentPageIndex());
				viewer.selectPreviousPage();
				seen.add(viewer.getCurrentPageIndex());
				// the Named action /FirstPage goes through the PDF application's name handlers
				COSDictionary named = COSDictionary.create();
				// /S names the action type and /N the named action, as in a PDF action dictionary.
				named.put(COSName.constant("S"), COSName.constant("Named")); //$NON-NLS-1$ //$NON-NLS-2$
				named.put(COSName.constant("N"), COSName.constant("FirstPage")); //$NON-NLS-1$ //$NON-NLS-2$
				// The trigger event has the viewer as its source, so the action pages that viewer.
				ActionProcessor.get().process(new TriggerEvent(viewer, null), COSName.constant("Named"), named); //$NON-NLS-1$
				seen.add(viewer.getCurrentPageIndex());
				viewer.setScale(1.0);
				// Scale 1.0 is the reference; only the ratio to it is compared, so other factors
				// in the absolute transform cancel out.
				double one = viewer.getTransform().getScaleX();
				viewer.setScale(2.0);
				// The ratio is rounded to two decimals, e.g. 1.9999 gives round(199.99) / 100.0 =
				// 2.0, so floating-point noise does not break the equality.
				seen.add(Math.round(viewer.getTransform().getScaleX() / one * 100) / 100.0);
			});
			// Expected: 3 pages, last index 2, previous 1, first page 0, then a 2.0 zoom ratio;
			// the ints box as Integer and the ratio as Double, matching the recorded element
			// types.
			assertEquals(List.of(3, 2, 1, 0, 2.0), seen);
		} finally {
			builder.shutdown();
		}
	}
}
