/*
 * Locates a file whose stored path is resolved through a virtual keystore. The stored File keeps
 * the given path for names, equality and children. Reads, writes, existence, length and directory
 * checks go through VirtualKeyStoreTools.resolveFile. Child, parent and listed locators share the
 * keystore and copy the synchronous-check flag. The first stream, reader, writer or random-access
 * request records the resolved file's modification time, and synch later compares against it to
 * flag the locator as out of synch.
 */
package com.rentatix.security.certstore.storage.file;

import de.obvara.security.virtualkeystore.IVirtualKeyStore;
import de.obvara.security.virtualkeystore.VirtualKeyStoreTools;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.CommonLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorNameFilter;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.randomaccess.RandomAccessFile;
import de.obvara.tools.stream.TempFileOutputStream;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * An {@link ILocator} implementation based on the virtual keystore definition.
 */
public class VirtualKeyStoreBasedLocator extends CommonLocator
{
	private IVirtualKeyStore keystore;

	private File canonicalFile;

	private String encoding;

	private final File file;

	/**
	 * Zero means not yet recorded. getLastModified fills it once, and only while the file exists.
	 */
	private long lastModified = 0;

	/**
	 * Only synch sets this, and only to true; this class never resets it.
	 */
	private boolean outOfSynch;

	/**
	 * When true, isOutOfSynch calls synch before answering.
	 */
	private boolean synchSynchronous = false;

	private boolean useTempFile = false;

	public VirtualKeyStoreBasedLocator(File file, IVirtualKeyStore keystore) {
		super();
		this.file = file;
		this.keystore = keystore;
	}

	/**
	 * Constructor using {@link IVirtualKeyStore} for path file resolution.
	 *
	 * @param path
	 */
	public VirtualKeyStoreBasedLocator(String path, IVirtualKeyStore keystore) {
		this(new File(path), keystore);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof VirtualKeyStoreBasedLocator)) {
			return false;
		}
		// Compares canonical forms of the unresolved paths; the keystore is not compared.
		return getCanonicalFile().equals(((VirtualKeyStoreBasedLocator) obj).getCanonicalFile());
	}

	@Override
	public boolean exists()
	{
		return getResolvedFile().exists();
	}

	public File getCanonicalFile()
	{
		// Cached after the first call. If canonicalisation throws, the plain path is cached
		// instead.
		if (canonicalFile == null) {
			try {
				canonicalFile = getFile().getCanonicalFile();
			}
			catch (IOException e) {
				canonicalFile = getFile();
			}
		}
		return canonicalFile;
	}

	@Override
	public ILocator getChild(String name)
	{
		File childFile = new File(getFile(), name);
		VirtualKeyStoreBasedLocator newLocator = new VirtualKeyStoreBasedLocator(childFile, getKeystore());
		newLocator.setSynchSynchronous(isSynchSynchronous());
		return newLocator;
	}

	protected String getEncoding()
	{
		return encoding;
	}

	public File getFile()
	{
		return file;
	}

	@Override
	public String getFullName()
	{
		if (getFile() == null) {
			return "unknown";
		}
		return getFile().getPath();
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		// Records the modification time before opening, so synch compares against the state seen
		// at first access.
		getLastModified();
		return new FileInputStream(getResolvedFile());
	}

	/**
	 * @return the keystore
	 */
	public IVirtualKeyStore getKeystore()
	{
		return keystore;
	}

	protected long getLastModified()
	{
		// Only the first observation is kept. A file missing at that moment leaves 0, and the next
		// call tries again.
		if (lastModified == 0) {
			File file = getResolvedFile();
			if (file.exists()) {
				lastModified = file.lastModified();
			}
		}
		return lastModified;
	}

	@Override
	public long getLength() throws IOException
	{
		return getResolvedFile().length();
	}

	@Override
	public String getLocalName()
	{
		// the file portion without extension
		if (getFile() == null) {
			return "unknown";
		}
		return FileTools.getBaseName(getFile());
	}

	@Override
	public OutputStream getOutputStream() throws IOException
	{
		getLastModified();
		// Missing parent directories of the resolved file are created, and a failure to create
		// them becomes an IOException.
		if (!getResolvedFile().getParentFile().exists()) {
			if (!getResolvedFile().getParentFile().mkdirs()) {
				throw new IOException("Could not create directory '" + getResolvedFile().getParentFile() + "'.");
			}
		}
		// In temp-file mode a TempFileOutputStream with this locator's extension is returned, and
		// getRandomAccess refuses to work.
		if (isUseTempFile()) {
			// disabled by default
			return new TempFileOutputStream(getResolvedFile(), "tmp_", "." + getType());
		}
		return new FileOutputStream(getResolvedFile());
	}

	@Override
	public ILocator getParent()
	{
		File parent = getFile().getParentFile();
		// A path without a parent, such as a bare "a.cer", falls back to the canonical working
		// directory. If this locator is that directory itself, null is returned.
		if (parent == null) {
			// try to use the "real" parent using the current dir
			File cwd = new File(".");
			try {
				cwd = cwd.getCanonicalFile();
			}
			catch (IOException e) {
				// ignore
			}
			if (!getCanonicalFile().equals(cwd)) {
				// use the cwd
				parent = cwd;
			}
		}
		if (parent == null) {
			return null;
		}
		VirtualKeyStoreBasedLocator newLocator = new VirtualKeyStoreBasedLocator(parent, getKeystore());
		newLocator.setSynchSynchronous(isSynchSynchronous());
		return newLocator;
	}

	@Override
	public IRandomAccess getRandomAccess() throws IOException
	{
		getLastModified();
		if (isUseTempFile()) {
			throw new UnsupportedOperationException("no random access to temp file");
		}
		return new RandomAccessFile(getResolvedFile());
	}

	public Reader getReader() throws IOException
	{
		getLastModified();
		// A null or empty encoding leaves InputStreamReader on the platform default charset.
		if ((getEncoding() == null) || getEncoding().equals("")) {
			return new InputStreamReader(getInputStream());
		}
		return new InputStreamReader(getInputStream(), getEncoding());
	}

	public Reader getReader(String encoding) throws IOException
	{
		getLastModified();
		// A null or empty argument falls back to the locator's own encoding rather than the
		// platform default.
		if ((encoding == null) || encoding.equals("")) {
			return getReader();
		}
		return new InputStreamReader(getInputStream(), encoding);
	}

	protected File getResolvedFile()
	{
		// Resolved anew on every call; nothing here caches the result.
		return VirtualKeyStoreTools.resolveFile(getKeystore(), getFile().getPath());
	}

	@Override
	public String getType()
	{
		if (getFile() == null) {
			return "<unknown>";
		}
		return FileTools.getExtension(getFile());
	}

	@Override
	public String getTypedName()
	{
		if (getFile() == null) {
			return "unknown";
		}
		return getFile().getName();
	}

	@Override
	public Writer getWriter() throws IOException
	{
		getLastModified();
		if ((getEncoding() == null) || getEncoding().equals("")) {
			return new OutputStreamWriter(getOutputStream());
		}
		return new OutputStreamWriter(getOutputStream(), getEncoding());
	}

	public Writer getWriter(String encoding) throws IOException
	{
		getLastModified();
		if ((encoding == null) || encoding.equals("")) {
			return getWriter();
		}
		return new OutputStreamWriter(getOutputStream(), encoding);
	}

	@Override
	public int hashCode()
	{
		try {
			// Uses the same canonical unresolved path as equals but recomputes it on every call;
			// if canonicalisation throws, the constant 17 is returned.
			return getFile().getCanonicalFile().hashCode();
		}
		catch (IOException ex) {
			return 17;
		}
	}

	@Override
	public boolean isDirectory()
	{
		return getResolvedFile().isDirectory();
	}

	public synchronized boolean isOutOfSynch()
	{
		if (isSynchSynchronous()) {
			synch();
		}
		return outOfSynch;
	}

	public boolean isSynchSynchronous()
	{
		return synchSynchronous;
	}

	public boolean isUseTempFile()
	{
		return useTempFile;
	}

	@Override
	public ILocator[] listLocators(final ILocatorNameFilter filter) throws IOException
	{
		// The filter is called with this locator and each entry name.
		if (!getResolvedFile().exists()) {
			throw new FileNotFoundException(getResolvedFile().getName() + " not found");
		}
		if (!getResolvedFile().isDirectory()) {
			throw new IOException(getResolvedFile().getName() + " not a directory");
		}
		File[] files;
		if (filter == null) {
			files = getResolvedFile().listFiles();
		}
		else {
			files = getResolvedFile().listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name)
				{
					return filter.accept(VirtualKeyStoreBasedLocator.this, name);
				}
			});
		}
		// File.listFiles returns null when the directory cannot be read.
		if (files == null) {
			throw new IOException("error listing resources");
		}
		ILocator[] locators = new ILocator[files.length];
		for (int i = 0; i < locators.length; i++) {
			// Children are built from the already resolved path, and their own getResolvedFile
			// passes it through resolveFile again. The encoding is copied here, unlike in getChild
			// and getParent.
			VirtualKeyStoreBasedLocator newLocator = new VirtualKeyStoreBasedLocator(files[i].getPath(), getKeystore());
			newLocator.setSynchSynchronous(isSynchSynchronous());
			newLocator.setEncoding(getEncoding());
			locators[i] = newLocator;
		}
		return locators;
	}

	protected void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	public void setSynchSynchronous(boolean synchSynchronous)
	{
		this.synchSynchronous = synchSynchronous;
	}

	public void setUseTempFile(boolean useTempFile)
	{
		this.useTempFile = useTempFile;
	}

	public synchronized void synch()
	{
		if (getResolvedFile() == null) {
			return;
		}
		// If nothing was recorded yet, getLastModified records the current time first, so the two
		// sides match. Otherwise, a recorded 1000 against a later 2000 flags the locator, and so
		// does a deleted file, which reports 0.
		if (getLastModified() != getResolvedFile().lastModified()) {
			LogTools.getLogger(getClass()).log(Level.TRACE, "'" + getFullName() + "' out of synch!");
			outOfSynch = true;
		}
	}

	@Override
	public String toString()
	{
		return getFile().toString();
	}

	public URL toURL()
	{
		try {
			// A slash is appended to the absolute resolved path whether or not it is a directory.
			return new URL("file", null, getResolvedFile().getAbsolutePath() + "/");
		}
		catch (MalformedURLException e) {
			return null;
		}
	}

}
