/*
 * Builds a three-page PDF whose first page holds annotations in a fixed order. Launches the stage
 * without blocking, with a missing path and that PDF as arguments, and polls until both view parts
 * exist. Drives paging and the annotation handlers in one `invokeNow` call on the UI thread. Page
 * indexes, the popup window and the reported messages are stored in arrays and a list, and
 * asserted only after that call returns. Any exception thrown inside the call is kept in an
 * `AtomicReference` and rethrown afterwards, so it still fails the test.
 */
package com.rentatix.claptz.stage.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.application.pdf.annotation.kernel.AnnotationHandlerRegistry;
import com.rentatix.application.pdf.annotation.tool.PDFEditTool;
import com.rentatix.application.pdf.annotation.tool.PopupAnnotationWindow;
import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.application.tool.ToolStack;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.claptz.stage.swt.StageEntries.NamedEntry;
import com.rentatix.processor.document.unavailable.common.UnavailableDocumentViewer;

import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.swt.viewer.common.ReporterViewer;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.ui.Toolkit;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.filespecification.PDSimpleFileSpecification;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionNamed;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionRemoteGoTo;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationPopup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.eclipse.swt.custom.StyledText;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stage window with a 3-page PDF and a missing file: its activity handler and its status line
 * (the reporter) are installed, the missing file shows the unavailable placeholder with the reason,
 * the viewer gets the default tool (the edit tool, handling links, fields and popups), the NextPage
 * entry pages, activating a GoTo link shows its page, a Named (LastPage) link pages, activating a
 * text note opens its popup window (one without /Popup too) and a GoToR link to a missing file
 * reports why.
 */
class StageWindowToolsTest {

	/**
	 * Page 0 gets its annotations in this order, and the test fetches them by index: 0 is the GoTo
	 * link to the third page, 1 the Named LastPage link, 2 the text note, 3 its popup, 4 the GoToR
	 * link to missing.pdf and 5 the note without a popup.
	 */
	static Path createPdf(Path dir) throws Exception {
		Path file = dir.resolve("three.pdf"); //$NON-NLS-1$
		try (PDDocument doc = new PDDocument()) {
			for (int i = 0; i < 3; i++) {
				doc.addPage(new org.apache.pdfbox.pdmodel.PDPage(PDRectangle.A4));
			}
			PDPageFitDestination destination = new PDPageFitDestination();
			// `getPage(2)` is zero-based, so following this link should leave the viewer on page
			// index 2.
			destination.setPage(doc.getPage(2));
			PDActionGoTo goTo = new PDActionGoTo();
			goTo.setDestination(destination);
			PDAnnotationLink link = new PDAnnotationLink();
			link.setRectangle(new PDRectangle(100, 500, 150, 40));
			link.setAction(goTo);
			doc.getPage(0).getAnnotations().add(link);
			PDActionNamed lastPage = new PDActionNamed();
			lastPage.setN("LastPage"); //$NON-NLS-1$
			PDAnnotationLink named = new PDAnnotationLink();
			named.setRectangle(new PDRectangle(100, 400, 150, 40));
			named.setAction(lastPage);
			doc.getPage(0).getAnnotations().add(named);
			PDAnnotationText note = new PDAnnotationText();
			note.setRectangle(new PDRectangle(100, 300, 20, 20));
			note.setContents("a note"); //$NON-NLS-1$
			PDAnnotationPopup popup = new PDAnnotationPopup();
			popup.setRectangle(new PDRectangle(130, 150, 200, 100));
			// The popup names the note as its parent and the note names the popup, so each refers
			// to the other; the popup is also added to the page, which puts it at index 3.
			popup.setParent(note);
			note.setPopup(popup);
			doc.getPage(0).getAnnotations().add(note);
			doc.getPage(0).getAnnotations().add(popup);
			PDActionRemoteGoTo remote = new PDActionRemoteGoTo();
			// This resolves to the same missing.pdf passed on the command line, so the reported
			// reason can be checked for that path.
			remote.setFile(new PDSimpleFileSpecification(new COSString(dir.resolve("missing.pdf").toString()))); //$NON-NLS-1$
			PDAnnotationLink remoteLink = new PDAnnotationLink();
			remoteLink.setRectangle(new PDRectangle(100, 200, 150, 40));
			remoteLink.setAction(remote);
			doc.getPage(0).getAnnotations().add(remoteLink);
			PDAnnotationText bare = new PDAnnotationText();
			bare.setRectangle(new PDRectangle(300, 300, 20, 20));
			bare.setContents("a note without popup"); //$NON-NLS-1$
			doc.getPage(0).getAnnotations().add(bare);
			doc.save(file.toFile());
		}
		return file;
	}

	@Test
	void pdfViewerGetsDefaultToolPagesAndFollowsLinks(@TempDir Path dir) throws Exception {
		// Skips rather than fails when no display is available, since the stage opens real SWT
		// windows.
		Assumptions.assumeFalse(ContainerBuilder.isDisplayMissing(), "needs a display (xvfb-run)"); //$NON-NLS-1$
		Path pdf = createPdf(dir);
		ContainerBuilder builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile()); //$NON-NLS-1$
		builder.setInstrumentStrictLoading(false);
		// Non-blocking means `launch()` returns while the stage keeps running, which is why the
		// parts are polled for below.
		builder.setBlocking(false);
		Path missing = dir.resolve("missing.pdf"); //$NON-NLS-1$
		// Both files are opened, but the order of the resulting parts is not relied on; the viewer
		// and the placeholder are picked out by type.
		builder.setCommandlineArgs(missing.toString(), pdf.toString());
		try {
			assertEquals(0, builder.launch());
			IViewPart[] parts = new IViewPart[0];
			IApplicationWindow window = null;
			// Polls at most 200 × 100 ms = 20 s and stops as soon as two parts exist; if fewer
			// appear in time, the indexing below fails the test.
			for (int i = 0; i < 200 && parts.length < 2; i++) {
				Thread.sleep(100);
				window = ApplicationTools.getApplicationWindow();
				// Keeps the previous, empty array while no window exists yet.
				parts = window == null ? parts : window.getViewParts();
			}
			AbstractPDFViewer viewer = (AbstractPDFViewer) (parts[0] instanceof AbstractPDFViewer ? parts[0] : parts[1]);
			UnavailableDocumentViewer unavailable = (UnavailableDocumentViewer) (parts[0] == viewer ? parts[1] : parts[0]);
			assertTrue(String.valueOf(unavailable.getDocument().getAttribute("reason")).contains(missing.toString())); //$NON-NLS-1$
			assertTrue(Reporter.get() instanceof ReporterViewer);
			assertTrue(CommonActivity.getActivityHandler(RequestConfirmation.TAG) instanceof StageActivityHandler);
			assertTrue(ToolStack.get(window).getCurrent() instanceof PDFEditTool);
			assertNotNull(PDFEditTool.getSession(viewer));

			// Copied into a variable that is never reassigned so the lambda can capture it;
			// `window` itself is reassigned in the loop.
			IApplicationWindow current = window;
			AtomicReference<Exception> failure = new AtomicReference<>();
			int[] pages = new int[3];
			PopupAnnotationWindow[] notes = new PopupAnnotationWindow[1];
			List<String> reported = new ArrayList<>();
			// Everything in this block touches SWT widgets and viewer state, so it runs
			// synchronously on the UI thread.
			Toolkit.get().invokeNow(() -> {
				try {
					// Starting from page index 0, NextPage should move to index 1.
					new NamedEntry("NextPage").perform(new FunctorCall(null, StageEntries.createCallArgs(current))); //$NON-NLS-1$
					pages[0] = viewer.getCurrentPageIndex();
					PDAnnotation link = viewer.getPageAt(0).getImpl().getAnnotations().get(0);
					// The handler is looked up by the annotation's subtype and fired with a null
					// event; the GoTo link should land on page index 2.
					AnnotationHandlerRegistry.get().lookupAnnotationHandler(link.cosGetSubtype()).mouseReleased(null, link);
					pages[1] = viewer.getCurrentPageIndex();
					// Goes back to the first page so that the LastPage action has a visible
					// effect: it should move from 0 to 2.
					viewer.setPage(viewer.getPageAt(0).getImpl());
					List<?> annotations = viewer.getPageAt(0).getImpl().getAnnotations();
					PDAnnotation named = (PDAnnotation) annotations.get(1);
					AnnotationHandlerRegistry.get().lookupAnnotationHandler(named.cosGetSubtype()).mouseReleased(null, named);
					pages[2] = viewer.getCurrentPageIndex();
					PDMarkupAnnotation note = (PDMarkupAnnotation) annotations.get(2);
					AnnotationHandlerRegistry.get().lookupAnnotationHandler(note.cosGetSubtype()).mouseReleased(null, note);
					// The opened window is looked up as an attribute of the popup annotation,
					// keyed by the window class.
					notes[0] = (PopupAnnotationWindow) note.getPopup().getAttribute(PopupAnnotationWindow.class);
					assertTrue(notes[0] != null && notes[0].getShell().isVisible());
					// a note without a popup shows its contents in a window too
					PDAnnotation bare = (PDAnnotation) annotations.get(5);
					AnnotationHandlerRegistry.get().lookupAnnotationHandler(bare.cosGetSubtype()).mouseReleased(null, bare);
					// Searches the child shells of the viewer's shell for a visible one containing
					// a `StyledText` that holds the bare note's contents.
					assertTrue(Arrays.stream(viewer.getCanvas().getShell().getShells()).anyMatch(shell -> shell.isVisible()
							&& Arrays.stream(shell.getChildren()).anyMatch(child -> child instanceof StyledText
									&& "a note without popup".equals(((StyledText) child).getText())))); //$NON-NLS-1$
					IReporter status = Reporter.get();
					// Temporarily swaps the global reporter for one that only collects messages,
					// so the GoToR failure can be inspected; the status line is put back
					// afterwards.
					Reporter.set(new Reporter() {
						@Override
						public void reportMessage(String title, String message, int flags) {
							reported.add(message);
						}
					});
					PDAnnotation remote = (PDAnnotation) annotations.get(4);
					AnnotationHandlerRegistry.get().lookupAnnotationHandler(remote.cosGetSubtype()).mouseReleased(null, remote);
					Reporter.set(status);
				} catch (Exception e) {
					failure.set(e);
				}
			});
			// Rethrown here so that an exception on the UI thread still fails the test.
			if (failure.get() != null) {
				throw failure.get();
			}
			// Expected results: NextPage gives 1, the GoTo link gives 2, and LastPage from page 0
			// gives 2.
			assertEquals(1, pages[0]);
			assertEquals(2, pages[1]);
			assertEquals(2, pages[2]);
			// The first collected message must name the missing target; all messages are shown if
			// the check fails.
			assertTrue(reported.get(0).contains(missing.toString()), String.valueOf(reported));
		} finally {
			// Shuts the stage down whether or not the assertions passed.
			builder.shutdown();
		}
	}
}
