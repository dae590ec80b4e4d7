/*
 * Policy document kept only as its locator: the encoding is the lower-cased locator type, and the
 * encoded form is the full stream contents.
 */
package de.obvara.security.signature.policy;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;

public class UnprocessablePolicy implements IPolicy {

	private ILocator locator;

	public UnprocessablePolicy(ILocator locator) {
		super();
		this.locator = locator;
	}

	public ILocator getLocator() {
		return locator;
	}

	@Override
	public String getEncoding() {
		return getLocator().getType().toLowerCase();
	}

	@Override
	public byte[] getEncoded() throws IOException {
		// The stream is opened and read again on each call.
		return StreamTools.toByteArray(getLocator().getInputStream());
	}
}
