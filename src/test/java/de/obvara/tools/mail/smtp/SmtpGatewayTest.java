/*
 * Starts a GreenMail SMTP server on a free local port and sends a mail with two recipients and a
 * file attachment through SmtpGateway. It checks the subject, the parts and the attachment name,
 * then checks that a mail without recipients throws MailException.
 */
package de.obvara.tools.mail.smtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import de.obvara.tools.mail.MailException;
import de.obvara.tools.mail.SimpleMail;

/**
 * Sending mail over SMTP reaches the server with recipients and attachment.
 */
class SmtpGatewayTest {

	@TempDir
	Path dir;

	@Test
	void sendsMailWithAttachment() throws Exception {
		GreenMail server = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
		server.start();
		try {
			Path form = Files.write(dir.resolve("form.fdf"), "%FDF-1.2".getBytes());
			// Recipients are separated by ";", which gives two addresses.
			SimpleMail mail = SmtpTools.createMail("to@example.test;cc@example.test", "Form",
					"see attachment", java.util.List.of(form.toFile()));
			mail.setSender("from@example.test");
			SmtpGateway gateway = new SmtpGateway();
			gateway.setHost("127.0.0.1");
			gateway.setPort(server.getSmtp().getPort());
			gateway.send(mail);

			// Each recipient gets its own copy, so the test waits up to 5000 ms for two messages.
			assertTrue(server.waitForIncomingEmail(5000, 2));
			MimeMessage received = server.getReceivedMessages()[0];
			assertEquals("Form", received.getSubject());
			MimeMultipart content = (MimeMultipart) received.getContent();
			// Text and attachment: the attachment is part 1 and keeps its file name.
			assertEquals(2, content.getCount());
			assertEquals("form.fdf", content.getBodyPart(1).getFileName());

			SimpleMail noRecipient = SmtpTools.createMail("", "x", "y", null);
			noRecipient.setSender("from@example.test");
			// An empty recipient string yields no address, and sending rejects the mail.
			assertThrows(MailException.class, () -> gateway.send(noRecipient));
		} finally {
			server.stop();
		}
	}
}
