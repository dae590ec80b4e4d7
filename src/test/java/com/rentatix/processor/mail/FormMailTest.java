/*
 * Contains two tests. The first builds a one-page PDF with a single text field holding a value and
 * registers a preferred mail program that only records each mail. It then submits the form to a
 * mailto URL once per format and checks the recipients, cc, subject, and the single attachment's
 * extension and content. The second starts a GreenMail SMTP server on a free local port and has
 * the SMTP mailer send a message with a file attachment to two recipients. It then checks that a
 * mailer with an empty recipient list fails. The gateway is unregistered and the server stopped in
 * finally blocks.
 */
package com.rentatix.processor.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.rentatix.application.pdf.form.FormSubmitData;
import com.rentatix.application.pdf.form.FormSubmitter;
import com.rentatix.document.pdf.PDFDocumentType;

import de.obvara.document.model.IDocument;
import de.obvara.tools.functor.Args;
import de.obvara.tools.mail.InteractiveMailGateway;
import de.obvara.tools.mail.SimpleMail;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A PDF form submitted to a mailto: URL is handed to the mail program as a mail with the
 * payload attached, in the format asked for; the SMTP mailer sends a mail built from its
 * arguments to the server.
 */
class FormMailTest {

	@TempDir
	Path dir;

	@Test
	void formMailedThroughMailtoInEachFormat() throws Exception {
		IDocument document = new PDFDocumentType().createNew(Args.createNamed("pageCount", 1));
		// Reaches the PDFBox document under the application document, so the AcroForm can be built
		// with the PDFBox API directly.
		PDDocument pdfbox = ((de.obvara.pdf.pd.PDDocument) document.getImpl()).cosGetDoc().cosGetPDFBox();
		PDAcroForm form = new PDAcroForm(pdfbox);
		// The form has to be set on the catalog; otherwise the document has no AcroForm in which
		// the submitter could find the field.
		pdfbox.getDocumentCatalog().setAcroForm(form);
		PDTextField field = new PDTextField(form);
		field.setPartialName("name");
		form.getFields().add(field);
		// The value is written as the field's /V entry, which the FDF, XFDF and CSV payloads are
		// checked to carry below.
		field.getCOSObject().setString(COSName.V, "Ann");

		List<SimpleMail> sent = new ArrayList<>();
		InteractiveMailGateway program = new InteractiveMailGateway() {
			@Override
			public boolean isPreferred() {
				return true;
			}

			@Override
			public void send(SimpleMail mail, boolean interactive) {
				// Records the mail instead of sending it; the interactive flag is ignored.
				sent.add(mail);
			}
		};
		InteractiveMailGateway.register(program);
		try {
			// Each row holds the submit format, the expected attachment extension and a marker the
			// payload must contain: the PDF or FDF header, the XFDF root tag, or for CSV the
			// header row and value row, each ended by CRLF.
			String[][] expected = { { "PDF", "pdf", "%PDF" }, { "FDF", "fdf", "%FDF" }, { "XFDF", "xfdf", "<xfdf" },
					{ "CSV", "csv", "name\r\nAnn\r\n" } };
			for (String[] e : expected) {
				FormSubmitData data = new FormSubmitData();
				// The subject is percent-encoded in the URL and is expected with %20 turned into a
				// space; the cc query parameter is expected as the cc recipient.
				data.url = "mailto:office@example.test?subject=Order%20form&cc=boss@example.test";
				data.submitAs = e[0];
				new FormSubmitter(document).submit(data);
				// The last recorded mail is the one from this submit, so each format is checked
				// against its own mail.
				SimpleMail mail = sent.get(sent.size() - 1);
				assertEquals(List.of("office@example.test"), mail.getRecipients());
				assertEquals(List.of("boss@example.test"), mail.getCcRecipients());
				assertEquals("Order form", mail.getSubject());
				assertEquals(1, mail.getAttachments().size());
				SimpleMail.Attachment attachment = mail.getAttachments().get(0);
				assertTrue(attachment.getName().endsWith("." + e[1]), attachment.getName());
				String payload;
				try (InputStream in = attachment.getLocator().getInputStream()) {
					// ISO-8859-1 maps each byte to one char, so binary PDF bytes decode without
					// error and the ASCII markers can still be searched.
					payload = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
				}
				assertTrue(payload.contains(e[2]), e[0] + ": " + payload);
				// Only the data formats are checked for the field value; the PDF payload is
				// checked for its header alone.
				if (!"PDF".equals(e[0])) {
					assertTrue(payload.contains("Ann"), e[0] + " carries the field value");
				}
			}
		} finally {
			InteractiveMailGateway.unregister(program);
		}
	}

	@Test
	void smtpMailerSendsToServerAndFailsWithoutRecipient() throws Exception {
		// Port 0 with dynamicPort lets the server pick a free port, which is read back below
		// through getSmtp().getPort().
		GreenMail server = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
		server.start();
		try {
			Path form = Files.write(dir.resolve("order.xfdf"), "<xfdf/>".getBytes(StandardCharsets.UTF_8));
			// The recipient string has an empty entry between two semicolons; two mails are
			// expected at the server, one per non-empty recipient.
			Args args = Args.createNamed(SmtpMailer.ARG_SMTPHOST, "127.0.0.1", SmtpMailer.ARG_SMTPPORT,
					server.getSmtp().getPort(), SmtpMailer.ARG_SENDER, "stage@example.test",
					MailProcessor.ARG_TO, "office@example.test;;archive@example.test",
					MailProcessor.ARG_SUBJECT, "Order", MailProcessor.ARG_MSG, "form attached",
					MailProcessor.ARG_ATTACHMENTS, List.of(form.toString()));
			SmtpMailer mailer = (SmtpMailer) new SmtpMailerFactory().createInstance(args);
			mailer.start();
			// The mailer's exception is put into the failure message, so a failed send shows its
			// cause.
			assertTrue(mailer.isOk(), String.valueOf(mailer.getException()));
			// Waits up to 5 seconds for both deliveries.
			assertTrue(server.waitForIncomingEmail(5000, 2));
			MimeMessage received = server.getReceivedMessages()[0];
			assertEquals("Order", received.getSubject());
			assertEquals("stage@example.test", received.getFrom()[0].toString());
			MimeMultipart content = (MimeMultipart) received.getContent();
			// The attachment is expected as the second body part and keeps the file's name.
			assertEquals("order.xfdf", content.getBodyPart(1).getFileName());

			// The same arguments are reused with only the recipients emptied, so the failure below
			// comes from the missing recipient alone.
			args.put(MailProcessor.ARG_TO, "");
			SmtpMailer noRecipient = (SmtpMailer) new SmtpMailerFactory().createInstance(args);
			noRecipient.start();
			assertTrue(noRecipient.isFailed());
		} finally {
			server.stop();
		}
	}
}
