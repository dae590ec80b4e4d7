/*
 * Launches the stage once for the whole class with a generated three-page PDF and drives its
 * viewer with simulated SWT events on the UI thread, through inUI. Page 0 holds, in annotation
 * order, a text field, a link to page 2 shown to fit, a push button near the top and a second text
 * field. Page 1 holds a note with its popup. The tests refer to annotations by these indices, so
 * the order in which launch adds them matters. The viewer and window are shared static state, and
 * the tests change its page, scale and focus one after another.
 */
package com.rentatix.claptz.stage.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.application.pdf.annotation.kernel.AnnotationEditor;
import com.rentatix.application.pdf.annotation.kernel.AnnotationHandlerRegistry;
import com.rentatix.application.pdf.annotation.tool.PopupAnnotationWindow;
import com.rentatix.application.pdf.annotation.widget.FocusEdget;
import com.rentatix.application.pdf.annotation.widget.WidgetEditor;
import com.rentatix.application.pdf.annotation.widget.WidgetHandler;
import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.properties.PropertiesTools;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.SettingsContext;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.claptz.stage.swt.StageEntries.StageEntry;
import com.rentatix.claptz.stage.swt.StageEntries.StageMenu;
import com.rentatix.instrument.selection.FocusSupport;
import com.rentatix.document.pdf.properties.swt.PDDocumentOpenActionProperties;
import com.rentatix.security.certstore.CertificateStoreAction;
import com.rentatix.trusted.viewer.TrustedViewerAction;
import com.rentatix.uls.common.ServletContainerPropertiesPage;
import com.rentatix.uls.kernel.ULSServletContainerHolder;

import de.obvara.claptz.InstrumentRegistry;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPopupAnnotation;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.swt.control.edget.EdgetEvent;
import de.obvara.swt.control.edget.IEdget;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.FunctorCall;
import de.obvara.tools.ui.Toolkit;
import de.obvara.viewer.ui.IZoomSelector;
import de.obvara.viewer.ui.ZoomSelectorHookup;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationPopup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDPushButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stage window with a PDF holding a text field (no /MaxLen), a push button near the top and a
 * link to a page shown to fit: the declared trusted viewer entry is enabled for it, typed text
 * reaches the inline field editor, the focus box of the button is drawn on it (through the page
 * transform), Tab on the page with no field open goes to its first field and on from the button,
 * the zoom box follows the scale a fit link sets, a page change closes the field editor
 * and hides the note popups of the page left; the certificate store and the servlet
 * container's properties page are reached through their declarations.
 */
class StageWindowLeftoversTest {

	/**
	 * Kept for the shutdown method. It stays null when the display assumption skips the launch,
	 * which is why shutdown checks it.
	 */
	private static ContainerBuilder builder;

	/**
	 * A static TempDir is shared by the whole class, so the PDF and the profile outlive each
	 * single test.
	 */
	@TempDir
	static Path dir;

	/**
	 * The first view part of the window, cast to a PDF viewer; every test works on this one
	 * viewer.
	 */
	private static AbstractPDFViewer viewer;

	private static IApplicationWindow window;

	@BeforeAll
	static void launch() throws Exception {
		Assumptions.assumeFalse(ContainerBuilder.isDisplayMissing(), "needs a display (xvfb-run)"); //$NON-NLS-1$
		Path pdf = dir.resolve("form.pdf"); //$NON-NLS-1$
		try (PDDocument doc = new PDDocument()) {
			// Three A4 pages: page 0 carries the form and the link, page 1 the note, and page 2 is
			// the link's target.
			for (int i = 0; i < 3; i++) {
				doc.addPage(new org.apache.pdfbox.pdmodel.PDPage(PDRectangle.A4));
			}
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDResources resources = new PDResources();
			// Helv in the default resources is the font that the default appearance below names
			// for rendering field values.
			resources.put(COSName.getPDFName("Helv"), PDType1Font.HELVETICA); //$NON-NLS-1$
			form.setDefaultResources(resources);
			form.setDefaultAppearance("/Helv 12 Tf 0 g"); //$NON-NLS-1$
			PDTextField field = new PDTextField(form);
			field.setPartialName("name"); //$NON-NLS-1$
			PDAnnotationWidget widget = field.getWidgets().get(0);
			// PDRectangle takes x, y, width and height in PDF units from the bottom left. With an
			// A4 height of 842, y 690 to 714 puts the field in the upper part of the page.
			widget.setRectangle(new PDRectangle(130, 690, 250, 24));
			widget.setPage(doc.getPage(0));
			// This add makes the field annotation 0 of page 0; the link, the push button and the
			// second field follow as 1, 2 and 3.
			doc.getPage(0).getAnnotations().add(widget);
			form.getFields().add(field);
			// Alice is the text findText later searches for to find the inline editor of this
			// field.
			field.setValue("Alice"); //$NON-NLS-1$
			// A fit destination on page 2 makes the viewer pick a scale that fits the page, which
			// the zoom test reads back.
			PDPageFitDestination destination = new PDPageFitDestination();
			destination.setPage(doc.getPage(2));
			PDActionGoTo goTo = new PDActionGoTo();
			goTo.setDestination(destination);
			PDAnnotationLink link = new PDAnnotationLink();
			link.setRectangle(new PDRectangle(100, 500, 150, 40));
			link.setAction(goTo);
			doc.getPage(0).getAnnotations().add(link);
			PDPushButton button = new PDPushButton(form);
			button.setPartialName("push"); //$NON-NLS-1$
			PDAnnotationWidget pushWidget = button.getWidgets().get(0);
			// The button spans y 770 to 800 of 842, near the top edge, so it is in view when the
			// top of the page is shown at 100%.
			pushWidget.setRectangle(new PDRectangle(300, 770, 120, 30));
			pushWidget.setPage(doc.getPage(0));
			doc.getPage(0).getAnnotations().add(pushWidget);
			form.getFields().add(button);
			PDTextField second = new PDTextField(form);
			second.setPartialName("second"); //$NON-NLS-1$
			second.getWidgets().get(0).setRectangle(new PDRectangle(130, 300, 250, 24));
			second.getWidgets().get(0).setPage(doc.getPage(0));
			doc.getPage(0).getAnnotations().add(second.getWidgets().get(0));
			form.getFields().add(second);
			// Page 1 gets the note as annotation 0 and its popup as annotation 1, linked both ways
			// by setParent and setPopup.
			PDAnnotationText note = new PDAnnotationText();
			note.setRectangle(new PDRectangle(100, 600, 20, 20));
			note.setContents("note"); //$NON-NLS-1$
			PDAnnotationPopup popup = new PDAnnotationPopup();
			popup.setRectangle(new PDRectangle(150, 500, 150, 80));
			popup.setParent(note);
			note.setPopup(popup);
			doc.getPage(1).getAnnotations().add(note);
			doc.getPage(1).getAnnotations().add(popup);
			doc.save(pdf.toFile());
		}
		builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile()); //$NON-NLS-1$
		builder.setInstrumentStrictLoading(false);
		// Non-blocking, so launch returns and the setup can poll for the window.
		builder.setBlocking(false);
		builder.setCommandlineArgs(pdf.toString());
		assertEquals(0, builder.launch());
		IViewPart[] parts = new IViewPart[0];
		// Polls every 100 ms, up to about 20 seconds, until the window has a view part.
		for (int i = 0; i < 200 && parts.length == 0; i++) {
			Thread.sleep(100);
			window = ApplicationTools.getApplicationWindow();
			parts = window == null ? parts : window.getViewParts();
		}
		// If no part appeared, indexing the empty array throws and the class fails in setup.
		viewer = (AbstractPDFViewer) parts[0];
	}

	@AfterAll
	static void shutdown() {
		if (builder != null) {
			builder.shutdown();
		}
	}

	/**
	 * Runs the task synchronously on the UI thread. An exception caught there is rethrown in the
	 * calling thread, so JUnit reports it for the test. Because the task is a Runnable, only
	 * unchecked exceptions can reach the catch.
	 */
	static void inUI(Runnable task) throws Exception {
		AtomicReference<Exception> failure = new AtomicReference<>();
		Toolkit.get().invokeNow(() -> {
			try {
				task.run();
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
	}

	static PDAnnotation annotation(int index) {
		return annotation(0, index);
	}

	/**
	 * Annotations of the given page, by index in the order the PDF lists them; annotation(index)
	 * means page 0.
	 */
	static PDAnnotation annotation(int page, int index) {
		return viewer.getPageAt(page).getImpl().getAnnotations().get(index);
	}

	/** A click (press and release) on the annotation on the canvas. */
	static void click(PDAnnotation annotation) {
		// The annotation's centre in page space is mapped to canvas pixels through the viewer
		// transform. A press and a release with button 1 are then sent at that point.
		Rectangle2D box = annotation.getRectangle().toNormalizedRectangle();
		Point2D at = viewer.getTransform().transform(new Point2D.Double(box.getCenterX(), box.getCenterY()), null);
		for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
			Event event = new Event();
			event.button = 1;
			// The mapped point is truncated to whole pixels.
			event.x = (int) at.getX();
			event.y = (int) at.getY();
			viewer.getCanvas().notifyListeners(type, event);
		}
	}

	/**
	 * Depth-first search for the first Text whose content equals value; it returns null if there
	 * is none.
	 */
	static Text findText(Control control, String value) {
		if (control instanceof Text && value.equals(((Text) control).getText())) {
			return (Text) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Text found = findText(child, value);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void declaredEntriesReachCertificateStoreAndTrustedViewer() throws Exception {
		List<Class<?>> declared = new ArrayList<>();
		TrustedViewerAction trustedViewer = null;
		// Every menu is scanned, recording each action's class and keeping the last trusted viewer
		// entry found.
		for (StageMenu menu : StageEntries.readMenus(InstrumentRegistry.get())) {
			for (StageEntry entry : menu.getEntries()) {
				if (entry.getAction() != null) {
					declared.add(entry.getAction().getClass());
				}
				if (entry.getAction() instanceof TrustedViewerAction) {
					trustedViewer = (TrustedViewerAction) entry.getAction();
				}
			}
		}
		assertTrue(declared.contains(CertificateStoreAction.class), declared.toString());
		assertNotNull(trustedViewer);
		// the PDF document type's "TrustedViewer" method is declared for its type id
		assertTrue(trustedViewer.isEnabled(new FunctorCall(null, StageEntries.createCallArgs(window))));
	}

	@Test
	void servletContainerHasItsPropertiesPage() {
		// Pages are created for the holder under the settings id. Any
		// ServletContainerPropertiesPage among them passes.
		List<CommonPropertiesPage<?>> pages = PropertiesTools
				.createPropertiesPages(new SettingsContext(new ULSServletContainerHolder(), "uls.http")); //$NON-NLS-1$
		assertTrue(pages.stream().anyMatch(ServletContainerPropertiesPage.class::isInstance), pages.toString());
	}

	@Test
	void pdfDocumentHasItsOpenActionPage() throws Exception {
		List<CommonPropertiesPage<?>> pages = PropertiesTools
				.createPropertiesPages(new SettingsContext(viewer.getDocument(), "pdf")); //$NON-NLS-1$
		// orElseThrow fails the test if no open action page was created for the viewer's document.
		PDDocumentOpenActionProperties page = (PDDocumentOpenActionProperties) pages.stream()
				.filter(PDDocumentOpenActionProperties.class::isInstance).findFirst().orElseThrow();
		// the page reads the open action and page mode of the document's PD document
		inUI(() -> page.createControl(new Shell()));
	}

	@Test
	void typedTextAppearsInTheFieldEditor() throws Exception {
		String[] typed = new String[1];
		inUI(() -> {
			// Annotation 0 of page 0 is the text field that holds Alice.
			PDWidgetAnnotation widget = (PDWidgetAnnotation) annotation(0);
			((WidgetHandler) AnnotationHandlerRegistry.get().lookupAnnotationHandler(widget.cosGetSubtype()))
					.setFocus(viewer, widget, true);
			// The inline editor is found by its starting text anywhere in the canvas's shell.
			Text text = findText(viewer.getCanvas().getShell(), "Alice"); //$NON-NLS-1$
			// The caret goes after the five characters of Alice, so the typed character is
			// appended.
			text.setSelection(5);
			Event event = new Event();
			// A shifted z key with the character Z. The field sets no MaxLen, so nothing is cut
			// and the result is AliceZ.
			event.character = 'Z';
			event.keyCode = 'z';
			event.stateMask = SWT.SHIFT;
			text.notifyListeners(SWT.KeyDown, event);
			typed[0] = text.getText();
		});
		assertEquals("AliceZ", typed[0]); //$NON-NLS-1$
	}

	@Test
	void aPageChangeClosesTheFieldEditorAndHidesThePopupsOfThePage() throws Exception {
		// The four flags are compared together at the end, so one failing run shows the result of
		// every step.
		boolean[] seen = new boolean[4];
		inUI(() -> {
			viewer.selectPage(0);
			// A click on the text field opens a widget editor on it.
			click(annotation(0));
			seen[0] = AnnotationEditor.get(viewer, WidgetEditor.class) != null;
			viewer.selectNextPage();
			// Moving to page 1 must have closed that editor.
			seen[1] = AnnotationEditor.get(viewer, WidgetEditor.class) == null;
			// the field clicked on page 1 no longer takes the click on the note of page 2
			click(annotation(1, 0));
			// Annotation 1 of page 1 is the popup. Its window is created while page 1 is current
			// and must be visible then.
			Shell popup = PopupAnnotationWindow.create(viewer, (PDPopupAnnotation) annotation(1, 1)).getShell();
			seen[2] = viewer.getCurrentPageIndex() == 1 && popup != null && popup.isVisible();
			viewer.selectPreviousPage();
			// Leaving page 1 must hide the popup's shell.
			seen[3] = !popup.isVisible();
		});
		assertEquals("[true, true, true, true]", java.util.Arrays.toString(seen)); //$NON-NLS-1$
	}

	@Test
	void focusBoxOfAPushButtonIsDrawnOnTheButton() throws Exception {
		// Counts of pixels that differ from the background, along the rows above and below the
		// button.
		int[] dark = new int[2];
		Rectangle2D[] visible = new Rectangle2D[2];
		inUI(() -> {
			PDWidgetAnnotation push = (PDWidgetAnnotation) annotation(2);
			viewer.setScale(1); // the top of the page at 100%
			// Scrolling to y 842, the top edge of an A4 page, brings the button at y 770 to 800
			// into view.
			viewer.scrollVisibleRectTo(new Rectangle2D.Double(0, 842, 0, 0));
			// The visible area before focusing is compared with the one after, to show that
			// focusing did not scroll.
			visible[0] = viewer.getVisibleRect();
			((WidgetHandler) AnnotationHandlerRegistry.get().lookupAnnotationHandler(push.cosGetSubtype()))
					.setFocus(viewer, push, true);
			visible[1] = viewer.getVisibleRect();
			// the button on the canvas (through the page transform)
			Rectangle button = AnnotationEditor.get(viewer, WidgetEditor.class).getDeviceRect();
			Rectangle area = viewer.getCanvas().getClientArea();
			// The focus edgets paint into an offscreen image filled with white. Any pixel that
			// differs from the corner pixel counts as drawn.
			Image image = new Image(viewer.getCanvas().getDisplay(), area.width, area.height);
			GC gc = new GC(image);
			gc.setBackground(viewer.getCanvas().getDisplay().getSystemColor(SWT.COLOR_WHITE));
			gc.fillRectangle(0, 0, area.width, area.height);
			Event paint = new Event();
			paint.type = SWT.Paint;
			paint.gc = gc;
			// Only FocusEdget instances get the paint event, so other canvas layers add no pixels.
			for (IEdget edget : viewer.getCanvas().getEdgets()) {
				if (edget instanceof FocusEdget) {
					edget.handleEvent(new EdgetEvent(paint, viewer.getCanvas().getTransform()));
				}
			}
			gc.dispose();
			ImageData data = image.getImageData();
			image.dispose();
			// the dotted lines just above and below the button
			for (int d = 0; d <= 4; d++) {
				for (int x = button.x; x < button.x + button.width; x++) {
					// Rows from the top edge up to 4 pixels above it, and from the bottom edge
					// down to 4 below it, are scanned across the button's width, with the top row
					// clamped at 0. For a button 120 pixels wide, each side checks 5 × 120 = 600
					// pixels.
					dark[0] += data.getPixel(x, Math.max(0, button.y - d)) == data.getPixel(0, 0) ? 0 : 1;
					dark[1] += data.getPixel(x, button.y + button.height + d - 1) == data.getPixel(0, 0) ? 0 : 1;
				}
			}
		});
		// Each side needs more than 10 drawn pixels, which a dotted line across the width meets.
		assertTrue(dark[0] > 10 && dark[1] > 10, dark[0] + " " + dark[1]); //$NON-NLS-1$
		// a button in view is focused where it is, so the click's release still meets it
		assertEquals(visible[0], visible[1]);
	}

	@Test
	void tabOnThePageWithNoFieldOpenGoesThroughItsFields() throws Exception {
		Object[] seen = new Object[3];
		inUI(() -> {
			viewer.selectPage(0);
			// a press on the page where there is no field leaves none open
			Point2D at = viewer.getTransform().transform(new Point2D.Double(500, 100), null);
			for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
				Event event = new Event();
				event.button = 1;
				event.x = (int) at.getX();
				event.y = (int) at.getY();
				viewer.getCanvas().notifyListeners(type, event);
			}
			Event tab = new Event();
			tab.detail = SWT.TRAVERSE_TAB_NEXT;
			viewer.getCanvas().notifyListeners(SWT.Traverse, tab);
			// Setting detail to TRAVERSE_NONE cancels SWT's own traversal, so the canvas keeps
			// focus and handles Tab itself.
			seen[0] = tab.detail == SWT.TRAVERSE_NONE; // the focus stays on the canvas
			// With nothing open, Tab must open the first field, annotation 0.
			seen[1] = AnnotationEditor.get(viewer, WidgetEditor.class).getAnnotation() == annotation(0);
			// from the push button's focus box Tab goes on to the next field
			FocusSupport.get(viewer).setFocus(annotation(2), true);
			tab = new Event();
			tab.detail = SWT.TRAVERSE_TAB_NEXT;
			viewer.getCanvas().notifyListeners(SWT.Traverse, tab);
			// From the push button, annotation 2, Tab must open the second text field, annotation
			// 3.
			seen[2] = AnnotationEditor.get(viewer, WidgetEditor.class).getAnnotation() == annotation(3);
		});
		assertEquals("[true, true, true]", java.util.Arrays.toString(seen)); //$NON-NLS-1$
	}

	@Test
	void zoomBoxFollowsTheScaleOfAFitLink() throws Exception {
		List<Double> shown = new ArrayList<>();
		// Records every scale the hookup pushes to the box; listeners are kept by a plain
		// dispatcher.
		IZoomSelector selector = new IZoomSelector() {
			private final EventDispatcher dispatcher = new EventDispatcher(this);

			public <T extends de.obvara.tools.event.Event> void addNotificationListener(EventType<? super T> type,
					INotificationListener<T> listener) {
				dispatcher.addNotificationListener(type, listener);
			}

			public <T extends de.obvara.tools.event.Event> void removeNotificationListener(EventType<? super T> type,
					INotificationListener<T> listener) {
				dispatcher.removeNotificationListener(type, listener);
			}

			public void setScale(Double scale) {
				shown.add(scale);
			}
		};
		double[] scale = new double[1];
		inUI(() -> {
			// Hooked to the shared viewer for this test only; dispose in finally detaches it so
			// later scale changes are not recorded.
			ZoomSelectorHookup hookup = new ZoomSelectorHookup(selector);
			hookup.setViewer(viewer);
			try {
				// Annotation 1 of page 0 is the link to the fit destination on page 2. Calling its
				// handler's mouseReleased follows the link without a real click.
				PDAnnotation link = annotation(1);
				AnnotationHandlerRegistry.get().lookupAnnotationHandler(link.cosGetSubtype()).mouseReleased(null, link);
				scale[0] = viewer.getScale();
			} finally {
				hookup.dispose();
			}
		});
		assertFalse(shown.isEmpty());
		// The fitted scale must be below 1, and the last scale shown in the box must equal the
		// viewer's scale within 1e-9.
		assertTrue(scale[0] < 1.0, String.valueOf(scale[0]));
		assertEquals(scale[0], shown.get(shown.size() - 1).doubleValue(), 1e-9);
	}
}
