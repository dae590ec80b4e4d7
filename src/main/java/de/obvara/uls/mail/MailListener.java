/*
 * Polls a mail store and turns each message found into a MailFoundEvent. configure copies settings
 * into a lazily created MailScanner and then hands the element to the superclass. Each
 * basicMonitor call runs one scan whose callback builds and collects an event per message.
 * basicStart generates a session id that the events report as their requested session id.
 */
package de.obvara.uls.mail;

import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.mail.scanner.IMessageHandler;
import de.obvara.tools.mail.scanner.MailScanner;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.uls.polling.ULSPollingEvent;
import de.obvara.uls.polling.ULSPollingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;

public class MailListener extends ULSPollingListener {
	private static ILogger Log = PACKAGE.Log;

	private String sessionId;

	private MailScanner mailScanner;

	/**
	 * Empty constructor for class MailListener.
	 */
	public MailListener() {
		super();
	}

	/**
	 * An IOException or MessagingException during the scan is only logged, so the events collected
	 * before the failure are still returned.
	 */
	@Override
	protected Collection<ULSPollingEvent> basicMonitor() {
		final ArrayList<ULSPollingEvent> events = new ArrayList<ULSPollingEvent>();
		// fetch message content
		try {
			getMailScanner().scan(new IMessageHandler() {
				@Override
				public boolean handleMessage(Message message)
						throws MessagingException, IOException {
					final MailFoundEvent event = createEvent(message);
					// The createEvent shown here never returns null, so this check only matters
					// for an override that does.
					if (event != null) {
						events.add(event);
					}
					return true;
				}
			});
		} catch (final IOException e) {
			Log.log(
					Level.WARN, e.getMessage(), e);
		} catch (final MessagingException e) {
			Log.log(
					Level.WARN, e.getMessage(), e);
		}
		return events;
	}

	/**
	 * The superclass start runs first, and then a fresh session id is made, which is kept until
	 * the next start.
	 */
	@Override
	protected void basicStart() {
		super.basicStart();
		sessionId = createSessionId();
	}

	/**
	 * Configure the listener
	 * 
	 * @see IElementConfigurable#configure(IElement)
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		getMailScanner().setProtocol(
				ElementTools.getString(element, CPropertyNames.NAME_PROTOCOL,
						CPropertyNames.DEFAULT_PROTOCOL));
		getMailScanner().setHost(ElementTools.getString(element, CPropertyNames.NAME_HOST,
				null));
		getMailScanner().setPort(
				ElementTools.getInt(element, CPropertyNames.NAME_PORT, CPropertyNames.DEFAULT_PORT));
		getMailScanner().setUser(ElementTools.getString(element, CPropertyNames.NAME_USER,
				null));
		getMailScanner().setPassword(
				ElementTools.getSecretHide(element, CPropertyNames.NAME_PASSWORD, Secret.EMPTY));
		getMailScanner()
				.setMonitorSubject(
						ElementTools.getString(element, CPropertyNames.NAME_MONITORSUBJECT,
								CPropertyNames.DEFAULT_MONITORSUBJECT));
		getMailScanner().setMonitorSender(
				ElementTools.getString(element, CPropertyNames.NAME_MONITORSENDER,
						CPropertyNames.DEFAULT_MONITORSENDER));
		getMailScanner().setMonitorFolder(
				ElementTools.getString(element, CPropertyNames.NAME_MONITORFOLDER,
						CPropertyNames.DEFAULT_MONITORFOLDER));
		getMailScanner().setDeleteMessage(
				ElementTools.getPathBoolean(element, CPropertyNames.NAME_DELETEMESSAGE,
						CPropertyNames.DEFAULT_DELETEMESSAGE));
		try {
			getMailScanner().setMessageLogFile(
					ElementTools.getString(element, CPropertyNames.NAME_MESSAGELOG, null));
		}
		catch (IOException e) {
			throw new ConfigurationException(e);
		}
		super.configure(element);
	}

	/**
	 * A null array gives null, not an empty list. Otherwise each address becomes its toString, in
	 * the same order, so two recipients give a list of two.
	 */
	public ArrayList<String> convertAddress(Address[] addresses) {
		final ArrayList<String> result = null;
		if (addresses != null) {
			final ArrayList<String> al = new ArrayList<String>(addresses.length);
			for (int i = 0; i < addresses.length; i++) {
				al.add(addresses[i].toString());
			}
			return al;
		}
		return result;
	}

	/**
	 * A missing sender or subject becomes "". The content type is set before setContent, because
	 * setContent replaces it with the attachment's type when the message has a named attachment.
	 * setContent runs last and may throw if the message can't be written to a temp file.
	 */
	protected MailFoundEvent createEvent(Message message)
			throws MessagingException, IOException {
		String sender = ""; //$NON-NLS-1$
		final Address[] froms = message.getFrom();
		if ((froms != null) && (froms.length > 0)) {
			sender = froms[0].toString();
		}
		String subject = message.getSubject();
		if (subject == null) {
			subject = ""; //$NON-NLS-1$
		}
		// For a message with no subject, this gives "From: a@b, Subject: ".
		final String summary = "From: " + sender + ", Subject: " + subject; //$NON-NLS-1$ //$NON-NLS-2$
		Log.log(
				Level.INFO, "Message will be processed: " + summary); //$NON-NLS-1$
		final MailFoundEvent event = new MailFoundEvent(this, message);
		event.setSender(sender);
		event.setSubject(subject);
		event.setContentType(message.getContentType());
		event.setTo(convertAddress(message
				.getRecipients(Message.RecipientType.TO)));
		event.setCc(convertAddress(message
				.getRecipients(Message.RecipientType.CC)));
		event.setBcc(convertAddress(message
				.getRecipients(Message.RecipientType.BCC)));
		event.setReplyTo(convertAddress(message.getReplyTo()));
		event.setSize(message.getSize());
		event.setSentDate(message.getSentDate());
		event.setReceivedDate(message.getReceivedDate());
		event.setContent(message);
		return event;
	}

	/**
	 * Generate a new sessionId for this MailListener. The id will stay the
	 * same, as long as this listener is running.
	 * 
	 * @return the new session id.
	 */
	protected String createSessionId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * @return the mailScanner
	 */
	protected MailScanner getMailScanner() {
		// Creating the scanner under the shared lock makes concurrent first callers all get the
		// same instance.
		synchronized (lock) {
			if (mailScanner == null) {
				mailScanner = new MailScanner();
			}
			return mailScanner;
		}
	}

	@Override
	protected String getMonitorLabel() {
		// With no Host configured and the default port, this gives "null:110".
		return getMailScanner().getHost() + ":" + getMailScanner().getPort(); //$NON-NLS-1$
	}

	/**
	 * @return Returns the sessionId.
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * @param sessionId
	 *            The sessionId to set.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

}
