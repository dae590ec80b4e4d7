/*
 * Each scan connects a javax.mail store for the configured protocol, host and port, opens the
 * folder read-write and walks its messages once. A message passes when it is not flagged deleted
 * and its subject and one of its sender addresses contain the configured parts, ignoring case.
 * Messages whose stable id is already in the handled set are skipped. When the handler accepts a
 * message, it is flagged deleted (and expunged on close) or seen, and its id is added to the
 * handled set and the log file. setMessageLogFile loads earlier ids, so it must run before scan
 * for those ids to count.
 */
package de.obvara.tools.mail.scanner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeMessage;

import de.obvara.tools.crypto.Secret;

/**
 * Reads the messages of a mailbox folder (POP3 or IMAP, optionally over SSL: "pop3s",
 * "imaps") with javax.mail and hands those matching the sender and subject filters (parts,
 * ignoring case) to a handler. Handled messages are deleted when so configured, otherwise
 * remembered by id (and written to the message log file, when set) so they are handed out
 * only once.
 */
public class MailScanner {

	/**
	 * The defaults fit plain POP3 on port 110. setProtocol does not change the port, so "pop3s" or
	 * "imaps" needs setPort as well.
	 */
	private String protocol = "pop3";

	private String host;

	private int port = 110;

	private String user;

	private Secret password = Secret.EMPTY;

	private String monitorSubject;

	private String monitorSender;

	private String monitorFolder = "INBOX";

	private boolean deleteMessage = false;

	private File messageLogFile;

	/**
	 * Ids handled by this instance or read from the log file. The set is used under this object's
	 * lock by scan, remember and setMessageLogFile.
	 */
	private final Set<String> handled = new HashSet<>();

	/**
	 * In milliseconds; createSession uses it both for connecting and for reading.
	 */
	private int timeout = 60000;

	protected boolean accept(Message message) throws MessagingException {
		if (message.isSet(Flags.Flag.DELETED)) {
			return false;
		}
		// A null or empty filter matches every message. With the subject filter "invoice", the
		// subject "Invoice 42" matches.
		if (!isEmpty(monitorSubject)) {
			String subject = message.getSubject();
			if (subject == null || !contains(subject, monitorSubject)) {
				return false;
			}
		}
		if (!isEmpty(monitorSender)) {
			Address[] froms = message.getFrom();
			boolean found = false;
			if (froms != null) {
				for (Address from : froms) {
					// The filter is searched in the string form of each sender address; one match
					// among several senders is enough.
					if (contains(from.toString(), monitorSender)) {
						found = true;
						break;
					}
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	private static boolean contains(String value, String part) {
		return value.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
	}

	protected Session createSession() {
		Properties props = new Properties();
		// For protocol "imaps" the keys become "mail.imaps.connectiontimeout" and
		// "mail.imaps.timeout", following JavaMail's per-protocol property names.
		String prefix = "mail." + getProtocol() + ".";
		props.put(prefix + "connectiontimeout", String.valueOf(timeout));
		props.put(prefix + "timeout", String.valueOf(timeout));
		return Session.getInstance(props, null);
	}

	public String getHost() {
		return host;
	}

	/**
	 * An id of the message that stays the same between scans: the folder UID where the
	 * folder has them, else the Message-ID header.
	 */
	protected String getMessageId(Folder folder, Message message) throws MessagingException {
		// A UID identifies a message only together with the folder's UIDVALIDITY, so both go into
		// the id, for example "uid:1234:17".
		if (folder instanceof UIDFolder) {
			return "uid:" + ((UIDFolder) folder).getUIDValidity() + ":"
					+ ((UIDFolder) folder).getUID(message);
		}
		try {
			// Found by reflection, so any folder class with a public getUID(Message) method
			// supplies an id even though it does not implement UIDFolder.
			java.lang.reflect.Method getUID = folder.getClass().getMethod("getUID", Message.class);
			Object uid = getUID.invoke(folder, message);
			if (uid != null) {
				return "uid:" + uid;
			}
		} catch (ReflectiveOperationException e) {
			// no POP3 UID
		}
		if (message instanceof MimeMessage) {
			String id = ((MimeMessage) message).getMessageID();
			if (id != null) {
				return id;
			}
		}
		// Without an id the message cannot be remembered. It is offered again on the next scan
		// unless it was deleted or now fails the filters.
		return null;
	}

	public File getMessageLogFile() {
		return messageLogFile;
	}

	public String getMonitorFolder() {
		return monitorFolder;
	}

	public String getMonitorSender() {
		return monitorSender;
	}

	public String getMonitorSubject() {
		return monitorSubject;
	}

	public int getPort() {
		return port;
	}

	public String getProtocol() {
		// Surrounding spaces and case are ignored, so " IMAPS " becomes "imaps"; a null or empty
		// protocol means "pop3".
		return isEmpty(protocol) ? "pop3" : protocol.trim().toLowerCase(Locale.ROOT);
	}

	public String getUser() {
		return user;
	}

	public boolean isDeleteMessage() {
		return deleteMessage;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	private synchronized void remember(String id) throws IOException {
		// Nothing is written for a null id, an id already present, or a missing log file, so the
		// log grows by one line per newly handled id.
		if (id == null || !handled.add(id) || messageLogFile == null) {
			return;
		}
		try (BufferedWriter w = Files.newBufferedWriter(messageLogFile.toPath(),
				StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
			w.write(id);
			w.newLine();
		}
	}

	/**
	 * Connects, hands every new matching message of the folder to the handler and closes the
	 * folder again (expunging deleted messages).
	 */
	public void scan(IMessageHandler handler) throws MessagingException, IOException {
		if (isEmpty(host)) {
			throw new MessagingException("no mail host configured");
		}
		Session session = createSession();
		Store store = session.getStore(getProtocol());
		// A null password connects with an empty one.
		char[] chars = password == null ? new char[0] : password.getChars();
		store.connect(host, port, user, new String(chars));
		try {
			Folder folder = store.getFolder(isEmpty(monitorFolder) ? "INBOX" : monitorFolder);
			folder.open(Folder.READ_WRITE);
			boolean expunge = false;
			try {
				for (Message message : folder.getMessages()) {
					if (!accept(message)) {
						continue;
					}
					String id = getMessageId(folder, message);
					// Ids known from the log file, from earlier scans or from earlier in this scan
					// are skipped before the handler is called.
					synchronized (this) {
						if (id != null && handled.contains(id)) {
							continue;
						}
					}
					// Messages the handler declines stay unflagged and unremembered, so a later
					// scan offers them again.
					if (!handler.handleMessage(message)) {
						continue;
					}
					if (deleteMessage) {
						message.setFlag(Flags.Flag.DELETED, true);
						expunge = true;
					} else {
						message.setFlag(Flags.Flag.SEEN, true);
					}
					remember(id);
				}
			} finally {
				// Deleted messages are expunged only when this scan flagged at least one. The
				// isOpen check keeps close from being called on a folder that is no longer open.
				if (folder.isOpen()) {
					folder.close(expunge);
				}
			}
		} finally {
			// The store is closed even when opening the folder or handling a message failed.
			store.close();
		}
	}

	public void setDeleteMessage(boolean deleteMessage) {
		this.deleteMessage = deleteMessage;
	}

	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Sets the file of handled message ids and reads the ids it holds already; null for none.
	 */
	public synchronized void setMessageLogFile(String path) throws IOException {
		if (isEmpty(path)) {
			messageLogFile = null;
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			// Blank lines are skipped and the others are trimmed, matching the ids that remember
			// writes one per line.
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				if (!line.isBlank()) {
					handled.add(line.trim());
				}
			}
		} else {
			// Only the parent directory is created here; remember creates the file itself on its
			// first write.
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("cannot create directory " + dir);
			}
		}
		messageLogFile = file;
	}

	public void setMonitorFolder(String monitorFolder) {
		this.monitorFolder = monitorFolder;
	}

	public void setMonitorSender(String monitorSender) {
		this.monitorSender = monitorSender;
	}

	public void setMonitorSubject(String monitorSubject) {
		this.monitorSubject = monitorSubject;
	}

	public void setPassword(Secret password) {
		this.password = password;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
