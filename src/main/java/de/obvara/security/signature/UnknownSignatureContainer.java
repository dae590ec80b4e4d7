/*
 * Represents signature data as a container with exactly one UnknownSignatureEntry, holding either
 * raw bytes or the exception that took their place. Each constructor builds the entry with a
 * back-reference to this container. The locator wraps the bytes under the type name unknown, and
 * isDetached reports the external flag.
 */
package de.obvara.security.signature;

import de.obvara.security.app.validation.BasicSignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;

import java.util.ArrayList;
import java.util.List;

/**
 * A container for unknown signatures.
 */
public class UnknownSignatureContainer extends AbstractSignatureContainer {

	private boolean external;
	private UnknownSignatureEntry entry;
	private Exception exception;

	public UnknownSignatureContainer(byte[] bytes, boolean external) {
		super(bytes);
		this.external = external;
		entry = new UnknownSignatureEntry(this);
	}

	public UnknownSignatureContainer(Exception initException, boolean external) {
		super(null);
		exception = initException;
		this.external = external;
		entry = new UnknownSignatureEntry(this);
	}

	@Override
	protected ISignatureContainerValidator createSignatureContainerValidator() {
		return new BasicSignatureContainerValidator();
	}

	public byte[] getBytes() {
		return (byte[]) getImpl();
	}

	@Override
	public List<? extends ISignatureContainerEntry> getEntries() {
		// A new one-element list is built on each call, so a caller changing it does not touch the
		// container.
		List list = new ArrayList();
		list.add(entry);
		return list;
	}

	public Exception getException() {
		return exception;
	}

	@Override
	public ILocator getLocator() {
		ByteArrayLocator locator = new ByteArrayLocator(getBytes(),
				getTypedName(), "");
		return locator;
	}

	public String getTypedName() {
		return "unknown";
	}

	@Override
	public boolean isDetached() {
		return external;
	}

	/**
	 * Returns false for every digest without checking anything.
	 */
	public boolean validate(IDigest digest) {
		return false;
	}

}
