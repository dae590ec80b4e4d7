package de.obvara.security.oid;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers for algorithm object identifiers.
 */
public class OIDTools {

	/**
	 * Maps digest and signature algorithms to their XML Signature algorithm URIs (XMLDSig,
	 * RFC 4051, RFC 6931).
	 */
	public static class OID2XMLNameMap {

		private static final Map<String, String> DIGEST_NAMES = new HashMap<String, String>();

		private static final Map<String, String> DIGEST_URIS = new HashMap<String, String>();

		private static final String MORE = "http://www.w3.org/2001/04/xmldsig-more#"; //$NON-NLS-1$

		private static final String MORE_2007 = "http://www.w3.org/2007/05/xmldsig-more#"; //$NON-NLS-1$

		static {
			// Each entry maps the OID to its URI and short name, and the upper-cased short name
			// and every alias to the short name.
			digest("1.2.840.113549.2.5", "md5", MORE + "md5", "MD5"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			digest("1.3.14.3.2.26", "sha1", "http://www.w3.org/2000/09/xmldsig#sha1", "SHA1", "SHA-1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			digest("2.16.840.1.101.3.4.2.4", "sha224", MORE + "sha224", "SHA224", "SHA-224"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			digest("2.16.840.1.101.3.4.2.1", "sha256", "http://www.w3.org/2001/04/xmlenc#sha256", "SHA256", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					"SHA-256"); //$NON-NLS-1$
			digest("2.16.840.1.101.3.4.2.2", "sha384", MORE + "sha384", "SHA384", "SHA-384"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			digest("2.16.840.1.101.3.4.2.3", "sha512", "http://www.w3.org/2001/04/xmlenc#sha512", "SHA512", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					"SHA-512"); //$NON-NLS-1$
			digest("1.3.36.3.2.1", "ripemd160", "http://www.w3.org/2001/04/xmlenc#ripemd160", "RIPEMD160", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					"RIPEMD-160"); //$NON-NLS-1$
			digest("2.16.840.1.101.3.4.2.7", "sha3-224", MORE_2007 + "sha3-224", "SHA3-224"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			digest("2.16.840.1.101.3.4.2.8", "sha3-256", MORE_2007 + "sha3-256", "SHA3-256"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			digest("2.16.840.1.101.3.4.2.9", "sha3-384", MORE_2007 + "sha3-384", "SHA3-384"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			digest("2.16.840.1.101.3.4.2.10", "sha3-512", MORE_2007 + "sha3-512", "SHA3-512"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}

		private static void digest(String oid, String shortName, String uri, String... names) {
			DIGEST_URIS.put(oid, uri);
			DIGEST_NAMES.put(oid, shortName);
			// Name keys are stored upper-cased (Locale.ROOT), so name lookups must upper-case too.
			DIGEST_NAMES.put(shortName.toUpperCase(Locale.ROOT), shortName);
			for (String name : names) {
				DIGEST_NAMES.put(name.toUpperCase(Locale.ROOT), shortName);
			}
		}

		/**
		 * The short digest name ("sha256") for a digest OID or name, null if unknown.
		 */
		protected static String digestName(String digestAlgorithm) {
			if (digestAlgorithm == null) {
				return null;
			}
			// The exact lookup finds OIDs; the second lookup trims and upper-cases, so e.g. "
			// sha-256 " becomes "SHA-256" and yields "sha256".
			String result = DIGEST_NAMES.get(digestAlgorithm);
			if (result == null) {
				result = DIGEST_NAMES.get(digestAlgorithm.trim().toUpperCase(Locale.ROOT));
			}
			return result;
		}

		/**
		 * The XML digest method URI for a digest algorithm OID (or name), null if there is none.
		 */
		public static String getDigestMethodForOID(String digestOID) {
			if (digestOID == null) {
				return null;
			}
			String uri = DIGEST_URIS.get(digestOID.trim());
			if (uri != null) {
				return uri;
			}
			// Fallback for names: e.g. "SHA-256" gives "sha256", whose OID 2.16.840.1.101.3.4.2.1
			// has the URI ".../xmlenc#sha256". Each short name belongs to one OID, so the first
			// hit is the only one.
			String name = digestName(digestOID);
			if (name == null) {
				return null;
			}
			for (Map.Entry<String, String> entry : DIGEST_URIS.entrySet()) {
				if (name.equals(DIGEST_NAMES.get(entry.getKey()))) {
					return entry.getValue();
				}
			}
			return null;
		}

		protected static String keyType(String keyAlgorithm) {
			if (keyAlgorithm == null) {
				return null;
			}
			String k = keyAlgorithm.trim().toUpperCase(Locale.ROOT);
			// PSS must be tested before startsWith("RSA"), which "RSASSA-PSS" and "RSAPSS" would
			// also match.
			if (k.equals("RSASSA-PSS") || k.equals("RSAPSS") || k.equals("1.2.840.113549.1.1.10")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return "rsa-pss"; //$NON-NLS-1$
			}
			if (k.startsWith("RSA") || k.equals("1.2.840.113549.1.1.1")) { //$NON-NLS-1$ //$NON-NLS-2$
				return "rsa"; //$NON-NLS-1$
			}
			// contains("ECDSA") also accepts combined names such as "SHA256WITHECDSA".
			if (k.equals("EC") || k.contains("ECDSA") || k.equals("1.2.840.10045.2.1")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return "ecdsa"; //$NON-NLS-1$
			}
			if (k.equals("DSA") || k.equals("1.2.840.10040.4.1")) { //$NON-NLS-1$ //$NON-NLS-2$
				return "dsa"; //$NON-NLS-1$
			}
			return null;
		}

		/**
		 * The XML signature method URI for a key algorithm ("RSA", "EC", "DSA", "RSASSA-PSS")
		 * and a digest algorithm (OID or name); null if there is none.
		 */
		public static String getSignatureMethod(String keyAlgorithm, String digestAlgorithm) {
			String key = keyType(keyAlgorithm);
			String digest = digestName(digestAlgorithm);
			if (key == null || digest == null) {
				return null;
			}
			if ("rsa".equals(key)) { //$NON-NLS-1$
				if ("sha1".equals(digest)) { //$NON-NLS-1$
					return "http://www.w3.org/2000/09/xmldsig#rsa-sha1"; //$NON-NLS-1$
				}
				if (digest.startsWith("sha3-")) { //$NON-NLS-1$
					return null;
				}
				return MORE + "rsa-" + digest; //$NON-NLS-1$
			}
			if ("rsa-pss".equals(key)) { //$NON-NLS-1$
				// PSS keys always use the MGF1 form, with the message digest as MGF1 digest.
				return getSignatureMethod(keyAlgorithm, digestAlgorithm, digestAlgorithm);
			}
			if ("ecdsa".equals(key)) { //$NON-NLS-1$
				// ECDSA with RIPEMD-160 is defined only in the 2007 namespace.
				if ("ripemd160".equals(digest)) { //$NON-NLS-1$
					return MORE_2007 + "ecdsa-" + digest; //$NON-NLS-1$
				}
				if ("md5".equals(digest) || digest.startsWith("sha3-")) { //$NON-NLS-1$ //$NON-NLS-2$
					return null;
				}
				return MORE + "ecdsa-" + digest; //$NON-NLS-1$
			}
			// DSA has URIs only for SHA-1 and SHA-256; other digests fall through to null.
			if ("dsa".equals(key)) { //$NON-NLS-1$
				if ("sha1".equals(digest)) { //$NON-NLS-1$
					return "http://www.w3.org/2000/09/xmldsig#dsa-sha1"; //$NON-NLS-1$
				}
				if ("sha256".equals(digest)) { //$NON-NLS-1$
					return "http://www.w3.org/2009/xmldsig11#dsa-sha256"; //$NON-NLS-1$
				}
			}
			return null;
		}

		/**
		 * The XML signature method URI for RSASSA-PSS with MGF1 (RFC 6931); the MGF1 digest must
		 * be the message digest. null if there is none.
		 */
		public static String getSignatureMethod(String keyAlgorithm, String digestAlgorithm, String mgf1Algorithm) {
			String digest = digestName(digestAlgorithm);
			String mgf1 = mgf1Algorithm == null ? digest : digestName(mgf1Algorithm);
			if (digest == null || !digest.equals(mgf1) || "md5".equals(digest)) { //$NON-NLS-1$
				return null;
			}
			String key = keyType(keyAlgorithm);
			// A plain RSA key is accepted as well as an RSASSA-PSS key.
			if (!"rsa".equals(key) && !"rsa-pss".equals(key)) { //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
			return MORE_2007 + digest + "-rsa-MGF1"; //$NON-NLS-1$
		}

		private OID2XMLNameMap() {
		}
	}

	private OIDTools() {
	}
}
