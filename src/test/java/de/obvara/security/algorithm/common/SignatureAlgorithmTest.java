package de.obvara.security.algorithm.common;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/**
 * A registered signature algorithm is found by its name and by its OID.
 */
class SignatureAlgorithmTest {

	@Test
	void registeredAlgorithmIsFoundByOid() {
		SignatureAlgorithm algorithm = new SignatureAlgorithm("RSA", "1.2.840.113549.1.1.1", null, 2048) {
		};
		SignatureAlgorithm.register(algorithm);

		assertSame(algorithm, SignatureAlgorithm.lookupAlgorithm("1.2.840.113549.1.1.1"));
		assertSame(algorithm, SignatureAlgorithm.lookupAlgorithm("RSA"));
	}
}
