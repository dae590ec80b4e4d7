package com.rentatix.claptz.stage.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.application.pdf.annotation.kernel.AnnotationHandlerRegistry;
import com.rentatix.application.pdf.annotation.tool.PDFEditTool;
import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.application.tool.ToolStack;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.claptz.stage.swt.StageEntries.NamedEntry;

import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.ui.Toolkit;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stage window with a 3-page PDF: its activity handler is registered, the viewer gets the
 * default tool (the edit tool, handling links, fields and popups), the NextPage entry pages and
 * activating a GoTo link shows its page.
 */
class StageWindowToolsTest {

	static Path createPdf(Path dir) throws Exception {
		Path file = dir.resolve("three.pdf"); //$NON-NLS-1$
		try (PDDocument doc = new PDDocument()) {
			for (int i = 0; i < 3; i++) {
				doc.addPage(new org.apache.pdfbox.pdmodel.PDPage(PDRectangle.A4));
			}
			PDPageFitDestination destination = new PDPageFitDestination();
			destination.setPage(doc.getPage(2));
			PDActionGoTo goTo = new PDActionGoTo();
			goTo.setDestination(destination);
			PDAnnotationLink link = new PDAnnotationLink();
			link.setRectangle(new PDRectangle(100, 500, 150, 40));
			link.setAction(goTo);
			doc.getPage(0).getAnnotations().add(link);
			doc.save(file.toFile());
		}
		return file;
	}

	@Test
	void pdfViewerGetsDefaultToolPagesAndFollowsLinks(@TempDir Path dir) throws Exception {
		Assumptions.assumeFalse(ContainerBuilder.isDisplayMissing(), "needs a display (xvfb-run)"); //$NON-NLS-1$
		Path pdf = createPdf(dir);
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile()); //$NON-NLS-1$
		builder.setInstrumentStrictLoading(false);
		builder.setBlocking(false);
		builder.setCommandlineArgs(pdf.toString());
		try {
			assertEquals(0, builder.launch());
			IViewPart[] parts = new IViewPart[0];
			IApplicationWindow window = null;
			for (int i = 0; i < 200 && parts.length == 0; i++) {
				Thread.sleep(100);
				window = ApplicationTools.getApplicationWindow();
				parts = window == null ? parts : window.getViewParts();
			}
			AbstractPDFViewer viewer = (AbstractPDFViewer) parts[0];
			assertTrue(CommonActivity.getActivityHandler(RequestConfirmation.TAG) instanceof StageActivityHandler);
			assertTrue(ToolStack.get(window).getCurrent() instanceof PDFEditTool);
			assertNotNull(PDFEditTool.getSession(viewer));

			IApplicationWindow current = window;
			AtomicReference<Exception> failure = new AtomicReference<>();
			int[] pages = new int[2];
			Toolkit.get().invokeNow(() -> {
				try {
					new NamedEntry("NextPage").perform(new FunctorCall(null, StageEntries.createCallArgs(current))); //$NON-NLS-1$
					pages[0] = viewer.getCurrentPageIndex();
					PDAnnotation link = (PDAnnotation) ((PDPage) viewer.getPageAt(0).getImpl()).getAnnotations().get(0);
					AnnotationHandlerRegistry.get().lookupAnnotationHandler(link.cosGetSubtype()).mouseReleased(null, link);
					pages[1] = viewer.getCurrentPageIndex();
				} catch (Exception e) {
					failure.set(e);
				}
			});
			if (failure.get() != null) {
				throw failure.get();
			}
			assertEquals(1, pages[0]);
			assertEquals(2, pages[1]);
		} finally {
			builder.shutdown();
		}
	}
}
