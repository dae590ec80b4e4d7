/*
 * Typed AlgorithmIdentifier for content encryption, with its own factory and a helper that builds
 * one from an OID.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.AlgorithmIdentifier;

/**
 * ContentEncryptionAlgorithmIdentifier ::= AlgorithmIdentifier
 */
public class ContentEncryptionAlgorithmIdentifier extends AlgorithmIdentifier {

	public static class Factory extends AlgorithmIdentifier.Factory<ContentEncryptionAlgorithmIdentifier> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * A new identifier for the algorithm oid without parameters.
	 */
	static public ContentEncryptionAlgorithmIdentifier create(String oid) {
		// createNew gives an empty identifier; only the algorithm is set, so the parameters stay
		// absent.
		ContentEncryptionAlgorithmIdentifier result = FACTORY.createNew();
		result.setAlgorithm(oid);
		return result;
	}

	public ContentEncryptionAlgorithmIdentifier() {
		super();
	}
}
