/*
 * Holds the parts of a mail as plain fields and lists that the gateways read through getters.
 * Recipient addresses are trimmed when they are added. Each attachment is either a file or a
 * locator. For a locator, asTempFile copies the content into a new temporary directory, naming the
 * file after the attachment with certain characters replaced, and reuses that file until it
 * disappears.
 */
package de.obvara.tools.mail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import de.obvara.tools.locator.ILocator;

/**
 * A plain mail: sender, recipients (to, cc, bcc), subject, text and file attachments.
 */
public class SimpleMail {

	/**
	 * A file attached to a mail, given as file or locator.
	 */
	public static class Attachment {

		private final File file;

		private final ILocator locator;

		private File tempFile;

		public Attachment(File file) {
			this.file = file;
			this.locator = null;
		}

		public Attachment(ILocator locator) {
			this.file = null;
			this.locator = locator;
		}

		/**
		 * The attachment as a file: the file itself, or the locator's content copied once into
		 * a temporary file with the locator's name.
		 */
		public synchronized File asTempFile() throws IOException {
			if (file != null) {
				return file;
			}
			// The copy is made again when the temporary file has been deleted in the meantime,
			// each time in a fresh directory.
			if (tempFile == null || !tempFile.exists()) {
				Path dir = Files.createTempDirectory("mail");
				dir.toFile().deleteOnExit();
				Path path = dir.resolve(safeName(getName()));
				try (InputStream is = locator.getInputStream()) {
					Files.copy(is, path, StandardCopyOption.REPLACE_EXISTING);
				}
				tempFile = path.toFile();
				// deleteOnExit deletes in the reverse order of registration. The file was
				// registered after its directory, so it goes first and the directory is empty when
				// its turn comes.
				tempFile.deleteOnExit();
			}
			return tempFile;
		}

		public File getFile() {
			return file;
		}

		public ILocator getLocator() {
			return locator;
		}

		/**
		 * The file name shown to the recipient.
		 */
		public String getName() {
			if (file != null) {
				return file.getName();
			}
			String name = locator.getTypedName();
			// A locator whose typed name is null or empty is shown as "attachment".
			return name == null || name.isEmpty() ? "attachment" : name;
		}

		private static String safeName(String name) {
			// Each of \ / : * ? " < > | becomes an underscore, so "a/b:c.pdf" turns into
			// "a_b_c.pdf".
			String result = name.replaceAll("[\\\\/:*?\"<>|]", "_");
			return result.isEmpty() ? "attachment" : result;
		}
	}

	private String sender;

	private String subject;

	private String text;

	private final List<String> recipients = new ArrayList<>();

	private final List<String> ccRecipients = new ArrayList<>();

	private final List<String> bccRecipients = new ArrayList<>();

	private final List<Attachment> attachments = new ArrayList<>();

	public void addAttachment(File file) {
		attachments.add(new Attachment(file));
	}

	public void addAttachment(ILocator locator) {
		attachments.add(new Attachment(locator));
	}

	public void addBccRecipient(String address) {
		// The address must not be null, since it is trimmed before it is stored.
		bccRecipients.add(address.trim());
	}

	public void addCcRecipient(String address) {
		ccRecipients.add(address.trim());
	}

	public void addRecipient(String address) {
		recipients.add(address.trim());
	}

	/**
	 * The getters return the live lists, so callers can change the mail's recipients and
	 * attachments through them.
	 */
	public List<Attachment> getAttachments() {
		return attachments;
	}

	public List<String> getBccRecipients() {
		return bccRecipients;
	}

	public List<String> getCcRecipients() {
		return ccRecipients;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public String getSender() {
		return sender;
	}

	public String getSubject() {
		return subject;
	}

	public String getText() {
		return text;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setText(String text) {
		this.text = text;
	}
}
