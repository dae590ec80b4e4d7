package de.obvara.security.encoding;

import java.io.IOException;

/**
 * An encoding (padding) scheme for RSA signature or encryption blocks, such as PKCS #1 or
 * ISO 9796-2.
 */
public interface IEncoding {

	/**
	 * The message contained in an encoded block.
	 */
	public byte[] decode(byte[] encoded) throws IOException;

	/**
	 * The encoded block for a message.
	 */
	public byte[] encode(byte[] message) throws IOException;

	/**
	 * A short name of the scheme, which AbstractEncoding also uses as toString.
	 */
	public String getName();

	/**
	 * true if <code>encoded</code> is a valid encoding of <code>message</code>.
	 */
	public boolean match(byte[] message, byte[] encoded) throws IOException;
}
