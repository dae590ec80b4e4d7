package de.obvara.uls.mail;

import de.obvara.tools.file.ArchiveTools;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.stream.StreamTools;
import de.obvara.uls.container.ULSServletRequest;
import de.obvara.uls.container.ULSServletResponse;
import de.obvara.uls.mail.utils.MessageTools;
import de.obvara.uls.polling.ULSPollingEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;

public class MailFoundEvent extends ULSPollingEvent {
	private static final String EMAIL_EXTENSION = ".eml";

	private Date sentDate;

	private String sender;

	private String subject;

	private String contentType;

	private ArrayList<String> to;

	private ArrayList<String> cc;

	private ArrayList<String> bcc;

	private ArrayList<String> replyTo;

	private Date receivedDate;

	private int size;

	private File content;

	/**
	 * created() runs from the constructor, before createEvent has set any mail fields on this
	 * event.
	 */
	protected MailFoundEvent(MailListener eventSource, Object input) {
		super(eventSource, input);
		created();
	}

	@Override
	protected ULSServletRequest createRequest() {
		return new MailServletRequest(this);
	}

	@Override
	protected ULSServletResponse createResponse() {
		return new MailServletResponse(this);
	}

	/**
	 * Create the URI tag for an event, based on the URI prefix and the file
	 * name.
	 */
	protected String createURI() {
		String name = getFileName();
		// Only the file name is URL-encoded; the prefix is used as configured. For example, with
		// prefix "/mail" the name "a b" becomes "/mail/a+b".
		return getURIPrefix() + "/" + URLEncoder.encode(name); //$NON-NLS-1$
	}

	@Override
	protected File createWorkFile() throws IOException {
		// The work file is the dumped .eml file, so setContent must have run before a work file is
		// requested.
		return getContent();
	}

	@Override
	protected void defineParameters(Map parameters) {
		super.defineParameters(parameters);
		parameters.put("SENDER", getSender()); //$NON-NLS-1$
		parameters.put("SUBJECT", getSubject()); //$NON-NLS-1$
		// Missing dates are passed on as "" rather than null, so templates always receive a string
		// for them.
		if (getSentDate() == null) {
			parameters.put("SENTDATE", ""); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			parameters.put(
					"SENTDATE", DateFormat.getDateTimeInstance().format(getSentDate())); //$NON-NLS-1$
		}
		parameters.put("TO", getTo()); //$NON-NLS-1$
		parameters.put("CC", getCc()); //$NON-NLS-1$
		parameters.put("BCC", getBcc()); //$NON-NLS-1$
		parameters.put("REPLYTO", getReplyTo()); //$NON-NLS-1$
		parameters.put("SIZE", getSize()); //$NON-NLS-1$
		if (getReceivedDate() == null) {
			parameters.put("RECEIVEDDATE", ""); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			parameters.put(
					"RECEIVEDDATE",
					DateFormat.getDateTimeInstance().format(getReceivedDate())); //$NON-NLS-1$
		}
	}

	/**
	 * @return the bcc
	 */
	public ArrayList<String> getBcc() {
		return bcc;
	}

	/**
	 * @return the cc
	 */
	public ArrayList<String> getCc() {
		return cc;
	}

	/**
	 * @return the content
	 */
	public File getContent() {
		return content;
	}

	/**
	 * @return the contentType
	 */
	public String getContentType() {
		return contentType;
	}

	@Override
	protected MailListener getEventSource() {
		return (MailListener) super.getEventSource();
	}

	@Override
	public Message getInput() {
		return (Message) super.getInput();
	}

	@Override
	public String getInputLabel() {
		if (getSentDate() == null) {
			return getSubject();
		}
		// The short date comes straight before the subject with no separator between them.
		return DateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.SHORT).format(getSentDate())
				+ getSubject();
	}

	/**
	 * @return the receivedDate
	 */
	public Date getReceivedDate() {
		return receivedDate;
	}

	/**
	 * @return the replyTo
	 */
	public ArrayList<String> getReplyTo() {
		return replyTo;
	}

	/**
	 * Returns the requested session id for this event, which is the session
	 * id of the listener.
	 */
	public String getRequestedSessionId() {
		return getEventSource().getSessionId();
	}

	/**
	 * @return the sender
	 */
	public String getSender() {
		return sender;
	}

	/**
	 * Gets the sentDate
	 * 
	 */
	public Date getSentDate() {
		return sentDate;
	}

	/**
	 * @return the size
	 */
	public int getSize() {
		return size;
	}

	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * @return the to
	 */
	public ArrayList<String> getTo() {
		return to;
	}

	/**
	 * @param bcc
	 *            the bcc to set
	 */
	public void setBcc(ArrayList<String> bcc) {
		this.bcc = bcc;
	}

	/**
	 * @param cc
	 *            the cc to set
	 */
	public void setCc(ArrayList<String> cc) {
		this.cc = cc;
	}

	/**
	 * Dump the message into a new archive file and use it as content.
	 * 
	 * @param message
	 *            the message to dump
	 * @throws IOException
	 * @throws MessagingException
	 */
	public File setContent(Message message) throws MessagingException,
			IOException {
		// When no temp dir is configured, the File built from java.io.tmpdir is discarded, so null
		// is still passed on to createArchive.
		if (myEventSource().getTempDir() == null) {
			new File(System.getProperty("java.io.tmpdir"));
		}
		// The first attachment is handed on; a message without one is handed on whole.
		Part attachment = getAttachment(message);
		String name = attachment == null ? getFileName() + EMAIL_EXTENSION
				: FileTools.getFileName(attachment.getFileName());
		// A -1 is passed as the last argument, and a null result is turned into an IOException.
		File result = ArchiveTools.createArchive(myEventSource().getTempDir(),
				null, name, -1);
		if (result == null) {
			throw new IOException("unable to dump message content"); //$NON-NLS-1$
		}
		this.content = result;
		// The message is written to the archive file in RFC 822 form through Message.writeTo;
		// try-with-resources closes the stream even when writing fails.
		try (OutputStream os = new FileOutputStream(this.content)) {
			if (attachment == null) {
				message.writeTo(os);
			} else {
				StreamTools.copyStream(attachment.getInputStream(), true, os, false);
				setContentType(attachment.getContentType());
			}
		}
		return getContent();
	}

	/**
	 * The first part of the message sent as a named attachment, null if there is none.
	 */
	protected Part getAttachment(Message message) throws MessagingException, IOException {
		if (!MessageTools.isMultipart(message.getContentType())) {
			return null;
		}
		Multipart multipart = (Multipart) message.getContent();
		for (int i = 0; i < multipart.getCount(); i++) {
			Part part = multipart.getBodyPart(i);
			if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) && part.getFileName() != null) {
				return part;
			}
		}
		return null;
	}

	/**
	 * @param contentType
	 *            the contentType to set
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * @param receivedDate
	 *            the receivedDate to set
	 */
	public void setReceivedDate(Date receivedDate) {
		this.receivedDate = receivedDate;
	}

	/**
	 * @param replyTo
	 *            the replyTo to set
	 */
	public void setReplyTo(ArrayList<String> replyTo) {
		this.replyTo = replyTo;
	}

	/**
	 * @param sender
	 *            the sender to set
	 */
	public void setSender(String sender) {
		this.sender = sender;
	}

	/**
	 * Sets the sentDate
	 * 
	 * @param sentDate
	 *            The sentDate to set.
	 */
	public void setSentDate(Date sentDate) {
		this.sentDate = sentDate;
	}

	/**
	 * @param size
	 *            the size to set
	 */
	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * @param subject
	 *            the subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * @param to
	 *            the to to set
	 */
	public void setTo(ArrayList<String> to) {
		this.to = to;
	}

}
