/*
 * Maps signature algorithm names to dotted OIDs and back, and keeps a static registry of
 * SignatureAlgorithm instances keyed by both name and OID. createOID picks the RSA or the EC table
 * from the key algorithm, then an OID from the hash name or the PSS scheme. The get...Name methods
 * reverse this with exact OID matches grouped under prefix checks. The derive...Name methods split
 * JCA-style strings such as "SHA256withRSA" around "with". register fills the map that
 * lookupAlgorithm reads.
 */
package de.obvara.security.algorithm.common;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility methods for signature related algorithm names.
 * 
 */
public class SignatureAlgorithm extends Algorithm {
	/**
	 * The registered signature algorithms by name and by oid, queried by
	 * {@link #lookupAlgorithm(String)}
	 */
	private static final Map<String, SignatureAlgorithm> algorithms = new HashMap<String, SignatureAlgorithm>();

	/**
	 * Key algorithm names accepted by createOID; they are compared with equals, so the match is
	 * exact and case-sensitive and "rsa" yields null.
	 */
	public static final String JCA_EC = "EC";

	public static final String JCA_ECDSA = "ECDSA";

	public static final String JCA_RSA = "RSA";

	public static final String JCA_RSASSA_PSS = "RSASSA-PSS";

	/**
	 * Derive signature oid from individual algorithms used
	 */
	public static String createOID(String keyAlgorithm, String hashName,
			String schemeName) {
		// Only the key algorithm picks the table: EC and ECDSA share one table, and any other
		// value, including null, gives null.
		if (JCA_RSA.equals(keyAlgorithm)) {
			return createOIDForRSA(hashName, schemeName);
		} else if (JCA_EC.equals(keyAlgorithm)
				|| JCA_ECDSA.equals(keyAlgorithm)) {
			return createOIDForEC(hashName, schemeName);
		} else {
			return null;
		}
	}

	/**
	 * The hash name must match exactly, e.g. "SHA256" and not "SHA-256"; schemeName is not
	 * consulted, and an unknown or null hash gives null.
	 */
	protected static String createOIDForEC(String hashName, String schemeName) {
		if ("SHA1".equals(hashName)) {
			return "1.2.840.10045.4.1";
		} else if ("SHA224".equals(hashName)) {
			return "1.2.840.10045.4.3.1";
		} else if ("SHA256".equals(hashName)) {
			return "1.2.840.10045.4.3.2";
		} else if ("SHA384".equals(hashName)) {
			return "1.2.840.10045.4.3.3";
		} else if ("SHA512".equals(hashName)) {
			return "1.2.840.10045.4.3.4";
		} else if ("RIPEMD160".equals(hashName)) {
			return "1.3.36.3.3.2.2";
		}
		return null;
	}

	protected static String createOIDForRSA(String hashName, String schemeName) {
		// The PSS scheme is tested before the hash, so createOID("RSA", "SHA256", "EMSA-PSS") and
		// the same call with "SHA1" both return the one PSS OID.
		if ("EMSA-PSS".equals(schemeName)) {
			return "1.2.840.113549.1.1.10";
		} else if ("MD2".equals(hashName)) {
			return "1.2.840.113549.1.1.2";
		} else if ("MD4".equals(hashName)) {
			return "1.2.840.113549.1.1.3";
		} else if ("MD5".equals(hashName)) {
			return "1.2.840.113549.1.1.4";
		} else if ("SHA1".equals(hashName)) {
			return "1.2.840.113549.1.1.5";
		} else if ("SHA224".equals(hashName)) {
			return "1.2.840.113549.1.1.14";
		} else if ("SHA256".equals(hashName)) {
			return "1.2.840.113549.1.1.11";
		} else if ("SHA384".equals(hashName)) {
			return "1.2.840.113549.1.1.12";
		} else if ("SHA512".equals(hashName)) {
			return "1.2.840.113549.1.1.13";
		} else if ("RIPEMD128".equals(hashName)) {
			return "1.3.36.3.3.1.3";
		} else if ("RIPEMD160".equals(hashName)) {
			return "1.3.36.3.3.1.2";
		} else if ("RIPEMD256".equals(hashName)) {
			return "1.3.36.3.3.1.4";
		}
		return null;
	}

	/**
	 * Return the plain name of an encryption algorithm. A name may be passed in
	 * different variations.
	 * 
	 */
	public static String deriveEncryptionAlgorithmName(String name) {
		if (name == null) {
			return null;
		}
		String result = name;
		// The search is case-insensitive but the cut keeps the original casing: in
		// "SHA256withRSAandMGF1", "with" is found at index 6 and "RSAandMGF1" is kept.
		int withPos = result.toLowerCase().indexOf("with");
		if (withPos != -1) {
			result = result.substring(withPos + 4);
		}
		// cut off a padding suffix (like "andMGF1")
		int andPos = result.toLowerCase().indexOf("and");
		// In the example, "and" sits at index 3, which leaves "RSA"; a string without "with" is
		// still cut here, so "RSAandMGF1" alone also gives "RSA".
		if (andPos != -1) {
			result = result.substring(0, andPos);
		}
		// "sha1WithRSAEncryption" becomes "RSAEncryption" after the with-cut, and dropping the
		// last 10 characters, the length of "encryption", leaves "RSA".
		if (result.toLowerCase().endsWith("encryption")) {
			int pos = result.toLowerCase().indexOf("encryption");
			result = result.substring(0, result.length() - 10);
		}
		return result;
	}

	/**
	 * Return the plain name of a hashing algorithm. A name may be passed in
	 * different variations.
	 * 
	 */
	public static String deriveHashAlgorithmName(String name) {
		if (name == null) {
			return null;
		}
		String result = name;
		// Only the text before the first "with", found case-insensitively, is kept:
		// "SHA256withRSA" gives "SHA256", and a string without "with" comes back unchanged.
		int withPos = result.toLowerCase().indexOf("with");
		if (withPos != -1) {
			result = result.substring(0, withPos);
		}
		return result;
	}

	/**
	 * Get a name for an encryption algorithm.
	 * 
	 * @param oid
	 *            The algorithm oid to query
	 * 
	 * @return The name of the oid
	 */
	public static String getEncryptionAlgorithmName(String oid) {
		// A null OID yields "unknown", but an OID that matches none of the checks below yields
		// null, so callers see two different results for "no name".
		if (oid == null) {
			return "unknown";
		}
		// The prefix only groups the exact tests; each listed RSA OID, whether plain, combined
		// with a hash or PSS, maps to "RSA".
		if (oid.startsWith("1.2.840.113549.1.1")) {
			if ("1.2.840.113549.1.1.1".equals(oid)) {
				return "RSA";
			}
			if ("1.2.840.113549.1.1.2".equals(oid)) {
				return "RSA";
			}
			if ("1.2.840.113549.1.1.3".equals(oid)) {
				return "RSA";
			}
			if ("1.2.840.113549.1.1.4".equals(oid)) {
				return "RSA";
			}
			if ("1.2.840.113549.1.1.5".equals(oid)) {
				return "RSA";
			}
			if ("1.2.840.113549.1.1.14".equals(oid)) {
				return "RSA";
			}
			if ("1.2.840.113549.1.1.11".equals(oid)) {
				return "RSA";
			}
			if ("1.2.840.113549.1.1.12".equals(oid)) {
				return "RSA";
			}
			if ("1.2.840.113549.1.1.13".equals(oid)) {
				return "RSA";
			}
			if ("1.2.840.113549.1.1.10".equals(oid)) {
				return "RSA";
			}
		}
		// Any OID under this prefix counts as RSA, with no exact match needed.
		if (oid.startsWith("1.3.36.3.3.1")) {
			return "RSA";
		}
		// EC
		if (oid.startsWith("1.2.840.10045")) {
			// Besides the hash-specific OIDs, the bare 1.2.840.10045.4.3 arc is accepted; all of
			// them are reported as "ECDSA".
			if ("1.2.840.10045.4.1".equals(oid)) {
				return "ECDSA";
			}
			if ("1.2.840.10045.4.3".equals(oid)) {
				return "ECDSA";
			}
			if ("1.2.840.10045.4.3.1".equals(oid)) {
				return "ECDSA";
			}
			if ("1.2.840.10045.4.3.2".equals(oid)) {
				return "ECDSA";
			}
			if ("1.2.840.10045.4.3.3".equals(oid)) {
				return "ECDSA";
			}
			if ("1.2.840.10045.4.3.4".equals(oid)) {
				return "ECDSA";
			}
		}
		return null;
	}

	/**
	 * Get a name for an hashing algorithm.
	 * 
	 * @param oid
	 *            The algorithm oid to query
	 * 
	 * @return The name of the oid
	 */
	public static String getHashAlgorithmName(String oid) {
		// Unlike getEncryptionAlgorithmName, a null OID gives null here.
		if (oid == null) {
			return null;
		}
		//
		if ("1.2.840.113549.2.5".equals(oid)) {
			return "MD5";
		}
		if ("1.3.14.3.2.26".equals(oid)) {
			return "SHA1";
		}
		//
		if (oid.startsWith("1.2.840.113549.1.1")) {
			if ("1.2.840.113549.1.1.2".equals(oid)) {
				return "MD2";
			}
			if ("1.2.840.113549.1.1.3".equals(oid)) {
				return "MD4";
			}
			if ("1.2.840.113549.1.1.4".equals(oid)) {
				return "MD5";
			}
			if ("1.2.840.113549.1.1.5".equals(oid)) {
				return "SHA1";
			}
			if ("1.2.840.113549.1.1.14".equals(oid)) {
				return "SHA224";
			}
			if ("1.2.840.113549.1.1.11".equals(oid)) {
				return "SHA256";
			}
			if ("1.2.840.113549.1.1.12".equals(oid)) {
				return "SHA384";
			}
			if ("1.2.840.113549.1.1.13".equals(oid)) {
				return "SHA512";
			}
		}
		//
		if (oid.startsWith("1.3.36.3")) {
			if ("1.3.36.3.2.2".equals(oid)) {
				return "RIPEMD128";
			}
			if ("1.3.36.3.2.1".equals(oid)) {
				return "RIPEMD160";
			}
			if ("1.3.36.3.2.3".equals(oid)) {
				return "RIPEMD256";
			}
			if ("1.3.36.3.3.1.3".equals(oid)) {
				return "RIPEMD128";
			}
			if ("1.3.36.3.3.1.2".equals(oid)) {
				return "RIPEMD160";
			}
			if ("1.3.36.3.3.1.4".equals(oid)) {
				return "RIPEMD256";
			}
		}
		//
		if (oid.startsWith("2.16.840.1.101.3.4")) {
			if ("2.16.840.1.101.3.4.2.4".equals(oid)) {
				return "SHA224";
			}
			if ("2.16.840.1.101.3.4.2.1".equals(oid)) {
				return "SHA256";
			}
			if ("2.16.840.1.101.3.4.2.2".equals(oid)) {
				return "SHA384";
			}
			if ("2.16.840.1.101.3.4.2.3".equals(oid)) {
				return "SHA512";
			}
		}
		//
		if (oid.startsWith("1.3.132.1")) {
			if ("1.3.132.1.11.0".equals(oid)) {
				return "SHA224";
			}
			if ("1.3.132.1.11.1".equals(oid)) {
				return "SHA256";
			}
			if ("1.3.132.1.11.2".equals(oid)) {
				return "SHA384";
			}
			if ("1.3.132.1.11.3".equals(oid)) {
				return "SHA512";
			}
		}
		//
		if (oid.startsWith("1.2.840.10045")) {
			if ("1.2.840.10045.4.1".equals(oid)) {
				return "SHA1";
			}
			if ("1.2.840.10045.4.3.1".equals(oid)) {
				return "SHA224";
			}
			if ("1.2.840.10045.4.3.2".equals(oid)) {
				return "SHA256";
			}
			if ("1.2.840.10045.4.3.3".equals(oid)) {
				return "SHA384";
			}
			if ("1.2.840.10045.4.3.4".equals(oid)) {
				return "SHA512";
			}
		}
		//
		return null;
	}

	/**
	 * Lookup a signature algorithm.
	 * 
	 * @param nameOrOid
	 *            The algorithm name or oid to query
	 * 
	 * @return The algorithm
	 */
	public static SignatureAlgorithm lookupAlgorithm(String nameOrOid) {
		// Names and OIDs share one map, so the lookup is an exact, case-sensitive key match; an
		// unregistered key gives null.
		return algorithms.get(nameOrOid);
	}

	/**
	 * Register an algorithm with the lookup by name or oid
	 * 
	 * @param algorithm
	 */
	protected static void register(SignatureAlgorithm algorithm) {
		// If the OID is already registered, the earlier instance is also stored under the new
		// name: registering A (name "x", OID "o") and then B (name "y", OID "o") maps "x", "y" and
		// "o" all to A.
		SignatureAlgorithm storedAlgorithm = algorithm;
		// if already registered by oid -> take it!
		SignatureAlgorithm existingAlgorithm = algorithms.get(algorithm.getOid());
		if (existingAlgorithm != null) {
			storedAlgorithm = existingAlgorithm;
		}
		//
		algorithms.put(algorithm.getName(), storedAlgorithm);
		algorithms.put(algorithm.getOid(), storedAlgorithm);
	}

	/**
	 * The key length in bits, fixed at construction; WeakSignatureAlgorithmValidator uses it to
	 * choose the expiration date.
	 */
	private final int keyBitSize;
	
	/**
	 * Create a signature algorithm from individual parts
	 * 
	 * @param algorithmName
	 * @param algorithmOid
	 * @param algorithmParameters
	 * @param keyBitSize
	 */
	protected SignatureAlgorithm(String algorithmName, String algorithmOid, String algorithmParameters, int keyBitSize) {
		// The algorithm name is passed as both of the first two Algorithm constructor arguments.
		super(algorithmName, algorithmName, algorithmOid);
		this.keyBitSize = keyBitSize;
	}

	public SignatureAlgorithm(IX509PublicKeyCertificate certificate) {
		// Takes the name from the certificate's public key algorithm and the bit size from the
		// certificate, and leaves the OID null.
		super(certificate.getPublicKey().getAlgorithm(), null, null);
		this.keyBitSize = certificate.getKeyBitSize();
	}

	public int getKeyBitSize() {
		return keyBitSize;
	}
	
}
