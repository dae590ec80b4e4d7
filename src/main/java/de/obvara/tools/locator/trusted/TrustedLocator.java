/*
 * Keeps the wrapped locator's whole content in memory from the first read on, so streams, readers,
 * length and random access all come from that one byte array. Other locator work goes to the
 * wrapped locator through getDelegate. getSnapshot fills the array lazily under the object's lock.
 * getOutputStream clears the array before handing out the wrapped locator's stream, so the next
 * read loads the content again. Parents and children are wrapped anew, and ensureEqual compares
 * SHA-256 digests of two contents.
 */
package de.obvara.tools.locator.trusted;

import de.obvara.tools.locator.ForwardingLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Wraps a locator and keeps a snapshot of its content taken on first read; later reads see the
 * snapshot even when the underlying file changes. Writing goes to the wrapped locator and drops
 * the snapshot.
 */
public class TrustedLocator extends ForwardingLocator implements ITrustedLocator {

	/**
	 * Turns a missing SHA-256 algorithm into an IOException, so callers only deal with I/O
	 * failures.
	 */
	protected static byte[] digest(byte[] bytes) throws IOException {
		try {
			return MessageDigest.getInstance("SHA-256").digest(bytes); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private byte[] snapshot;

	private final ILocator wrapped;

	public TrustedLocator(ILocator wrapped) {
		super();
		this.wrapped = wrapped;
	}

	@Override
	public void ensureEqual(ILocator other) throws IOException {
		byte[] mine = getSnapshot();
		// When other is also a TrustedLocator, its snapshot is compared, and reading it fixes its
		// content as well. Any other locator is read afresh on each call.
		byte[] theirs = other instanceof TrustedLocator ? ((TrustedLocator) other).getSnapshot()
				: LocatorTools.getBytes(other);
		// The texts are equal exactly when their digests are equal, so a mismatch of even one byte
		// raises the IOException naming both locators.
		if (!Arrays.equals(digest(mine), digest(theirs))) {
			throw new IOException("content of '" + other.getFullName() + "' differs from '" + getFullName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	@Override
	public ILocator getChild(String name) {
		ILocator child = wrapped.getChild(name);
		return child == null ? null : new TrustedLocator(child);
	}

	@Override
	protected ILocator getDelegate() {
		return wrapped;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new ByteArrayInputStream(getSnapshot());
	}

	@Override
	public long getLength() throws IOException {
		return getSnapshot().length;
	}

	@Override
	public java.io.OutputStream getOutputStream() throws IOException {
		// Clearing the snapshot first means the next read reloads from the wrapped locator instead
		// of returning the content from before the write.
		synchronized (this) {
			snapshot = null;
		}
		return wrapped.getOutputStream();
	}

	@Override
	public ILocator getParent() {
		ILocator parent = wrapped.getParent();
		return parent == null ? null : new TrustedLocator(parent);
	}

	@Override
	public Reader getReader() throws IOException {
		return new InputStreamReader(getInputStream());
	}

	@Override
	public Reader getReader(String encoding) throws IOException {
		// A null or empty encoding falls back to the no-argument reader and so to the platform
		// default charset.
		if (encoding == null || encoding.length() == 0) {
			return getReader();
		}
		return new InputStreamReader(getInputStream(), encoding);
	}

	/**
	 * Loaded once and kept until getOutputStream clears it, so repeated reads never touch the
	 * wrapped locator again.
	 */
	protected synchronized byte[] getSnapshot() throws IOException {
		if (snapshot == null) {
			snapshot = LocatorTools.getBytes(wrapped);
		}
		return snapshot;
	}

	public ILocator getWrapped() {
		return wrapped;
	}

	@Override
	public de.obvara.tools.randomaccess.IRandomAccess getRandomAccess() throws IOException {
		return new de.obvara.pdf.st.ByteArrayRandomAccess(getSnapshot());
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hash depend on the wrapped locator alone, so two wrappers of the same
		// locator are equal even when their snapshots differ.
		return obj instanceof TrustedLocator && ((TrustedLocator) obj).wrapped.equals(wrapped);
	}

	@Override
	public int hashCode() {
		return wrapped.hashCode();
	}
}
