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
import com.rentatix.claptz.stage.main.CommonStage;
import com.rentatix.instrument.bookmarks.BookmarksEditorFactory;
import com.rentatix.processor.document.pdf.attachment.AttachmentsEditorFactory;

import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.mail.InteractiveMailGateway;
import de.obvara.tools.mail.MailException;
import de.obvara.tools.mail.SimpleMail;
import de.obvara.tools.mail.smtp.SmtpGateway;
import de.obvara.tools.ui.Toolkit;

import java.nio.charset.StandardCharsets;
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
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.eclipse.swt.widgets.Composite;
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
 * Jobs 5 to 7 on a PDF opened in the stage's viewer: its SubmitForm open action mails the form
 * (FDF to a mailto: URL, a local SMTP server behind the mail program) once however often pages are
 * shown; the attachments and bookmarks editors list what the PDF holds; a page wizard opened
 * without a document works on the viewer's document.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PDFViewerJobsTest {

	@TempDir
	static Path dir;

	static GreenMail server;

	static InteractiveMailGateway gateway;

	static ContainerBuilder builder;

	static PDFViewer viewer;

	@BeforeAll
	static void openInStage() throws Exception {
		Assumptions.assumeFalse(ContainerBuilder.isDisplayMissing(), "needs a display (xvfb-run)"); //$NON-NLS-1$
		server = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort()); //$NON-NLS-1$ //$NON-NLS-2$
		server.start();
		SmtpGateway smtp = new SmtpGateway();
		smtp.setHost("127.0.0.1"); //$NON-NLS-1$
		smtp.setPort(server.getSmtp().getPort());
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
		builder.setBlocking(false);
		builder.setCommandlineArgs(pdf.toString());
		assertEquals(0, builder.launch());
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

	static void writeForm(Path file) throws Exception {
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			for (int i = 0; i < 3; i++) {
				doc.addPage(new PDPage(PDRectangle.A4));
			}
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDTextField field = new PDTextField(form);
			field.setPartialName("name"); //$NON-NLS-1$
			form.getFields().add(field);
			field.getCOSObject().setString(COSName.V, "Ann"); //$NON-NLS-1$
			COSDictionary url = new COSDictionary();
			url.setItem(COSName.getPDFName("FS"), COSName.URL); //$NON-NLS-1$
			url.setString(COSName.F, "mailto:office@example.test?subject=Order"); //$NON-NLS-1$
			COSDictionary submit = new COSDictionary();
			submit.setItem(COSName.S, COSName.getPDFName("SubmitForm")); //$NON-NLS-1$
			submit.setItem(COSName.F, url);
			doc.getDocumentCatalog().getCOSObject().setItem(COSName.OPEN_ACTION, submit);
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

	static List<String> treeItems(Object view) {
		List<String> result = new ArrayList<>();
		Toolkit.get().invokeNow(() -> collect((Control) ((ViewPartProcessor) view).getComponent().getImpl(), result));
		return result;
	}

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
			for (int index : new int[] { 1, 2, 0 }) {
				viewer.setPage(((PDDocument) viewer.getDocument().getImpl()).getPageTree().getPageAt(index));
			}
		});
		assertTrue(server.waitForIncomingEmail(10000, 1));
		Thread.sleep(1000);
		MimeMessage[] received = server.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("Order", received[0].getSubject()); //$NON-NLS-1$
		MimeMultipart content = (MimeMultipart) received[0].getContent();
		String fdf = new String(content.getBodyPart(1).getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		assertTrue(fdf.startsWith("%FDF") && fdf.contains("(Ann)"), fdf); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	@Order(2)
	void editorsListWhatThePDFHolds() throws Exception {
		Object[] editors = new Object[2];
		Toolkit.get().invokeNow(() -> {
			try {
				editors[0] = FunctorTools.perform(AttachmentsEditorFactory.ID, Args.create());
				editors[1] = FunctorTools.perform(BookmarksEditorFactory.ID, Args.create());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(List.of("hello.txt"), treeItems(editors[0])); //$NON-NLS-1$
		assertEquals(List.of("Intro", "Middle", "End"), treeItems(editors[1])); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	@Order(3)
	void pageWizardWorksOnTheViewersDocument() throws Exception {
		Object[] result = new Object[1];
		Toolkit.get().invokeNow(() -> {
			try {
				// the window opens the wizard with no document; Finish runs the deleter
				CommonWizard wizard = (CommonWizard) WizardTools
						.lookupWizardFactory("com.rentatix.pdf.processor.pagedeleter.wizard.PageDeleterWizardFactory") //$NON-NLS-1$
						.createInstance(Args.createNamed("pageRange", "last")); //$NON-NLS-1$ //$NON-NLS-2$
				assertTrue(wizard.performFinish(), String.valueOf(wizard.getException()));
				result[0] = wizard.getResult();
			} catch (Exception e) {
				result[0] = e;
			}
		});
		assertEquals(Integer.valueOf(1), result[0]);
		assertEquals(2, ((PDDocument) viewer.getDocument().getImpl()).getPageTree().getCount());
	}
}
