package de.obvara.tools.locator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Static helpers for locators: reading all bytes or text, copying, creating from values.
 */
public class LocatorTools {

	/**
	 * Copies the content of source to target.
	 */
	public static void copy(ILocator source, ILocator target) throws IOException {
		// Both streams close even when the transfer fails. The target opens only after the source
		// opened, so a missing source does not create an empty target.
		try (InputStream is = source.getInputStream(); OutputStream os = target.getOutputStream()) {
			is.transferTo(os);
		}
	}

	/**
	 * A locator for value: a locator as is, the locator of an {@link ILocatorSupport}, a file, a
	 * URL of a file, or a name given to factory. Null yields defaultLocator.
	 */
	public static ILocator createLocator(Object value, ILocatorFactory factory, ILocator defaultLocator)
			throws IOException {
		if (value == null) {
			return defaultLocator;
		}
		// Order matters: a locator that also implements ILocatorSupport is returned itself, not
		// its owner's locator.
		if (value instanceof ILocator) {
			return (ILocator) value;
		}
		if (value instanceof ILocatorSupport) {
			// May be null when the owner has no locator.
			return ((ILocatorSupport) value).getLocator();
		}
		if (value instanceof File) {
			return new FileLocator((File) value);
		}
		// Only file URLs become file locators; other URLs fall through to their text form and the
		// factory.
		if (value instanceof URL && "file".equals(((URL) value).getProtocol())) { //$NON-NLS-1$
			try {
				return new FileLocator(new File(((URL) value).toURI()));
			} catch (URISyntaxException e) {
				throw new IOException(e);
			}
		}
		if (value instanceof byte[]) {
			return new ByteArrayLocator((byte[]) value, "data"); //$NON-NLS-1$
		}
		String name = String.valueOf(value);
		// Empty text counts like null and yields defaultLocator.
		if (name.length() == 0) {
			return defaultLocator;
		}
		// A null factory means the application-wide one, read at call time.
		if (factory == null) {
			factory = LocatorFactory.get();
		}
		return factory.createLocator(name);
	}

	/**
	 * All bytes of the locator.
	 */
	public static byte[] getBytes(ILocator locator) throws IOException {
		// A ByteArrayLocator hands over its bytes without going through a stream.
		if (locator instanceof ByteArrayLocator) {
			return ((ByteArrayLocator) locator).getBytes();
		}
		try (InputStream is = locator.getInputStream()) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			is.transferTo(os);
			return os.toByteArray();
		}
	}

	/**
	 * The file of a file locator; the content of any other locator is copied to a temporary file
	 * (deleted on exit) that keeps the locator's typed name suffix.
	 */
	public static File getFile(ILocator locator) throws IOException {
		if (locator instanceof FileLocator) {
			return ((FileLocator) locator).getFile();
		}
		// The type becomes the temporary file's suffix, so type "pdf" gives a name ending in
		// ".pdf" and extension checks accept it; no type gives ".tmp".
		String type = locator.getType();
		File tmp = File.createTempFile("locator", type == null || type.length() == 0 ? ".tmp" : "." + type); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Registered before copying, so the file is still removed at exit when the copy fails.
		tmp.deleteOnExit();
		try (InputStream is = locator.getInputStream()) {
			Files.copy(is, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return tmp;
	}

	/**
	 * The whole content as text in the platform encoding.
	 */
	public static String getString(ILocator locator) throws IOException {
		return getString(locator, null, 4096);
	}

	/**
	 * The whole content as text in encoding (platform encoding when null), read in chunks of
	 * bufferSize characters.
	 */
	public static String getString(ILocator locator, String encoding, int bufferSize) throws IOException {
		StringBuilder sb = new StringBuilder();
		try (Reader reader = locator.getReader(encoding)) {
			// A non-positive size would give an empty or illegal array, so 4096 is used instead.
			char[] buffer = new char[bufferSize > 0 ? bufferSize : 4096];
			int read;
			// Only -1 ends the loop; a read of 0 appends nothing and goes on.
			while ((read = reader.read(buffer)) >= 0) {
				sb.append(buffer, 0, read);
			}
		}
		return sb.toString();
	}

	private LocatorTools() {
	}
}
