/*
 * Maps encryption algorithm names and OIDs to shared instances for lookup, and register files each
 * entry under both its name and its OID.
 */
package de.obvara.security.algorithm.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Supported Encryption Algorithms used for query JCA PublicKeys and algo
 * specific AlgorithmParameterSpecs.
 * 
 */
public class EncryptionAlgorithm extends Algorithm {

	private static final Map<String, EncryptionAlgorithm> algorithms = new HashMap<String, EncryptionAlgorithm>();

	public static final String JCA_EC = "EC"; //$NON-NLS-1$

	public static final String JCA_ECDSA = "ECDSA"; //$NON-NLS-1$

	public static final String JCA_RSA = "RSA"; //$NON-NLS-1$

	public static EncryptionAlgorithm lookupAlgorithm(String algorithmName) {
		// Gives null for any name or OID not registered; keys must match exactly.
		return algorithms.get(algorithmName);
	}

	protected static void register(EncryptionAlgorithm algorithm) {
		EncryptionAlgorithm realAlgorithm = algorithm;
		// If the OID is already known, the new name is stored with the earlier instance, so
		// aliases and the OID resolve to one object.
		EncryptionAlgorithm foundAlgorithm = algorithms.get(algorithm.getOid());
		if (foundAlgorithm != null) {
			realAlgorithm = foundAlgorithm;
		}
		algorithms.put(algorithm.getName(), realAlgorithm);
		algorithms.put(algorithm.getOid(), realAlgorithm);
	}

	protected EncryptionAlgorithm(String name, String canonicalName, String oid) {
		super(name, canonicalName, oid);
	}
}
