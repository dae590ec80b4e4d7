package de.obvara.security.algorithm.common;

import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Supported Digest algorithms.
 * 
 */
public class DigestAlgorithm extends Algorithm {

	/**
	 * Shared registry keyed by both name and OID; it is filled only through the constructors
	 * during class initialization.
	 */
	private static final Map<String, DigestAlgorithm> algorithms = new HashMap<String, DigestAlgorithm>();

	/** JCA Specific names of the common digest algorithms. */

	public static final String JCA_MD2 = "MD2"; //$NON-NLS-1$

	public static final String JCA_MD4 = "MD4"; //$NON-NLS-1$

	public static final String JCA_MD5 = "MD5"; //$NON-NLS-1$

	public static final String JCA_SHA1 = "SHA1"; //$NON-NLS-1$

	public static final String JCA_SHA224 = "SHA224"; //$NON-NLS-1$

	public static final String JCA_SHA256 = "SHA256"; //$NON-NLS-1$

	public static final String JCA_SHA384 = "SHA384"; //$NON-NLS-1$

	public static final String JCA_SHA512 = "SHA512"; //$NON-NLS-1$

	public static final String JCA_RIPEMD128 = "RIPEMD128"; //$NON-NLS-1$

	public static final String JCA_RIPEMD160 = "RIPEMD160"; //$NON-NLS-1$

	public static final String JCA_RIPEMD256 = "RIPEMD256"; //$NON-NLS-1$

	/** OIDS of the supported digest algorithms. */

	public static final String OID_MD2 = "1.2.840.113549.2.2"; //$NON-NLS-1$

	public static final String OID_MD4 = "1.2.840.113549.2.4"; //$NON-NLS-1$

	public static final String OID_MD5 = "1.2.840.113549.2.5"; //$NON-NLS-1$

	public static final String OID_SHA1 = "1.3.14.3.2.26"; //$NON-NLS-1$

	public static final String OID_SHA224 = "2.16.840.1.101.3.4.2.4"; //$NON-NLS-1$

	public static final String OID_SHA256 = "2.16.840.1.101.3.4.2.1"; //$NON-NLS-1$

	public static final String OID_SHA384 = "2.16.840.1.101.3.4.2.2"; //$NON-NLS-1$

	public static final String OID_SHA512 = "2.16.840.1.101.3.4.2.3"; //$NON-NLS-1$

	public static final String OID_RIPEMD128 = "1.3.36.3.2.2"; //$NON-NLS-1$

	public static final String OID_RIPEMD160 = "1.3.36.3.2.1"; //$NON-NLS-1$

	public static final String OID_RIPEMD256 = "1.3.36.3.2.3"; //$NON-NLS-1$

	/**
	 * Each constant registers itself when constructed, so declaration order decides which instance
	 * an OID resolves to.
	 */
	public static final DigestAlgorithm MD2 = new DigestAlgorithm(JCA_MD2, JCA_MD2,
			OID_MD2, 16);

	public static final DigestAlgorithm MD4 = new DigestAlgorithm(JCA_MD4, JCA_MD4,
			OID_MD4, 16);

	public static final DigestAlgorithm MD5 = new DigestAlgorithm(JCA_MD5, JCA_MD5,
			OID_MD5, 16);

	public static final DigestAlgorithm SHA1 = new DigestAlgorithm(JCA_SHA1, JCA_SHA1,
			OID_SHA1, 20);

	public static final DigestAlgorithm SHA224 = new DigestAlgorithm(JCA_SHA224,
			JCA_SHA224, OID_SHA224, 28);

	public static final DigestAlgorithm SHA256 = new DigestAlgorithm(JCA_SHA256,
			JCA_SHA256, OID_SHA256, 32);

	public static final DigestAlgorithm SHA384 = new DigestAlgorithm(JCA_SHA384,
			JCA_SHA384, OID_SHA384, 48);

	public static final DigestAlgorithm SHA512 = new DigestAlgorithm(JCA_SHA512,
			JCA_SHA512, OID_SHA512, 64);

	public static final DigestAlgorithm RIPEMD128 = new DigestAlgorithm(
			JCA_RIPEMD128, JCA_RIPEMD128, OID_RIPEMD128, 16);

	public static final DigestAlgorithm RIPEMD160 = new DigestAlgorithm(
			JCA_RIPEMD160, JCA_RIPEMD160, OID_RIPEMD160, 20);

	public static final DigestAlgorithm RIPEMD256 = new DigestAlgorithm(
			JCA_RIPEMD256, JCA_RIPEMD256, OID_RIPEMD256, 32);

	/** alternative names (aliases) of the supported digest algorithms */
	static {
		// Alias instances are built only for their registration side effect: because the OID is
		// already registered, the alias name maps to the primary constant and not to this new
		// object.
		new DigestAlgorithm("MD-2", JCA_MD2, OID_MD2, 16);
		new DigestAlgorithm("MD-4", JCA_MD4, OID_MD4, 16);
		new DigestAlgorithm("MD-5", JCA_MD5, OID_MD5, 16);
		new DigestAlgorithm("SHA-1", JCA_SHA1, OID_SHA1, 20);
		new DigestAlgorithm("SHA-224", JCA_SHA224, OID_SHA224, 28);
		new DigestAlgorithm("SHA-256", JCA_SHA256, OID_SHA256, 32);
		new DigestAlgorithm("SHA-384", JCA_SHA384, OID_SHA384, 48);
		new DigestAlgorithm("SHA-512", JCA_SHA512, OID_SHA512, 64);
		new DigestAlgorithm("RIPEMD-128", JCA_RIPEMD128, OID_RIPEMD128, 16);
		new DigestAlgorithm("RIPEMD-160", JCA_RIPEMD160, OID_RIPEMD160, 20);
		new DigestAlgorithm("RIPEMD-256", JCA_RIPEMD256, OID_RIPEMD256, 32);
	}

	/**
	 * Return true if the set of supported algos contains the given
	 * digestAlgorithmName
	 * 
	 * @param supportedAlgorithms
	 *            the set of supported algorithms
	 * @param digestAlgorithmName
	 *            the algorithm name to look for. Can either be a name like mentioned
	 *            in the {@link DigestAlgorithm}s name and alias names or the well
	 *            known OID
	 * @return true if the supportedAlgorithms set contains the digestAlgorithmName
	 */
	public static boolean contains(Collection<String> supportedAlgorithms,
			String digestAlgorithmName) {
		// Comparison uses identity, which works because aliases and OIDs resolve to the same
		// registered instance; if the searched name is unknown, it matches no entry.
		DigestAlgorithm supportedAlgorithm = lookupAlgorithm(digestAlgorithmName);
		for (String algorithmName : supportedAlgorithms) {
			if (supportedAlgorithm != null && supportedAlgorithm == lookupAlgorithm(algorithmName))
				return true;
		}
		return false;
	}
	
	/**
	 * Return true if the list of supported algos contains the given
	 * digestAlgorithmName
	 * 
	 * @param supportedAlgorithms
	 *            the list of supported algorithms
	 * @param digestAlgorithmName
	 *            the algorithm name to look for. Can either be a name like mentioned
	 *            in the {@link DigestAlgorithm}s name and alias names or the well
	 *            known OID
	 * @return true if the supportedAlgorithms set contains the digestAlgorithmName
	 */
	public static boolean contains(String supportedAlgorithms,
			String digestAlgorithmName) {
		DigestAlgorithm supportedAlgorithm = lookupAlgorithm(digestAlgorithmName);
		// Entries are comma separated and trimmed; a null list string throws, unlike
		// lookupAlgorithms.
		String[] split = supportedAlgorithms.split(",");
		for (String part : split) {
			if (supportedAlgorithm != null && supportedAlgorithm == lookupAlgorithm(part.trim()))
				return true;
		}
		return false;
	}	

	/**
	 * Return the {@link DigestAlgorithm} (complete information think getName(),
	 * getOid() ) for the given digestAlgorithmName. Note that never a name or alias
	 * is returned. If none is found null is returned
	 * 
	 * @param digestAlgorithmName
	 * @return the DigestAlgorithm or null
	 */
	public static DigestAlgorithm lookupAlgorithm(String digestAlgorithmName) {
		// Case sensitive exact match on name, alias or OID, so "sha256" is not found.
		return algorithms.get(digestAlgorithmName);
	}

	/**
	 * Parse a comma separated set of digest algorithm names given in
	 * digestAlgorithmNames and return the canonical names With the JCA.
	 * This method will ignore wrong or unknown digest algorithm names.
	 * 
	 * @param digestAlgorithmNames
	 *            A comma separated list of algo names or OIDs. Callers may use
	 *            {@link DigestAlgorithm} names or aliases or plain well known OIDs
	 *            Example: "SHA1,SHA256,2.16.840.1.101.3.4.2.1"
	 * @return a list of canonical names (when using JCA) e.g:
	 *         ["SHA1","SHA256","SHA256"]
	 */
	public static List<String> lookupAlgorithmNames(String digestAlgorithmNames) {
		List<String> values = new ArrayList<String>();
		// Duplicates are kept: "SHA1,SHA-1" gives ["SHA1","SHA1"].
		for (DigestAlgorithm digestAlgorithm : lookupAlgorithms(digestAlgorithmNames)) {
			values.add(digestAlgorithm.getCanonicalName());
		}
		return values;
	}

	/**
	 * Parse a comma separated set of digest algorithm names given in
	 * digestAlgorithmNames and return a list of {@link DigestAlgorithm}.
	 * This method will ignore wrong or unknown digest algorithm names.
	 * 
	 * @param digestAlgorithmNames
	 *            A comma separated list of algo names or OIDs. Callers may use
	 *            {@link DigestAlgorithm} names or aliases or plain well known OIDs
	 *            Example: "SHA1,SHA256,2.16.840.1.101.3.4.2.1"
	 * @return a list of DigestAlgorithms
	 */
	public static List<DigestAlgorithm> lookupAlgorithms(String digestAlgorithmNames) {
		List<DigestAlgorithm> values = new ArrayList<DigestAlgorithm>();
		// A null or empty input returns an immutable empty list, whereas otherwise the returned
		// list is mutable.
		if (StringTools.isEmpty(digestAlgorithmNames))
			return Collections.emptyList();
		String[] split = digestAlgorithmNames.split(",");
		for (String part : split) {
			DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(part.trim());
			if (algorithm != null) {
				values.add(algorithm);
			}
		}
		return values;
	}

	/**
	 * Lookup the OID for the given digestAlgorithmName
	 * 
	 * @param digestAlgorithmName
	 *            digestAlgorithmName the algorithm name to look for. Can either be a
	 *            name like mentioned in the {@link DigestAlgorithm}s name and alias
	 *            names or the well known OID
	 * @return the algorithms OID or null if unknown digestAlgorithmName
	 */
	public static String lookupOID(String digestAlgorithmName) {
		DigestAlgorithm digestAlgorithm = lookupAlgorithm(digestAlgorithmName);
		return digestAlgorithm == null ? null : digestAlgorithm.getOid();
	}

	/**
	 * The first instance registered for an OID becomes the shared one; later registrations with
	 * the same OID only add their name as a key pointing to it.
	 */
	protected static void register(DigestAlgorithm algorithm) {
		DigestAlgorithm realAlgorithm = algorithm;
		DigestAlgorithm foundAlgorithm = algorithms.get(algorithm.getOid());
		if (foundAlgorithm != null) {
			realAlgorithm = foundAlgorithm;
		}
		algorithms.put(algorithm.getName(), realAlgorithm);
		algorithms.put(algorithm.getOid(), realAlgorithm);
	}

	private final int size;

	protected DigestAlgorithm(String name, String canonicalName, String oid, int size) {
		super(name, canonicalName, oid);
		this.size = size;
		// Registers from within the constructor, so every new instance becomes reachable through
		// lookup.
		register(this);
	}

	public int getSize() {
		return size;
	}
}
