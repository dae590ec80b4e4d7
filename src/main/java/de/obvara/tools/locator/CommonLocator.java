/*
 * Supplies the shared behaviour of locators that need only a typed name and an input stream. It
 * covers name splitting, readers and writers layered on the byte streams, a length counted by
 * reading, and a read-only flag that is only ever switched on. Hierarchy, writing, random access,
 * renaming and deletion each fail with an IOException naming the locator, so subclasses override
 * only what they support. getFullName, getLocalName, getType and toString all derive from
 * getTypedName.
 */
package de.obvara.tools.locator;

import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;

/**
 * Common base for locators: readers and writers over the streams, name handling, read-only flag
 * and the defaults for locators without hierarchy, random access or synchronisation.
 */
public abstract class CommonLocator implements ILocator {

	/**
	 * Nothing here clears it once setReadOnly sets it. checkWritable reads it through isReadOnly,
	 * so subclasses can add further reasons to refuse writes.
	 */
	private boolean readOnly;

	protected CommonLocator() {
		super();
	}

	/**
	 * The part of typedName before its last dot.
	 */
	public static String localNameOf(String typedName) {
		if (typedName == null) {
			return null;
		}
		// Both separator kinds count, so Windows and Unix paths split alike. With neither present
		// the max is -1 and the whole string is kept.
		int slash = Math.max(typedName.lastIndexOf('/'), typedName.lastIndexOf('\\'));
		String name = typedName.substring(slash + 1);
		int dot = name.lastIndexOf('.');
		// Requiring dot > 0 keeps a leading dot in the name: "dir/.profile" gives ".profile", and
		// "a/b.tar.gz" gives "b.tar".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * The part of typedName after its last dot, "" when there is none.
	 */
	public static String typeOf(String typedName) {
		if (typedName == null) {
			return ""; //$NON-NLS-1$
		}
		int slash = Math.max(typedName.lastIndexOf('/'), typedName.lastIndexOf('\\'));
		String name = typedName.substring(slash + 1);
		int dot = name.lastIndexOf('.');
		// Follows the same rule as localNameOf: "b.tar.gz" gives "gz", while ".profile" and
		// "README" give "".
		return dot > 0 ? name.substring(dot + 1) : ""; //$NON-NLS-1$
	}

	protected static String typedNameOf(String localName, String type) {
		// A null or empty type returns the local name unchanged, even when it is null. Otherwise a
		// null local name becomes "", so (null, "txt") gives ".txt".
		if (type == null || type.length() == 0) {
			return localName;
		}
		return (localName == null ? "" : localName) + "." + type; //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected void checkWritable() throws IOException {
		if (isReadOnly()) {
			throw new IOException("'" + getFullName() + "' is read only"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public void delete() throws IOException {
		throw new IOException("delete not supported for '" + getFullName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public ILocator getChild(String name) {
		return null;
	}

	@Override
	public String getFullName() {
		return getTypedName();
	}

	@Override
	public long getLength() throws IOException {
		// Reads every byte of a fresh stream to count them, and the try block closes it.
		// Subclasses that know the size override this.
		long length = 0;
		try (InputStream is = getInputStream()) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = is.read(buffer)) >= 0) {
				length += read;
			}
		}
		return length;
	}

	@Override
	public String getLocalName() {
		return localNameOf(getTypedName());
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		throw new IOException("'" + getFullName() + "' can not be written"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public ILocator getParent() {
		return null;
	}

	@Override
	public IRandomAccess getRandomAccess() throws IOException {
		throw new IOException("no random access to '" + getFullName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Reader getReader() throws IOException {
		// No charset is given, so the platform default encoding decodes the bytes.
		return new InputStreamReader(getInputStream());
	}

	@Override
	public Reader getReader(String encoding) throws IOException {
		// A null or empty encoding falls back to the platform default reader.
		if (encoding == null || encoding.length() == 0) {
			return getReader();
		}
		return new InputStreamReader(getInputStream(), encoding);
	}

	@Override
	public String getType() {
		return typeOf(getTypedName());
	}

	@Override
	public Writer getWriter() throws IOException {
		return new OutputStreamWriter(getOutputStream());
	}

	@Override
	public Writer getWriter(String encoding) throws IOException {
		if (encoding == null || encoding.length() == 0) {
			return getWriter();
		}
		return new OutputStreamWriter(getOutputStream(), encoding);
	}

	@Override
	public boolean isDirectory() {
		return false;
	}

	@Override
	public boolean isOutOfSynch() {
		return false;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public ILocator[] listLocators(ILocatorNameFilter filter) throws IOException {
		// Signals "not a directory" with FileNotFoundException, a subtype of IOException.
		throw new FileNotFoundException("'" + getFullName() + "' is not a directory"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void rename(String newName) throws IOException {
		throw new IOException("rename not supported for '" + getFullName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void setReadOnly() {
		readOnly = true;
	}

	@Override
	public void synch() {
		// nothing to synchronise
	}

	@Override
	public String toString() {
		return getFullName();
	}

	@Override
	public URL toURL() {
		// Null tells callers that this locator has no URL form.
		return null;
	}
}
