package de.obvara.security.timestamp;

import de.obvara.security.signature.ISignatureContainer;

import java.io.IOException;

/**
 * A timestamp token.
 * <p>
 * An {@link ITimestamp} wraps a signature container containing a timestamp
 * structure. An {@link ITimestampInfo} helper class is defined to give access
 * to its content.
 */
public interface ITimestamp {

	public byte[] getEncoded() throws IOException;

	public ISignatureContainer getSignatureContainer();

	public ITimestampInfo getTimestampInfo() throws IOException;

}
