/*
 * Names the algorithm that encrypts a content-encryption key, reusing the generic algorithm
 * identifier structure. create builds an instance that holds only the given object identifier,
 * with no parameters.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.AlgorithmIdentifier;

/**
 * KeyEncryptionAlgorithmIdentifier ::= AlgorithmIdentifier
 */
public class KeyEncryptionAlgorithmIdentifier extends AlgorithmIdentifier {

	public static class Factory extends AlgorithmIdentifier.Factory<KeyEncryptionAlgorithmIdentifier> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * A new identifier for the algorithm oid without parameters.
	 */
	static public KeyEncryptionAlgorithmIdentifier create(String oid) {
		KeyEncryptionAlgorithmIdentifier result = FACTORY.createNew();
		result.setAlgorithm(oid);
		return result;
	}

	public KeyEncryptionAlgorithmIdentifier() {
		super();
	}
}
