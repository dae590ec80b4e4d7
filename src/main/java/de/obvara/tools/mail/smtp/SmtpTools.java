package de.obvara.tools.mail.smtp;

import java.io.File;
import java.util.List;
import java.util.StringTokenizer;

import de.obvara.tools.mail.SimpleMail;

/**
 * Helpers for SMTP mail.
 */
public class SmtpTools {

	private SmtpTools() {
	}

	/**
	 * A mail to the recipients (separated by ";" or ","), with subject, text and optional file
	 * attachments (null for none).
	 */
	public static SimpleMail createMail(String recipients, String subject, String text,
			List<File> attachments) {
		SimpleMail mail = new SimpleMail();
		if (recipients != null) {
			// Both ";" and "," separate addresses, e.g. "a@x; b@x,,c@x" gives three recipients;
			// empty pieces are dropped.
			StringTokenizer st = new StringTokenizer(recipients, ";,");
			while (st.hasMoreTokens()) {
				String recipient = st.nextToken().trim();
				if (!recipient.isEmpty()) {
					mail.addRecipient(recipient);
				}
			}
		}
		mail.setSubject(subject);
		mail.setText(text);
		if (attachments != null) {
			for (File file : attachments) {
				mail.addAttachment(file);
			}
		}
		return mail;
	}
}
