package de.obvara.tools.digest;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

/**
 * Creates digesters and digest values over the JCA (BouncyCastle for algorithms the JDK lacks)
 * and encodes digests as DER DigestInfo through an exchangeable {@link IDigestCodec}.
 */
public class DigestTools {

	/**
	 * Encodes a digest to bytes and back.
	 */
	public interface IDigestCodec {

		IDigest decode(byte[] encoded) throws IOException;

		byte[] encode(IDigest digest) throws IOException;
	}

	/** DigestInfo codec on BouncyCastle's algorithm tables. */
	protected static class DefaultDigestCodec implements IDigestCodec {

		@Override
		public IDigest decode(byte[] encoded) throws IOException {
			try {
				// Malformed input makes BouncyCastle throw runtime exceptions, which are reported
				// as IOException below.
				DigestInfo info = DigestInfo.getInstance(ASN1Primitive.fromByteArray(encoded));
				ASN1ObjectIdentifier oid = info.getAlgorithmId().getAlgorithm();
				String name = new DefaultAlgorithmNameFinder().getAlgorithmName(oid);
				// For an OID without a known name, the dotted OID itself becomes the algorithm
				// name.
				if (name == null || name.equals(oid.getId())) {
					name = oid.getId();
				}
				return createDigest(name, info.getDigest());
			} catch (RuntimeException e) {
				throw new IOException("not a valid DigestInfo", e);
			}
		}

		@Override
		public byte[] encode(IDigest digest) throws IOException {
			AlgorithmIdentifier algId;
			try {
				// An unknown name may throw or return null; both end in the IOException below.
				algId = new DefaultDigestAlgorithmIdentifierFinder().find(toJcaName(digest.getAlgorithmName()));
			} catch (RuntimeException e) {
				algId = null;
			}
			if (algId == null) {
				throw new IOException("unknown digest algorithm " + digest.getAlgorithmName());
			}
			// Absent parameters are written as an explicit DER NULL. The two forms encode to
			// different bytes, so this decides what an encoded value looks like.
			if (algId.getParameters() == null) {
				algId = new AlgorithmIdentifier(algId.getAlgorithm(), DERNull.INSTANCE);
			}
			return new DigestInfo(algId, digest.getBytes()).getEncoded(ASN1Encoding.DER);
		}
	}

	/** A digest value. */
	protected static class Digest implements IDigest {

		private final String algorithmName;

		private final byte[] bytes;

		protected Digest(String algorithmName, byte[] bytes) {
			this.algorithmName = algorithmName;
			this.bytes = bytes.clone();
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof IDigest)) {
				return false;
			}
			IDigest other = (IDigest) obj;
			// A null algorithm name on either side matches any name, and only the bytes must
			// agree. For that reason hashCode covers only the bytes.
			return Arrays.equals(bytes, other.getBytes()) && (algorithmName == null || other.getAlgorithmName() == null
					|| canonicalName(algorithmName).equals(canonicalName(other.getAlgorithmName())));
		}

		@Override
		public String getAlgorithmName() {
			return algorithmName;
		}

		@Override
		public byte[] getBytes() {
			return bytes.clone();
		}

		@Override
		public byte[] getEncoded() throws IOException {
			return codec.encode(this);
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(bytes);
		}

		@Override
		public String toString() {
			// Gives, for example, "SHA256:0A1B...", a form that createDigest(String) reads back.
			StringBuilder sb = new StringBuilder(algorithmName == null ? "?" : algorithmName).append(':');
			for (byte b : bytes) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		}
	}

	/** A digester on a JCA {@link MessageDigest}. */
	protected static class Digester implements IDigester {

		private final String algorithmName;

		/**
		 * MessageDigest holds state, so a digester serves one computation at a time.
		 */
		private final MessageDigest md;

		protected Digester(String algorithmName, MessageDigest md) {
			this.algorithmName = algorithmName;
			this.md = md;
		}

		@Override
		public IDigest digest(byte[] data) {
			// Resets first so data passed in by earlier updates is not mixed in.
			md.reset();
			return new Digest(algorithmName, md.digest(data));
		}

		@Override
		public IDigest digestFinal() {
			// MessageDigest.digest() also resets, ready for the next computation.
			return new Digest(algorithmName, md.digest());
		}

		@Override
		public void digestUpdate(InputStream in) throws IOException {
			byte[] buffer = new byte[8192];
			int n;
			// Reads to the end of the stream (-1) and leaves the stream open.
			while ((n = in.read(buffer)) >= 0) {
				md.update(buffer, 0, n);
			}
		}

		@Override
		public String getAlgorithmName() {
			return algorithmName;
		}

		@Override
		public int getDigestLength() {
			return md.getDigestLength();
		}

		@Override
		public void reset() {
			md.reset();
		}
	}

	/**
	 * Volatile, so a codec set by setDigestCodec is seen by all threads.
	 */
	private static volatile IDigestCodec codec = new DefaultDigestCodec();

	private DigestTools() {
	}

	/** The canonical form of an algorithm name: upper case without '-', e.g. "SHA256". */
	public static String canonicalName(String name) {
		// "sha-256" and "SHA256" both give "SHA256", so names compare equal across spellings.
		return name == null ? null : name.replace("-", "").toUpperCase(Locale.ROOT);
	}

	/** A digest value whose SHA-2/SHA-1 algorithm is told by its length (none if the length fits none). */
	public static IDigest createDigest(byte[] bytes) throws IOException {
		return digestOfLength(bytes);
	}

	private static IDigest digestOfLength(byte[] bytes) {
		String name = null;
		if (bytes != null) {
			// Maps length in bytes to algorithm: 20 is SHA-1, 28 SHA-224, 32 SHA-256, 48 SHA-384
			// and 64 SHA-512. Other lengths keep a null name.
			switch (bytes.length) {
			case 20:
				name = "SHA1";
				break;
			case 28:
				name = "SHA224";
				break;
			case 32:
				name = "SHA256";
				break;
			case 48:
				name = "SHA384";
				break;
			case 64:
				name = "SHA512";
				break;
			default:
				break;
			}
		}
		return new Digest(name, bytes);
	}

	/**
	 * The digest written as "ALGORITHM:value" (or "ALGORITHM=value", or the value alone), the
	 * value in hex or Base64; null if <code>text</code> can not be read so.
	 */
	public static IDigest createDigest(String text) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		String s = text.trim();
		String algorithm = null;
		int sep = s.indexOf(':');
		if (sep < 0) {
			sep = s.indexOf('=');
			// A '=' at the end, or a "==" ending the text, is Base64 padding, not a separator. So
			// "q83v==" has no algorithm name, but "SHA256=..." has one.
			if (sep == s.length() - 1 || sep == s.length() - 2 && s.endsWith("==")) {
				sep = -1;
			}
		}
		if (sep > 0) {
			algorithm = s.substring(0, sep).trim();
			s = s.substring(sep + 1).trim();
		}
		byte[] bytes = null;
		// Hex wins over Base64: an even-length all-hex value such as "abcd" gives 2 bytes rather
		// than its Base64 reading.
		if (s.matches("([0-9a-fA-F]{2})+")) {
			bytes = new byte[s.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
			}
		} else {
			try {
				bytes = java.util.Base64.getDecoder().decode(s);
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		// An empty value counts as unreadable.
		if (bytes.length == 0) {
			return null;
		}
		// Without a name, the length picks the algorithm.
		return algorithm == null ? digestOfLength(bytes) : createDigest(algorithm, bytes);
	}

	/** The digest value <code>bytes</code> of algorithm <code>algorithmName</code>. */
	public static IDigest createDigest(String algorithmName, byte[] bytes) {
		return new Digest(algorithmName == null ? null : canonicalName(algorithmName), bytes);
	}

	/**
	 * A digester of <code>algorithmName</code> ("SHA1", "SHA-256", "RIPEMD160", ...), from the JDK
	 * or else BouncyCastle.
	 */
	public static IDigester createDigester(String algorithmName) throws NoSuchAlgorithmException {
		if (algorithmName == null || algorithmName.trim().isEmpty()) {
			throw new NoSuchAlgorithmException("no digest algorithm given");
		}
		String jca = toJcaName(algorithmName);
		MessageDigest md;
		try {
			// JDK providers are tried first, and BouncyCastle only for names they lack. A name
			// neither provider knows throws NoSuchAlgorithmException.
			md = MessageDigest.getInstance(jca);
		} catch (NoSuchAlgorithmException e) {
			md = MessageDigest.getInstance(jca, new BouncyCastleProvider());
		}
		// The digester reports the canonical name, not the one passed in.
		return new Digester(canonicalName(algorithmName), md);
	}

	/** A SHA-1 digester (always available). */
	public static IDigester createDigesterSHA1() {
		try {
			return createDigester("SHA1");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Decodes a DER DigestInfo with the current codec. */
	public static IDigest decode(byte[] encoded) throws IOException {
		return codec.decode(encoded);
	}

	/** The digest of the remaining bytes of <code>in</code> (which is not closed). */
	public static IDigest digest(IDigester digester, InputStream in) throws IOException {
		// Resets first so the result covers only the stream.
		digester.reset();
		digester.digestUpdate(in);
		return digester.digestFinal();
	}

	/** Encodes a digest as DER DigestInfo with the current codec. */
	public static byte[] encode(IDigest digest) throws IOException {
		return codec.encode(digest);
	}

	public static IDigestCodec getDigestCodec() {
		return codec;
	}

	/** Replaces the codec used for DigestInfo encoding. */
	public static void setDigestCodec(IDigestCodec digestCodec) {
		// Null restores the default codec, so codec is never null.
		codec = digestCodec == null ? new DefaultDigestCodec() : digestCodec;
	}

	/** The JCA name of an algorithm name ("SHA256" gives "SHA-256"). */
	static String toJcaName(String name) {
		String c = canonicalName(name);
		if (c == null) {
			throw new IllegalArgumentException("no digest algorithm");
		}
		// SHA-3 must be checked first: "SHA3256" gives "SHA3-256", whereas the rule below would
		// give "SHA-3256".
		if (c.matches("SHA3\\d{3}")) {
			return "SHA3-" + c.substring(4);
		}
		// "SHA1" gives "SHA-1" and "SHA512" gives "SHA-512". "SHA" alone and other names such as
		// "RIPEMD160" pass unchanged.
		if (c.startsWith("SHA") && c.length() > 3) {
			return "SHA-" + c.substring(3);
		}
		return c;
	}
}
