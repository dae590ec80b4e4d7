package de.obvara.tools.locator;

import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;

/**
 * A named place to read data from or write data to: a file, a resource, a memory buffer or a
 * database node. Names are split into the local name, the type (extension) and the typed name
 * (local name and type).
 */
public interface ILocator {

	public void delete() throws IOException;

	public boolean exists();

	/**
	 * May return null; RelativeLocatorFactory treats null as a name that can not be resolved.
	 */
	public ILocator getChild(String name);

	public String getFullName();

	public InputStream getInputStream() throws IOException;

	public long getLength() throws IOException;

	public String getLocalName();

	public OutputStream getOutputStream() throws IOException;

	/**
	 * Null when there is no parent.
	 */
	public ILocator getParent();

	public IRandomAccess getRandomAccess() throws IOException;

	public Reader getReader() throws IOException;

	public Reader getReader(String encoding) throws IOException;

	public String getType();

	public String getTypedName();

	public Writer getWriter() throws IOException;

	public Writer getWriter(String encoding) throws IOException;

	public boolean isDirectory();

	/**
	 * True when the data changed outside this locator since it was last read or written; see
	 * synch().
	 */
	public boolean isOutOfSynch();

	public boolean isReadOnly();

	/**
	 * The children accepted by filter (all when filter is null).
	 */
	public ILocator[] listLocators(ILocatorNameFilter filter) throws IOException;

	public void rename(String newName) throws IOException;

	public void setReadOnly();

	/**
	 * Checks for outside changes; the result is reported by isOutOfSynch().
	 */
	public void synch();

	/**
	 * May be null when no URL can be formed.
	 */
	public URL toURL();
}
