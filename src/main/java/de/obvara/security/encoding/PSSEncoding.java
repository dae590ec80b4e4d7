/*
 * Encodes a message hash in the EMSA-PSS form and checks such blocks against a hash. basicEncode
 * hashes eight zero bytes, the hash and a salt, masks the padded salt block with
 * maskGeneratorFunction and appends the result and a trailer byte. basicMatch undoes those steps
 * and recomputes the hash. One digester serves every step and is reset at each start, so each
 * digest must finish before the next begins. setDigester must be called first, as it also fixes
 * the digest length.
 */
package de.obvara.security.encoding;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Arrays;

public class PSSEncoding extends AbstractEncoding {

	public static final String NAME = "EMSA-PSS";

	/**
	 * Takes the spec's digest algorithm for the digester; any other spec type, null included,
	 * fails with InvalidAlgorithmParameterException.
	 */
	public static IEncoding createFrom(AlgorithmParameterSpec spec)
			throws GeneralSecurityException {
		if (spec instanceof PSSParameterSpec) {
			PSSParameterSpec p = (PSSParameterSpec) spec;
			PSSEncoding encoding = new PSSEncoding();
			encoding.setDigester(DigestTools.createDigester(p
					.getDigestAlgorithm()));
			// The salt length is taken from the spec's own salt length.
			encoding.setSaltLength(p.getSaltLength());
			return encoding;
		}
		throw new InvalidAlgorithmParameterException("AlgorithmParameterSpec "
				+ spec + " not supported");
	}

	/**
	 * The looked-up algorithm serves both as digest and as MGF1 digest, with the algorithm's size
	 * as salt length and trailer field 1.
	 */
	public static PSSParameterSpec createPSSParameterSpec(String shortName) {
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(shortName);
		return new PSSParameterSpec(algorithm.getCanonicalName(), "MGF1", //$NON-NLS-1$
				new MGF1ParameterSpec(algorithm.getCanonicalName()), algorithm
						.getSize(), 1);
	}

	private static byte[] ZEROES = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };

	private SecureRandom random = CryptoTools.createSecureRandom();

	private int saltLength = -1;

	private int trailerField = 1;

	private byte[] salt;

	private IDigester digester;

	private int digestLength;

	public PSSEncoding() {
		super();
	}

	@Override
	protected byte[] basicDecode(byte[] encoded) throws IOException {
		return encoded;
	}

	@Override
	protected byte[] basicEncode(byte[] hash) throws IOException {
		if (isDerEncoded()) {
			hash = DigestTools.decode(hash).getBytes();
		}

		if (getDigestLength() != hash.length) {
			throw new IllegalArgumentException("wrong hash"); //$NON-NLS-1$
		}
		// The block must fit hash, salt, separator and trailer plus one bit: with a 32-byte digest
		// and salt that is 8*32+8*32+9 = 521 bits, so 1024 passes and 512 fails.
		if (getIntendedLengthBits() < (8 * getDigestLength() + 8
				* getSaltLength() + 9)) {
			throw new IllegalArgumentException("encoding error"); //$NON-NLS-1$
		}

		byte[] salt = getSalt();
		// The hash is finished before the mask call, since maskGeneratorFunction resets and reuses
		// this digester.
		getDigester().reset();
		getDigester().digestUpdate(new ByteArrayInputStream(ZEROES));
		getDigester().digestUpdate(new ByteArrayInputStream(hash));
		getDigester().digestUpdate(new ByteArrayInputStream(salt, 0,
				getSaltLength()));
		byte[] mHash = getDigester().digestFinal().getBytes();
		// For a 128-byte block and 32-byte digest and salt, db has 95 bytes: zeros, 0x01 at index
		// 62 and the salt in 63..94.
		byte[] db = new byte[getIntendedLengthBytes() - getDigestLength() - 1];
		db[db.length - getSaltLength() - 1] = 0x01;
		System.arraycopy(salt, 0, db, db.length - getSaltLength(),
				getSaltLength());
		byte[] dbMask = maskGeneratorFunction(mHash, db.length);
		for (int i = 0; i != dbMask.length; i++) {
			db[i] ^= dbMask[i];
		}
		// Clears the top 8*lengthBytes - lengthBits bits; for 1023 bits in 128 bytes the mask is
		// 0x7F.
		db[0] &= (byte) (0xFF >>> ((8 * getIntendedLengthBytes() - getIntendedLengthBits())));

		byte[] em = new byte[getIntendedLengthBytes()];
		System.arraycopy(db, 0, em, 0, db.length);
		System.arraycopy(mHash, 0, em, db.length, getDigestLength());
		em[em.length - 1] = getTrailerByte();
		return em;
	}

	@Override
	protected boolean basicMatch(byte[] message, byte[] encoded)
			throws IOException {
		if (isDerEncoded()) {
			message = DigestTools.decode(message).getBytes();
		}
		if ((((int) encoded[encoded.length - 1] & 0xff) != 0xbc)) {
			throw new IOException("invalid encoding, 0xbc trailer expected"); //$NON-NLS-1$
		}

		int emLength = encoded.length;
		byte firstByte = encoded[0];

		// Counts leading zero bits of the first byte, at most 7, and clears that many top bits of
		// db after unmasking; a first byte of 0x3F gives 2.
		int zeroBits;
		for (zeroBits = 0; ((firstByte & (byte) (0x80 >>> zeroBits)) == 0)
				&& zeroBits < 7; zeroBits++) {
		}

		byte[] db = new byte[emLength - getDigestLength() - 1];
		byte[] h = new byte[getDigestLength()];
		System.arraycopy(encoded, 0, db, 0, db.length);
		System.arraycopy(encoded, db.length, h, 0, h.length);
		byte[] dbMask = maskGeneratorFunction(h, db.length);
		for (int i = 0; i < db.length; i++) {
			db[i] ^= dbMask[i];
		}
		db[0] = (byte) (db[0] & (0xff >>> zeroBits));

		// The separator is expected at emLength - digestLength - saltLength - 2, so the salt
		// length must equal the one used to encode.
		for (int i = 0; i < emLength - getDigestLength() - getSaltLength() - 2; i++) {
			if (db[i] != 0) {
				throw new IOException("invalid encoding, 0x00 expected"); //$NON-NLS-1$
			}
		}
		if (db[emLength - getDigestLength() - getSaltLength() - 2] != 0x01) {
			throw new IOException("invalid encoding, 0x01 expected"); //$NON-NLS-1$
		}
		// The salt is the last saltLength bytes of db, hashed after the zero bytes and message.
		byte[] recoveredSalt = new byte[getSaltLength()];
		System.arraycopy(db, db.length - getSaltLength(), recoveredSalt, 0,
				getSaltLength());
		getDigester().reset();
		getDigester().digestUpdate(new ByteArrayInputStream(ZEROES));
		getDigester().digestUpdate(new ByteArrayInputStream(message));
		getDigester().digestUpdate(new ByteArrayInputStream(recoveredSalt));
		return Arrays.equals(h, getDigester().digestFinal().getBytes());
	}

	/**
	 * @return the digester
	 */
	public IDigester getDigester() {
		return digester;
	}

	/**
	 * @return the digestLength
	 */
	protected int getDigestLength() {
		return digestLength;
	}

	public String getName() {
		return NAME;
	}

	/**
	 * @return the random
	 */
	protected SecureRandom getRandom() {
		return random;
	}

	/**
	 * @return the salt
	 */
	protected byte[] getSalt() {
		// Without a set salt, each call makes a fresh random one and does not keep it, so two
		// encodings of one hash differ; length 0 gives an empty salt.
		if (salt == null) {
			SecureRandom sr = getRandom();
			if (sr == null) {
				sr = CryptoTools.createSecureRandom();
			}

			byte[] salt = new byte[getSaltLength()];
			if (getSaltLength() != 0) {
				sr.nextBytes(salt);
			}

			return salt;
		}
		return salt;
	}

	/**
	 * @return the saltLength
	 */
	public int getSaltLength() {
		if (saltLength == -1) {
			return getDigestLength();
		}
		return saltLength;
	}

	protected byte getTrailerByte() {
		return (byte) 0xbc;
	}

	/**
	 * @return the trailerField
	 */
	protected int getTrailerField() {
		return trailerField;
	}

	/**
	 * Hashes the seed followed by a 4-byte big-endian counter from 0 per block, truncating the
	 * last; length 95 with a 32-byte digest takes blocks of 32, 32 and 31 bytes.
	 */
	protected byte[] maskGeneratorFunction(byte[] Z, int length)
			throws IOException {
		byte[] mask = new byte[length];
		byte[] C = new byte[4];
		int counter = 0;
		getDigester().reset();
		int i = (length + getDigestLength() - 1) / getDigestLength();
		int offset = 0;
		while (counter < i) {
			getDigester().digestUpdate(new ByteArrayInputStream(Z));
			byte[] counterBytes = ByteArrayTools.toBytesBigEndian(counter, 4);
			getDigester().digestUpdate(new ByteArrayInputStream(counterBytes));
			IDigest hash = getDigester().digestFinal();
			int hashBlock = getDigestLength();
			if (hashBlock > (length - offset)) {
				hashBlock = length - offset;
			}

			System.arraycopy(hash.getBytes(), 0, mask, offset, hashBlock);
			offset += hashBlock;

			counter++;
		}
		return mask;
	}

	/**
	 * @param digester
	 *            the digester to set
	 */
	public void setDigester(IDigester digester) {
		this.digester = digester;
		this.digestLength = digester.getDigestLength();
	}

	/**
	 * @param random
	 *            the random to set
	 */
	protected void setRandom(SecureRandom random) {
		this.random = random;
	}

	/**
	 * @param salt
	 *            the salt to set
	 */
	protected void setSalt(byte[] salt) {
		this.salt = salt;
	}

	/**
	 * @param saltLength
	 *            the saltLength to set
	 */
	public void setSaltLength(int saltLength) {
		this.saltLength = saltLength;
	}

	protected void setTrailerField(int trailerField) {
		this.trailerField = trailerField;
	}

}
