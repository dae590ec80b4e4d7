/*
 * Holds the timestamps found for a signature; the array is stored and returned by reference, so
 * null, empty or shared arrays pass through unchanged.
 */
package de.obvara.security.signature.attribute.impl;

import de.obvara.security.signature.attribute.ISignatureTimestampAttribute;
import de.obvara.security.timestamp.ITimestamp;

/**
 * The plain {@link ISignatureTimestampAttribute}.
 */
public class SignatureTimestampAttribute implements ISignatureTimestampAttribute {

	private final ITimestamp[] timestamps;

	public SignatureTimestampAttribute(ITimestamp[] timestamps) {
		super();
		this.timestamps = timestamps;
	}

	@Override
	public ITimestamp[] getTimestamps() {
		return timestamps;
	}

}
