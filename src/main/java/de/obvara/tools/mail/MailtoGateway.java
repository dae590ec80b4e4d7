package de.obvara.tools.mail;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.program.Program;

/**
 * A gateway implementation for using the "mailto" protocol to send mail.
 * 
 */
public class MailtoGateway extends InteractiveMailGateway {

	public static final String CHARSET_UTF_8 = "UTF-8"; //$NON-NLS-1$

	private static String ATTACH = "attach="; //$NON-NLS-1$
	private static String BCC = "bcc="; //$NON-NLS-1$
	private static String BODY = "body="; //$NON-NLS-1$
	private static String CC = "cc="; //$NON-NLS-1$
	private static String MARKER_PARAMETER = "&"; //$NON-NLS-1$
	private static String MARKER_QUERY = "?"; //$NON-NLS-1$
	private static String PREFIX = "mailto:"; //$NON-NLS-1$
	private static String SUBJECT = "subject="; //$NON-NLS-1$

	@Override
	public boolean isPreferred() {
		return false;
	}

	@Override
	public void send(SimpleMail mail, boolean interactive) {
		StringWriter buffer = new StringWriter();
		buffer.write(PREFIX);
		// all recipients go into the address part, separated by commas
		Iterator iter = mail.getRecipients().iterator();
		// With no recipients the address part stays empty.
		while (iter.hasNext()) {
			String to = (String) iter.next();
			buffer.write(to);
			if (iter.hasNext()) {
				buffer.write(","); //$NON-NLS-1$
			}
		}
		// The query marker is always written, even with no parameters, and every parameter ends
		// with "&", so the URI always ends in "?" or "&".
		buffer.write(MARKER_QUERY);
		String subject = mail.getSubject();
		if (subject != null && subject.length() > 0) {
			buffer.write(SUBJECT);
			try {
				buffer.write(URLEncoder.encode(subject, CHARSET_UTF_8).replace("+", "%20")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (UnsupportedEncodingException e) {
				// NOP, we just don't write the subject...
			}
			buffer.write(MARKER_PARAMETER);
		}
		String body = mail.getText();
		if (body != null && body.length() > 0) {
			buffer.write(BODY);
			try {
				// Only subject and body are URL-encoded; recipients and attachment paths are
				// written as given.
				buffer.write(URLEncoder.encode(body, CHARSET_UTF_8).replace("+", "%20")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (UnsupportedEncodingException e) {
				// NOP, we just don't write the body...
			}
			buffer.write(MARKER_PARAMETER);
		}
		for (String cc : (List<String>) (List) mail.getCcRecipients()) {
			buffer.write(CC);
			buffer.write(cc);
			buffer.write(MARKER_PARAMETER);
		}
		for (String bcc : (List<String>) (List) mail.getBccRecipients()) {
			buffer.write(BCC);
			buffer.write(bcc);
			buffer.write(MARKER_PARAMETER);
		}
		for (SimpleMail.Attachment attachment : (List<SimpleMail.Attachment>) (List) mail
				.getAttachments()) {
			File file;
			try {
				file = attachment.asTempFile();
			} catch (IOException e) {
				// An attachment that cannot be written to a temp file is skipped and the mail is
				// still launched.
				continue;
			}
			buffer.write(ATTACH);
			buffer.write(file.getAbsolutePath());
			buffer.write(MARKER_PARAMETER);
		}
		// Hands the finished URI to the platform's default handler for "mailto", so what happens
		// next depends on the mail client installed.
		Program.launch(buffer.toString());
	}
}
