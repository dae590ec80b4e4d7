package de.obvara.security.encoding;

import java.io.IOException;

/**
 * Base of the encodings: holds the intended length of the encoded block (the key size) and
 * whether messages are DER encoded DigestInfo structures (rather than bare hash values).
 */
public abstract class AbstractEncoding implements IEncoding {

	/**
	 * Messages are DigestInfo structures by default; encodings of bare hashes switch this off in
	 * their constructors.
	 */
	private boolean derEncoded = true;

	/**
	 * The length of the encoded block in bits, -1 if not set.
	 */
	private int intendedLengthBits = -1;

	protected AbstractEncoding() {
		super();
	}

	protected abstract byte[] basicDecode(byte[] encoded) throws IOException;

	protected abstract byte[] basicEncode(byte[] message) throws IOException;

	/**
	 * Default match: the decoded block must equal the message byte for byte. Subclasses may widen
	 * this.
	 */
	protected boolean basicMatch(byte[] message, byte[] encoded) throws IOException {
		return java.util.Arrays.equals(message, basicDecode(encoded));
	}

	@Override
	public byte[] decode(byte[] encoded) throws IOException {
		if (encoded == null) {
			throw new IOException("nothing to decode"); //$NON-NLS-1$
		}
		return basicDecode(encoded);
	}

	@Override
	public byte[] encode(byte[] message) throws IOException {
		if (message == null) {
			throw new IOException("nothing to encode"); //$NON-NLS-1$
		}
		return basicEncode(message);
	}

	public int getIntendedLengthBits() {
		return intendedLengthBits;
	}

	/**
	 * The length of the encoded block in bytes, -1 if not set.
	 */
	public int getIntendedLengthBytes() {
		if (intendedLengthBits < 0) {
			return -1;
		}
		// Rounds up to whole bytes, e.g. 2047 bits and 2048 bits both give 256 bytes.
		return (intendedLengthBits + 7) / 8;
	}

	public boolean isDerEncoded() {
		return derEncoded;
	}

	@Override
	public boolean match(byte[] message, byte[] encoded) throws IOException {
		// A null on either side is no match rather than an error.
		if (message == null || encoded == null) {
			return false;
		}
		return basicMatch(message, encoded);
	}

	public void setDerEncoded(boolean derEncoded) {
		this.derEncoded = derEncoded;
	}

	public void setIntendedLengthBits(int intendedLengthBits) {
		this.intendedLengthBits = intendedLengthBits;
	}

	public void setIntendedLengthBytes(int intendedLengthBytes) {
		// Kept in bits, so 256 bytes are stored as 2048 bits and read back as 256.
		this.intendedLengthBits = intendedLengthBytes * 8;
	}

	@Override
	public String toString() {
		return getName();
	}
}
