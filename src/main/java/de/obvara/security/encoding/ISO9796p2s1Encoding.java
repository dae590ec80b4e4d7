package de.obvara.security.encoding;

import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

/**
 * ISO/IEC 9796-2 digital signature scheme 1 with message recovery and the implicit trailer:
 * <code>6A || M1 || H || BC</code>, where M1 is the recoverable part of the message and H the
 * hash. {@link #encode(byte[])} takes the hash; {@link #decode(byte[])} returns the hash and
 * keeps M1 as the recoverable message.
 */
public class ISO9796p2s1Encoding extends AbstractEncoding {

	public static final String NAME = "ISO9796-2S1"; //$NON-NLS-1$

	private static final byte HEADER = 0x6A;

	private static final byte TRAILER = (byte) 0xBC;

	/**
	 * The hash length is looked up from this OID on each encode and decode.
	 */
	private String digestAlgorithmOid = "1.3.14.3.2.26"; //$NON-NLS-1$

	private byte[] recoverableMessage;

	public ISO9796p2s1Encoding() {
		super();
		// Messages here are bare hashes, not DigestInfo structures.
		setDerEncoded(false);
	}

	@Override
	protected byte[] basicDecode(byte[] encoded) throws IOException {
		int hashLength = getHashLength();
		// The block needs at least the header, the hash and the trailer; M1 may be empty.
		if (encoded.length < hashLength + 2 || encoded[0] != HEADER || encoded[encoded.length - 1] != TRAILER) {
			throw new IOException("invalid ISO 9796-2 scheme 1 encoding"); //$NON-NLS-1$
		}
		// The hash sits just before the trailer, e.g. a 128-byte block with a 20-byte hash starts
		// it at 107, leaving 106 bytes of M1.
		int hashStart = encoded.length - 1 - hashLength;
		// Decoding overwrites any recoverable message that was set for encoding.
		recoverableMessage = Arrays.copyOfRange(encoded, 1, hashStart);
		return Arrays.copyOfRange(encoded, hashStart, encoded.length - 1);
	}

	@Override
	protected byte[] basicEncode(byte[] hash) throws IOException {
		int length = getIntendedLengthBytes();
		if (length < 0) {
			throw new IOException("intended length not set"); //$NON-NLS-1$
		}
		byte[] m1 = recoverableMessage == null ? new byte[0] : recoverableMessage;
		// The block must be filled exactly, so M1 has a fixed length, e.g. 128 bytes and a 20-byte
		// hash need 106 bytes of M1.
		if (1 + m1.length + hash.length + 1 != length) {
			throw new IOException("recoverable message must be " + (length - hash.length - 2) + " bytes"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		byte[] result = new byte[length];
		result[0] = HEADER;
		System.arraycopy(m1, 0, result, 1, m1.length);
		System.arraycopy(hash, 0, result, 1 + m1.length, hash.length);
		result[length - 1] = TRAILER;
		return result;
	}

	@Override
	protected boolean basicMatch(byte[] message, byte[] encoded) throws IOException {
		return Arrays.equals(message, basicDecode(encoded));
	}

	public String getDigestAlgorithmOid() {
		return digestAlgorithmOid;
	}

	/**
	 * The length of the hash of the digest algorithm in bytes.
	 */
	protected int getHashLength() throws IOException {
		try {
			String name = new DefaultAlgorithmNameFinder().getAlgorithmName(new ASN1ObjectIdentifier(digestAlgorithmOid));
			// Any failure in the name lookup or in creating the digest becomes an IOException.
			return java.security.MessageDigest.getInstance(name).getDigestLength();
		} catch (Exception e) {
			throw new IOException("unknown digest algorithm " + digestAlgorithmOid, e); //$NON-NLS-1$
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * The recoverable part M1, set before encoding or found by decoding.
	 */
	public byte[] getRecoverableMessage() {
		return recoverableMessage;
	}

	public void setDigestAlgorithmOid(String digestAlgorithmOid) {
		this.digestAlgorithmOid = digestAlgorithmOid;
	}

	public void setRecoverableMessage(byte[] recoverableMessage) {
		this.recoverableMessage = recoverableMessage;
	}
}
