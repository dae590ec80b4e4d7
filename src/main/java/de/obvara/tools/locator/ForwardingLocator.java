/*
 * Implements every locator operation by calling the same operation on the locator from
 * getDelegate, which is asked again on each call. A subclass may therefore return a different
 * delegate over time. Subclasses override single methods to change part of the behaviour, and the
 * rest still goes to the delegate. An override changes only that call; the delegate's own methods
 * keep using the delegate's names and state.
 */
package de.obvara.tools.locator;

import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;

/**
 * Base of locators that hand every call on to another locator.
 */
public abstract class ForwardingLocator implements ILocator {

	/**
	 * Called once per forwarded operation. Every method uses the result directly, so it must not
	 * return null.
	 */
	protected abstract ILocator getDelegate();

	@Override
	public void delete() throws IOException {
		getDelegate().delete();
	}

	@Override
	public boolean exists() {
		return getDelegate().exists();
	}

	@Override
	public ILocator getChild(String name) {
		// Children and parents come straight from the delegate and are not wrapped again, so
		// overrides here do not carry over to them.
		return getDelegate().getChild(name);
	}

	@Override
	public String getFullName() {
		return getDelegate().getFullName();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return getDelegate().getInputStream();
	}

	@Override
	public long getLength() throws IOException {
		return getDelegate().getLength();
	}

	@Override
	public String getLocalName() {
		return getDelegate().getLocalName();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return getDelegate().getOutputStream();
	}

	@Override
	public ILocator getParent() {
		return getDelegate().getParent();
	}

	@Override
	public IRandomAccess getRandomAccess() throws IOException {
		return getDelegate().getRandomAccess();
	}

	@Override
	public Reader getReader() throws IOException {
		return getDelegate().getReader();
	}

	@Override
	public Reader getReader(String encoding) throws IOException {
		return getDelegate().getReader(encoding);
	}

	@Override
	public String getType() {
		return getDelegate().getType();
	}

	@Override
	public String getTypedName() {
		return getDelegate().getTypedName();
	}

	@Override
	public Writer getWriter() throws IOException {
		return getDelegate().getWriter();
	}

	@Override
	public Writer getWriter(String encoding) throws IOException {
		return getDelegate().getWriter(encoding);
	}

	@Override
	public boolean isDirectory() {
		return getDelegate().isDirectory();
	}

	@Override
	public boolean isOutOfSynch() {
		return getDelegate().isOutOfSynch();
	}

	@Override
	public boolean isReadOnly() {
		return getDelegate().isReadOnly();
	}

	@Override
	public ILocator[] listLocators(ILocatorNameFilter filter) throws IOException {
		return getDelegate().listLocators(filter);
	}

	@Override
	public void rename(String newName) throws IOException {
		getDelegate().rename(newName);
	}

	@Override
	public void setReadOnly() {
		// This marks the delegate itself read-only, which affects every other holder of that
		// locator.
		getDelegate().setReadOnly();
	}

	@Override
	public void synch() {
		getDelegate().synch();
	}

	@Override
	public String toString() {
		// Goes through this class's getFullName rather than the delegate's toString, so an
		// overridden getFullName also shows here.
		return getFullName();
	}

	@Override
	public URL toURL() {
		return getDelegate().toURL();
	}
}
