/*
 * Opens one PDF in the running stage and checks features against that shared viewer, in the fixed
 * @Order sequence. Setup starts a local GreenMail SMTP server, registers a preferred mail gateway
 * that sends through it, and writes a three-page PDF with a text field, a SubmitForm open action
 * to a mailto URL, an embedded file and three bookmarks. It then launches the stage non-blocking
 * with that file and waits for its PDFViewer. Earlier tests change the shared state of later ones:
 * the page deleter in order 5 leaves two pages for the print in order 6. Mail gateway, container
 * and server are released in @AfterAll.
 */
package com.rentatix.processor.document.pdf.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.rentatix.api.launcher.ContainerBuilder;
import com.rentatix.application.processor.ViewPartProcessor;
import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.application.pdf.common.PDFTextSelectionTool;
import com.rentatix.application.tool.ToolTools;
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.instrument.bookmarks.BookmarksEditorFactory;
import com.rentatix.instrument.fieldlist.FieldListFactory;
import com.rentatix.processor.document.pdf.attachment.AttachmentsEditorFactory;

import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.mail.InteractiveMailGateway;
import de.obvara.tools.mail.MailException;
import de.obvara.tools.mail.SimpleMail;
import de.obvara.tools.mail.smtp.SmtpGateway;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.ui.Toolkit;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * A PDF opened in the stage's viewer: its SubmitForm open action mails the form
 * (FDF to a mailto: URL, a local SMTP server behind the mail program) once however often pages are
 * shown; the attachments, bookmarks and field list editors list what the PDF holds; the text
 * selection tool marks text dragged over; printing to GTK's "Print to File" fills the pages, fitted to
 * the printable area or scaled as the stored printer preferences say; a page wizard opened without a
 * document works on the viewer's document.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PDFViewerInStageTest {

	/**
	 * Static so the one temporary directory holds the PDF, the profile and the printed files for
	 * every test method of the class.
	 */
	@TempDir
	static Path dir;

	/**
	 * Local SMTP server the mails are delivered to; the open-action test reads what it received.
	 */
	static GreenMail server;

	/**
	 * Kept so the same instance can be unregistered after the tests.
	 */
	static InteractiveMailGateway gateway;

	static ContainerBuilder builder;

	/**
	 * The viewer showing the PDF, set once in setup and shared by every test.
	 */
	static PDFViewer viewer;

	@BeforeAll
	static void openInStage() throws Exception {
		// The assumption in @BeforeAll skips every test of the class when there is no display.
		Assumptions.assumeFalse(ContainerBuilder.isDisplayMissing(), "needs a display (xvfb-run)"); //$NON-NLS-1$
		// Port 0 with dynamicPort lets the server pick a free port; the port actually used is read
		// back when the SMTP gateway is configured.
		server = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort()); //$NON-NLS-1$ //$NON-NLS-2$
		server.start();
		SmtpGateway smtp = new SmtpGateway();
		smtp.setHost("127.0.0.1"); //$NON-NLS-1$
		smtp.setPort(server.getSmtp().getPort());
		// Claims to be preferred and sends every mail, interactive or not, through the SMTP
		// gateway after setting a sender, so no mail program is needed.
		gateway = new InteractiveMailGateway() {
			@Override
			public boolean isPreferred() {
				return true;
			}

			@Override
			public void send(SimpleMail mail, boolean interactive) throws MailException {
				mail.setSender("stage@example.test"); //$NON-NLS-1$
				smtp.send(mail);
			}
		};
		InteractiveMailGateway.register(gateway);
		Path pdf = dir.resolve("order.pdf"); //$NON-NLS-1$
		writeForm(pdf);
		builder = ContainerBuilder.create();
		builder.setContainerClass(CommonStage.class);
		builder.setBaseDir(dir.toFile());
		builder.setProfileDir(dir.resolve("profile").toFile()); //$NON-NLS-1$
		builder.setInstrumentStrictLoading(false);
		// Non-blocking, so launch returns while the stage keeps running and the viewer can be
		// polled.
		builder.setBlocking(false);
		// The PDF path is passed as a command line argument, so the stage opens it at startup.
		builder.setCommandlineArgs(pdf.toString());
		assertEquals(0, builder.launch());
		// Polls up to 200 times at 100 ms, about 20 seconds, until the application subject is a
		// PDFViewer.
		for (int i = 0; i < 200 && viewer == null; i++) {
			Thread.sleep(100);
			if (ApplicationTools.getApplicationSubject() instanceof PDFViewer) {
				viewer = (PDFViewer) ApplicationTools.getApplicationSubject();
			}
		}
		assertTrue(viewer != null, "the PDF opens in its viewer"); //$NON-NLS-1$
	}

	@AfterAll
	static void close() {
		if (builder != null) {
			builder.shutdown();
		}
		if (gateway != null) {
			InteractiveMailGateway.unregister(gateway);
		}
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Writes three A4 pages with a line of 24 pt Helvetica text at 72, 700. The text field is on
	 * page 0, and the catalog carries the open action, the embedded file and the outline.
	 */
	static void writeForm(Path file) throws Exception {
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			for (int i = 0; i < 3; i++) {
				PDPage page = new PDPage(PDRectangle.A4);
				doc.addPage(page);
				try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
					text.beginText();
					text.setFont(PDType1Font.HELVETICA, 24);
					text.newLineAtOffset(72, 700);
					text.showText("Selectable text across the page"); //$NON-NLS-1$
					text.endText();
				}
			}
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDTextField field = new PDTextField(form);
			field.setPartialName("name"); //$NON-NLS-1$
			// The widget gets a rectangle and is added to page 0's annotations, so the field has a
			// place on a page.
			field.getWidgets().get(0).setRectangle(new PDRectangle(72, 600, 120, 20));
			doc.getPage(0).getAnnotations().add(field.getWidgets().get(0));
			form.getFields().add(field);
			field.getCOSObject().setString(COSName.V, "Ann"); //$NON-NLS-1$
			// The open action is a SubmitForm whose F is a URL file specification pointing to a
			// mailto URL with a subject query.
			COSDictionary url = new COSDictionary();
			url.setItem(COSName.getPDFName("FS"), COSName.URL); //$NON-NLS-1$
			url.setString(COSName.F, "mailto:office@example.test?subject=Order"); //$NON-NLS-1$
			COSDictionary submit = new COSDictionary();
			submit.setItem(COSName.S, COSName.getPDFName("SubmitForm")); //$NON-NLS-1$
			submit.setItem(COSName.F, url);
			doc.getDocumentCatalog().getCOSObject().setItem(COSName.OPEN_ACTION, submit);
			// The embedded file is registered in the names dictionary under "hello.txt", which the
			// attachments editor is expected to list.
			PDEmbeddedFile data = new PDEmbeddedFile(doc,
					new java.io.ByteArrayInputStream("attached".getBytes(StandardCharsets.US_ASCII))); //$NON-NLS-1$
			PDComplexFileSpecification spec = new PDComplexFileSpecification();
			spec.setFile("hello.txt"); //$NON-NLS-1$
			spec.setEmbeddedFile(data);
			PDEmbeddedFilesNameTreeNode files = new PDEmbeddedFilesNameTreeNode();
			files.setNames(Collections.singletonMap("hello.txt", spec)); //$NON-NLS-1$
			PDDocumentNameDictionary names = new PDDocumentNameDictionary(doc.getDocumentCatalog());
			names.setEmbeddedFiles(files);
			doc.getDocumentCatalog().setNames(names);
			// Three top-level outline items, in this order, which the bookmarks editor is expected
			// to list.
			PDDocumentOutline outline = new PDDocumentOutline();
			doc.getDocumentCatalog().setDocumentOutline(outline);
			for (String title : new String[] { "Intro", "Middle", "End" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				PDOutlineItem item = new PDOutlineItem();
				item.setTitle(title);
				outline.addLast(item);
			}
			doc.save(file.toFile());
		}
	}

	/**
	 * Runs the collection on the UI thread through the toolkit and treats the view as a
	 * ViewPartProcessor whose component wraps an SWT Control.
	 */
	static List<String> treeItems(Object view) {
		List<String> result = new ArrayList<>();
		Toolkit.get().invokeNow(() -> collect((Control) ((ViewPartProcessor) view).getComponent().getImpl(), result));
		return result;
	}

	/**
	 * Walks the widget tree depth-first and records only the top-level items of each Tree it
	 * meets; child items are not visited.
	 */
	static void collect(Control control, List<String> result) {
		if (control instanceof Tree) {
			for (TreeItem item : ((Tree) control).getItems()) {
				result.add(item.getText());
			}
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, result);
			}
		}
	}

	@Test
	@Order(1)
	void openActionMailsTheFormOnce() throws Exception {
		Toolkit.get().invokeNow(() -> {
			// Shows pages 1, 2 and 0 in turn. The open action must send its mail only once,
			// however often pages are shown.
			for (int index : new int[] { 1, 2, 0 }) {
				viewer.setPage(viewer.getDocument().getImpl().getPageTree().getPageAt(index));
			}
		});
		// Waits up to 10 seconds for one mail, then one more second, so a second mail would arrive
		// in time to be counted.
		assertTrue(server.waitForIncomingEmail(10000, 1));
		Thread.sleep(1000);
		MimeMessage[] received = server.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("Order", received[0].getSubject()); //$NON-NLS-1$
		MimeMultipart content = (MimeMultipart) received[0].getContent();
		// Body part 1 is the second part of the message, which the test expects to hold the FDF.
		// It is read as ISO-8859-1 and must start with the FDF header and hold the value as a
		// literal string.
		String fdf = new String(content.getBodyPart(1).getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		assertTrue(fdf.startsWith("%FDF") && fdf.contains("(Ann)"), fdf); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	@Order(2)
	void editorsListWhatThePDFHolds() throws Exception {
		// An array so the UI-thread lambda can hand the three editors back.
		Object[] editors = new Object[3];
		Toolkit.get().invokeNow(() -> {
			try {
				// The editors get empty args, and the checks below expect them to show the
				// viewer's document.
				editors[0] = FunctorTools.perform(AttachmentsEditorFactory.ID, Args.create());
				editors[1] = FunctorTools.perform(BookmarksEditorFactory.ID, Args.create());
				editors[2] = FunctorTools.perform(FieldListFactory.ID, Args.create());
			} catch (Exception e) {
				// The runnable cannot throw checked exceptions, so they are wrapped to surface
				// from invokeNow.
				throw new IllegalStateException(e);
			}
		});
		assertEquals(List.of("hello.txt"), treeItems(editors[0])); //$NON-NLS-1$
		assertEquals(List.of("Intro", "Middle", "End"), treeItems(editors[1])); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(List.of("name"), treeItems(editors[2])); //$NON-NLS-1$
	}

	/**
	 * Sends a synthetic mouse event for button 1. The state mask says the button is already held
	 * for move and up events, but not yet for the press. Coordinates are truncated to whole
	 * pixels.
	 */
	static void mouse(Canvas canvas, int type, Point2D at) {
		Event event = new Event();
		event.button = 1;
		event.stateMask = type == SWT.MouseDown ? 0 : SWT.BUTTON1;
		event.x = (int) at.getX();
		event.y = (int) at.getY();
		canvas.notifyListeners(type, event);
	}

	@Test
	@Order(3)
	void dragOverTextMarksIt() throws Exception {
		int[] marked = new int[1];
		Toolkit.get().invokeNow(() -> {
			try {
				// Page 0 holds the text line at baseline 700 in 24 pt.
				viewer.setPage(viewer.getDocument().getImpl().getPageTree().getPageAt(0));
				ToolTools.activateTool(PDFTextSelectionTool.class, viewer.getApplicationWindow());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			Canvas canvas = viewer.getCanvas();
			// Drags from x 60 to x 200 at y 708 in page space, just above the baseline and so
			// within the glyphs, starting left of the text at x 72. The viewer's transform maps
			// these points to canvas pixels.
			mouse(canvas, SWT.MouseDown, viewer.getTransform().transform(new Point2D.Double(60, 708), null));
			mouse(canvas, SWT.MouseMove, viewer.getTransform().transform(new Point2D.Double(200, 708), null));
			mouse(canvas, SWT.MouseUp, viewer.getTransform().transform(new Point2D.Double(200, 708), null));
			// Paints the canvas into an offscreen image and keeps only its pixel data; the image
			// and GC are disposed right away.
			org.eclipse.swt.graphics.Rectangle area = canvas.getClientArea();
			Image shot = new Image(canvas.getDisplay(), area.width, area.height);
			GC gc = new GC(shot);
			canvas.print(gc);
			gc.dispose();
			ImageData data = shot.getImageData();
			shot.dispose();
			// the marker's orange (255, 180, 0) at alpha 100 over the white page
			for (int x = 0; x < data.width; x++) {
				for (int y = 0; y < data.height; y++) {
					org.eclipse.swt.graphics.RGB rgb = data.palette.getRGB(data.getPixel(x, y));
					if (rgb.red > 240 && rgb.green > 200 && rgb.green < 245 && rgb.blue > 130 && rgb.blue < 180) {
						marked[0]++;
					}
				}
			}
		});
		// More than 1000 marked pixels counts as a visible selection.
		assertTrue(marked[0] > 1000, "marked pixels: " + marked[0]); //$NON-NLS-1$
	}

	/**
	 * The width of the dark pixels of the first page rendered at 72 dpi.
	 */
	static int inkWidth(Path pdf) throws Exception {
		// Renders page 0 at the renderer's default scale and returns the distance between the
		// leftmost and rightmost dark columns.
		try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(pdf.toFile())) {
			BufferedImage image = new PDFRenderer(doc).renderImage(0);
			int min = image.getWidth();
			int max = -1;
			for (int x = 0; x < image.getWidth(); x++) {
				for (int y = 0; y < image.getHeight(); y++) {
					// The low byte of the RGB value is the blue channel; the black text has blue
					// near 0, below the threshold of 100.
					if ((image.getRGB(x, y) & 0xff) < 100) {
						min = Math.min(min, x);
						max = Math.max(max, x);
					}
				}
			}
			return max - min;
		}
	}

	/**
	 * Print the viewer's document silently to GTK's "Print to File" as the factory makes the
	 * printer; the file written, null without that printer.
	 */
	static Path print(String name) throws Exception {
		// Searches the printer list on the UI thread and, when an entry named "Print to File"
		// exists, points it at the target file and stores it in PDFPrinter's static printerData.
		Path printed = dir.resolve(name);
		Toolkit.get().invokeNow(() -> {
			for (PrinterData data : Printer.getPrinterList()) {
				if ("Print to File".equals(data.name)) { //$NON-NLS-1$
					data.printToFile = true;
					data.fileName = printed.toString();
					PDFPrinter.printerData = data;
				}
			}
		});
		// Still null only when no such entry has set it, here or in an earlier call; the caller
		// then skips.
		if (PDFPrinter.printerData == null) {
			return null;
		}
		// lastPage is a 0-based index, so a three-page document gives 2 and every page is printed.
		int pages = viewer.getDocument().getImpl().getPageTree().getCount();
		IArgs args = Args.createNamed("document", viewer.getDocument()); //$NON-NLS-1$
		args.put("printMode", "swt"); //$NON-NLS-1$ //$NON-NLS-2$
		args.put("silent", true); //$NON-NLS-1$
		args.put("printerName", "Print to File"); //$NON-NLS-1$ //$NON-NLS-2$
		args.put("lastPage", pages - 1); //$NON-NLS-1$
		FunctorTools.perform(PDFPrinterFactory.ID, args);
		// Polls up to about 20 seconds for the file to appear, then waits one more second before
		// loading it, giving the writer time to finish.
		for (int i = 0; i < 200 && !Files.exists(printed); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1000);
		try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(printed.toFile())) {
			// Every page of the viewer's document must be in the printed file.
			assertEquals(pages, doc.getNumberOfPages());
		}
		return printed;
	}

	@Test
	@Order(4)
	void printFillsThePages() throws Exception {
		Path printed = print("printed.pdf"); //$NON-NLS-1$
		Assumptions.assumeTrue(printed != null, "GTK's Print to File"); //$NON-NLS-1$
		Path original = dir.resolve("order.pdf"); //$NON-NLS-1$
		// Compares ink widths of page 0 rendered the same way from the printed file and the
		// original, so the ratio measures the scale the print used.
		double ratio = inkWidth(printed) / (double) inkWidth(original);
		// fitted into the printable area inside the printer's margins
		assertTrue(ratio > 0.85 && ratio < 0.98, "printed text width / original: " + ratio); //$NON-NLS-1$
	}

	@Test
	@Order(5)
	void pageWizardWorksOnTheViewersDocument() throws Exception {
		// Holds either the wizard's result or the exception, taken out of the UI-thread lambda.
		Object[] result = new Object[1];
		Toolkit.get().invokeNow(() -> {
			try {
				// the window opens the wizard with no document; Finish runs the deleter
				CommonWizard wizard = (CommonWizard) WizardTools
						.lookupWizardFactory("com.rentatix.pdf.processor.pagedeleter.wizard.PageDeleterWizardFactory") //$NON-NLS-1$
						.createInstance(Args.createNamed("pageRange", "last")); //$NON-NLS-1$ //$NON-NLS-2$
				// The assertion message shows the wizard's own exception when Finish fails.
				assertTrue(wizard.performFinish(), String.valueOf(wizard.getException()));
				result[0] = wizard.getResult();
			} catch (Exception e) {
				result[0] = e;
			}
		});
		assertEquals(Integer.valueOf(1), result[0]);
		// The viewer's document drops from three pages to two, and the print in the next test sees
		// this two-page document.
		assertEquals(2, viewer.getDocument().getImpl().getPageTree().getCount());
	}

	/**
	 * Stores scaleWhen "user" and scaleFactor "0.5" in the "args" node of the printer factory's
	 * preferences, prints again and expects text about half as wide as in the original, between
	 * 0.45 and 0.55. Both keys are removed in finally, so later runs start without these
	 * preferences.
	 */
	@Test
	@Order(6)
	void printerPreferencesScaleThePrint() throws Exception {
		// as the printer preferences page stores them
		IPreferences stored = ((PDFPrinterFactory) Outlet.get().lookupFactory(PDFPrinterFactory.ID)).getPreferences()
				.node("args"); //$NON-NLS-1$
		stored.put("scaleWhen", "user"); //$NON-NLS-1$ //$NON-NLS-2$
		stored.put("scaleFactor", "0.5"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			Path printed = print("half.pdf"); //$NON-NLS-1$
			Assumptions.assumeTrue(printed != null, "GTK's Print to File"); //$NON-NLS-1$
			double ratio = inkWidth(printed) / (double) inkWidth(dir.resolve("order.pdf")); //$NON-NLS-1$
			assertTrue(ratio > 0.45 && ratio < 0.55, "printed text width / original: " + ratio); //$NON-NLS-1$
		} finally {
			stored.remove("scaleWhen"); //$NON-NLS-1$
			stored.remove("scaleFactor"); //$NON-NLS-1$
		}
	}
}
