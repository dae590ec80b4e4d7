/*
 * Sends a SimpleMail through an SMTP server with javax.mail, using the host, port, protocol, SSL,
 * timeout and login settings stored in this object. Callers set these fields through the setters
 * and authenticate, then call send. send builds a fresh Session from the fields with createSession
 * and builds the MIME message with createMessage. It then opens a Transport for the normalized
 * protocol, connects with or without a login and hands over the message. Any MessagingException
 * raised on that path reaches the caller as a MailException naming host and port.
 */
package de.obvara.tools.mail.smtp;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.mail.MailException;
import de.obvara.tools.mail.SimpleMail;

/**
 * Sends {@link SimpleMail}s to an SMTP server with javax.mail: host, port, protocol ("smtp"
 * or "smtps"), SSL, timeouts and an optional login.
 */
public class SmtpGateway {

	public static final String PROTOCOL_SMTP = "smtp";

	public static final String PROTOCOL_SMTPS = "smtps";

	private String host = "localhost";

	private int port = 25;

	private String protocol = PROTOCOL_SMTP;

	private boolean ssl = false;

	/**
	 * Zero or a negative value adds no property, so javax.mail keeps its own default; the same
	 * holds for timeout.
	 */
	private int connectionTimeout = 0;

	private int timeout = 0;

	/**
	 * Used only when the mail itself has a null or blank sender.
	 */
	private String defaultSender;

	private String user;

	private Secret password;

	/**
	 * Logs in with the user and password when sending; an empty user means no login.
	 */
	public void authenticate(String user, Secret password) {
		this.user = user;
		this.password = password;
	}

	protected Session createSession() {
		// For example, a protocol of " SMTPS " becomes "smtps", so every property below is named
		// "mail.smtps.…".
		String proto = getProtocol();
		Properties props = new Properties();
		// The property names carry the protocol so that javax.mail applies them to the transport
		// that send opens for that same protocol.
		String prefix = "mail." + proto + ".";
		props.put(prefix + "host", host);
		props.put(prefix + "port", String.valueOf(port));
		// The "smtps" protocol already connects over SSL; plain "smtp" only gets SSL from the
		// start when ssl.enable is set.
		if (ssl && !PROTOCOL_SMTPS.equals(proto)) {
			props.put(prefix + "ssl.enable", "true");
		}
		// The server name is checked against its certificate whenever SSL is in use, whichever of
		// the two routes enabled it.
		if (ssl || PROTOCOL_SMTPS.equals(proto)) {
			props.put(prefix + "ssl.checkserveridentity", "true");
		}
		if (connectionTimeout > 0) {
			props.put(prefix + "connectiontimeout", String.valueOf(connectionTimeout));
		}
		// One value serves as both the read and the write timeout.
		if (timeout > 0) {
			props.put(prefix + "timeout", String.valueOf(timeout));
			props.put(prefix + "writetimeout", String.valueOf(timeout));
		}
		// The auth property follows isAuthenticated, so it is true only for a non-empty user.
		props.put(prefix + "auth", String.valueOf(isAuthenticated()));
		// No Authenticator is given; the credentials are passed to Transport.connect in send
		// instead.
		return Session.getInstance(props, null);
	}

	/**
	 * Builds the MIME message: a plain text part and one part per attachment.
	 */
	protected MimeMessage createMessage(Session session, SimpleMail mail)
			throws MessagingException, MailException {
		MimeMessage message = new MimeMessage(session);
		String sender = mail.getSender();
		// A null or blank sender falls back to defaultSender, and the mail fails only when both
		// are missing.
		if (sender == null || sender.isBlank()) {
			sender = defaultSender;
		}
		if (sender == null || sender.isBlank()) {
			throw new MailException("no sender");
		}
		// Strict parsing makes a malformed sender throw AddressException, a MessagingException,
		// which send wraps in a MailException.
		message.setFrom(new InternetAddress(sender, true));
		addRecipients(message, Message.RecipientType.TO, mail.getRecipients());
		addRecipients(message, Message.RecipientType.CC, mail.getCcRecipients());
		addRecipients(message, Message.RecipientType.BCC, mail.getBccRecipients());
		// addRecipients skips blank entries, so lists holding only blanks end up here.
		// getAllRecipients returns null when no recipient was set.
		if (message.getAllRecipients() == null || message.getAllRecipients().length == 0) {
			throw new MailException("no recipient");
		}
		message.setSubject(mail.getSubject() == null ? "" : mail.getSubject(), "UTF-8");
		message.setSentDate(new Date());
		String text = mail.getText() == null ? "" : mail.getText();
		// Without attachments the body is a single UTF-8 text part; otherwise it is a multipart
		// with the text first, followed by one part per attachment in list order.
		if (mail.getAttachments().isEmpty()) {
			message.setText(text, "UTF-8");
		} else {
			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart textPart = new MimeBodyPart();
			textPart.setText(text, "UTF-8");
			multipart.addBodyPart(textPart);
			for (SimpleMail.Attachment attachment : mail.getAttachments()) {
				MimeBodyPart part = new MimeBodyPart();
				try {
					File file = attachment.asTempFile();
					// attachFile names the part after the file on disk, and setFileName then
					// replaces that name with the attachment's own name.
					part.attachFile(file);
					part.setFileName(attachment.getName());
				} catch (IOException e) {
					throw new MailException("attachment " + attachment.getName()
							+ " not readable", e);
				}
				multipart.addBodyPart(part);
			}
			message.setContent(multipart);
		}
		// saveChanges fills in the derived headers before the message is sent.
		message.saveChanges();
		return message;
	}

	/**
	 * Null or blank addresses are skipped, and each remaining address is parsed strictly. A parse
	 * failure becomes a MailException quoting the address, which stops the mail from being built.
	 */
	private static void addRecipients(MimeMessage message, Message.RecipientType type,
			List<String> addresses) throws MessagingException, MailException {
		for (String address : addresses) {
			if (address == null || address.isBlank()) {
				continue;
			}
			try {
				message.addRecipient(type, new InternetAddress(address, true));
			} catch (AddressException e) {
				throw new MailException("invalid address '" + address + "'", e);
			}
		}
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public String getDefaultSender() {
		return defaultSender;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getProtocol() {
		// A null or blank protocol counts as "smtp"; any other value is trimmed and lower-cased.
		return protocol == null || protocol.isBlank() ? PROTOCOL_SMTP : protocol.trim()
				.toLowerCase();
	}

	public int getTimeout() {
		return timeout;
	}

	public String getUser() {
		return user;
	}

	public boolean isAuthenticated() {
		// A user that is null or empty means no login, even when a password is set.
		return user != null && !user.isEmpty();
	}

	public boolean isSsl() {
		return ssl;
	}

	/**
	 * Sends the mail.
	 *
	 * @throws MailException
	 *             when the mail is incomplete or the server refuses or cannot be reached
	 */
	public void send(SimpleMail mail) throws MailException {
		Session session = createSession();
		try {
			MimeMessage message = createMessage(session, mail);
			// try-with-resources closes the transport after sending and also when connect or
			// sendMessage throws.
			try (Transport transport = session.getTransport(getProtocol())) {
				if (isAuthenticated()) {
					// A null password is sent as an empty string.
					char[] chars = password == null ? new char[0] : password.getChars();
					transport.connect(host, port, user, new String(chars));
				} else {
					transport.connect(host, port, null, null);
				}
				// The message goes to all TO, CC and BCC addresses gathered by createMessage.
				transport.sendMessage(message, message.getAllRecipients());
			}
		} catch (MessagingException e) {
			// MailExceptions from createMessage are not caught here and reach the caller
			// unchanged.
			throw new MailException("sending mail via " + host + ":" + port + " failed ("
					+ e.getMessage() + ")", e);
		}
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public void setDefaultSender(String defaultSender) {
		this.defaultSender = defaultSender;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
