/*
 * Turns MIME multipart content into a flat list of named in-memory locators, and builds a
 * MimeMultipart from a locator plus its full content type. getAttachments walks the body parts in
 * order: parts with an attachment or inline disposition keep their own file name, nested
 * multiparts are searched recursively, and parts without a disposition get a generated name.
 * isMultipart decides both when to recurse and whether parseMultipart accepts its input. A static
 * counter numbers the generated body names across all calls.
 */
package de.obvara.uls.mail.utils;

import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.mime.ContentTypeMap;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.MimeMultipart;

public class MessageTools {

	/**
	 * Shared by all calls and never reset or synchronized; it is incremented once per generated
	 * body name, so names run body0, body1 and so on in the order such parts are met.
	 */
	private static int fileCounter = 0;

	public final static String MULTIPART = "multipart/";

	/**
	 * the default extension used if no information could be retrieved from the
	 * mime type
	 */
	public static String DEFAULT_EXT = ".txt";

	public static String DEFAULT_BODY = "body";

	public static String DEFAULT_MIME = "text/plain";

	/**
	 * Each accepted part's content is read fully into memory. A non-multipart part whose
	 * disposition is neither attachment, inline nor null is skipped.
	 */
	public static List<ILocator> getAttachments(MimeMultipart parent)
			throws MessagingException, IOException {
		List<ILocator> result = new ArrayList<>();
		for (int i = 0; i < parent.getCount(); i++) {
			BodyPart part = parent.getBodyPart(i);
			if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
				result.add(new ByteArrayLocator(StreamTools
						.toByteArray(part.getInputStream()), FileTools
						.getBaseName(part.getFileName()), FileTools
						.getExtension(part.getFileName())));
			} else if (Part.INLINE.equalsIgnoreCase(part.getDisposition())) {
				result.add(new ByteArrayLocator(StreamTools
						.toByteArray(part.getInputStream()), FileTools
						.getBaseName(part.getFileName()), FileTools
						.getExtension(part.getFileName())));
			} else if (isMultipart(part.getContentType())) {
				// The cast assumes a multipart content type yields a MimeMultipart from
				// getContent; the child's results are appended in place, so document order is
				// kept.
				result.addAll(getAttachments((MimeMultipart) part.getContent()));
			} else if (part.getDisposition() == null) {
				String mimeType = part.getContentType();
				if (StringTools.isEmpty(mimeType)) {
					mimeType = DEFAULT_MIME;
				}
				int idx = mimeType.indexOf(";");
				// idx > 0 rather than >= 0, so a type starting with a semicolon is kept whole.
				if (idx > 0) {
					mimeType = mimeType.substring(0, idx);
				}
				ContentTypeMap types = ContentTypeMap.instance();
				String ext = types.getExtension(mimeType);
				if (StringTools.isEmpty(ext)) {
					ext = DEFAULT_EXT;
				}
				if (ext.equals(".text")) {
					//
					// a text body is never saved with the ".text" extension
					//
					ext = DEFAULT_EXT;
				}
				String name = DEFAULT_BODY + (fileCounter++) + ext;
				result.add(new ByteArrayLocator(StreamTools.toByteArray(part
						.getInputStream()), name));
			}
		}
		return result;
	}

	/**
	 * Case-insensitive prefix test, so "Multipart/Mixed" matches; null gives false.
	 */
	public static boolean isMultipart(String mimeType) {
		if (mimeType == null) {
			return false;
		}
		return mimeType.toLowerCase().startsWith(MULTIPART);
	}

	/**
	 * Rejects non-multipart types before parsing. The full type with its parameters must be
	 * passed, since MimeMultipart reads the boundary from it.
	 */
	public static MimeMultipart parseMultipart(final ILocator locator,
			final String fullMimeType) throws MessagingException {
		if (!isMultipart(fullMimeType)) {
			throw new MessagingException("no multipart content: "
					+ fullMimeType);
		}
		MimeMultipart result = new MimeMultipart(new DataSource() {

			@Override
			public String getContentType() {
				return fullMimeType;
			}

			@Override
			public InputStream getInputStream() throws IOException {
				return locator.getInputStream();
			}

			@Override
			public String getName() {
				return locator.getLocalName();
			}

			@Override
			public OutputStream getOutputStream() throws IOException {
				return null;
			}
		});
		return result;
	}

}
