/*
 * Hashes "abc" with SHA256, checks the hex value, and round-trips the digest through its DER
 * DigestInfo encoding back to an equal digest whose algorithm name canonicalizes to "SHA256". A
 * second test tells SHA384 from SHA3-256 by output length.
 */
package de.obvara.tools.digest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Signing hands digests on as DER DigestInfo; decoding must give back algorithm and value.
 */
class DigestToolsTest {

	@Test
	void digestInfoRoundTrip() throws Exception {
		IDigest digest = DigestTools.createDigester("SHA256").digest("abc".getBytes(StandardCharsets.US_ASCII));
		// BigInteger(1, ...) reads the bytes as unsigned, and %064X pads to 64 upper-case hex
		// digits, so leading zero bytes are kept.
		assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD",
				String.format("%064X", new java.math.BigInteger(1, digest.getBytes())));
		IDigest decoded = DigestTools.decode(digest.getEncoded());
		assertEquals(digest, decoded);
		assertEquals("SHA256", DigestTools.canonicalName(decoded.getAlgorithmName()));
	}

	@Test
	void sha384IsNotTakenForSha3() throws Exception {
		assertEquals(48, DigestTools.createDigester("SHA384").digest(new byte[1]).getBytes().length);
		assertEquals(32, DigestTools.createDigester("SHA3-256").digest(new byte[1]).getBytes().length);
	}
}
