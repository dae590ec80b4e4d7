package de.obvara.security.algorithm.common;

/**
 * Abstract base class for cryptographic algorithms.
 * 
 */
public abstract class Algorithm {

	/** Return value for JCA_*** if the algo is not known in JCA */
	public static final String JCA_UNKNOWN = "unknown"; //$NON-NLS-1$

	/**
	 * The name of the algorithm to be used in common naming convention. The name
	 * is intended to identify the algorithm, but cannot be used for en/decryption
	 * operations with the JCA. Use {@link #getCanonicalName()} in this case.
	 */
	private final String name;

	/**
	 * The name of the algorithm to be used in any JCA en/decryption engine like
	 * {@link java.security.Signature}, {@link java.security.KeyFactory},
	 * {@link java.security.MessageDigest} or {@link javax.crypto.Cipher}.
	 */
	private final String canonicalName;

	/**
	 * The official OID denoting the algorithm.
	 * <p>
	 * Note, this may be set to null if we don't know the algorithm OID but want to
	 * use the algorithm implementation except for certain operations which need 
	 * specific ASN11 encodings. If OID==null this algorithm is not suited to be 
	 * used with ASN11 PKI operations but JCA operations should still work.
	 */
	private final String oid;

	/**
	 * Construct an algorithm with the given attributes.
	 * 
	 * @param name
	 *            The name of the algorithm.
	 * @param canonicalName
	 *            The internal name used with the JCA.
	 * @param oid
	 *            The official OID denoting the algorithm. null if algorithm has
	 *            no oid
	 */
	public Algorithm(String name, String canonicalName, String oid) {
		// Fields are final and set once here, so an instance never changes its name, JCA name or
		// OID after construction; none of the three is checked for null.
		super();
		this.name = name;
		this.canonicalName = canonicalName;
		this.oid = oid;
	}

	/**
	 * The name of the algorithm to be used in JCA en/decryption engines.
	 * 
	 * @return The algorithm name to be used in JCA api functions.
	 */
	public String getCanonicalName() {
		// May differ from getName(): several DigestAlgorithm aliases such as "SHA-256" share the
		// canonical name "SHA256".
		return canonicalName;
	}

	/**
	 * The official name of the algorithm.
	 * 
	 * @return The plain name of the algorithm,
	 */
	public String getName() {
		return name;
	}

	/**
	 * The official OID identifying the algorithm
	 * 
	 * @return The official OID.
	 */
	public String getOid() {
		// May be null, as for every EncodingAlgorithm; callers doing ASN.1 work must check before
		// use.
		return oid;
	}
}
