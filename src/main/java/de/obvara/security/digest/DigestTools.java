/*
 * Picks hash algorithms and digesters from call arguments, where the digester argument may be an
 * IDigester, a DigestAlgorithm or a name. getDigester checks the requested or default name against
 * an allow-list through getHashAlgorithmName, which falls back to getMostSecureHashAlgorithmName,
 * then builds the digester and drops to SHA1 if that name cannot be created. The two most-secure
 * methods rank the same fixed order, one by name and one by OID, with SHA1 as the default.
 */
package de.obvara.security.digest;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.security.NoSuchAlgorithmException;
import java.util.Collection;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.teletrust.TeleTrusTObjectIdentifiers;

/**
 * Tools for digest handling in the common package.
 */
public class DigestTools {
	/**
	 * Key under which callers pass the digester, an algorithm or its name in the IArgs.
	 */
	static public final String ARG_DIGESTER = "digester";

	static public final ILogger Log = PACKAGE.Log;

	/**
	 * A ready IDigester is returned unchanged, skipping the allow-list. Otherwise the argument's
	 * string form, or the default when it is absent, is checked; for example "MD5" with allowed
	 * {"SHA1", "SHA256"} becomes "SHA256" and a warning is logged. A null allow-list accepts any
	 * name.
	 */
	static public IDigester getDigester(IArgs args, String defaultHashName,
			Collection<String> allowedHashNames) {
		Object digesterArg = args.get(ARG_DIGESTER);
		if (digesterArg instanceof IDigester) {
			return (IDigester) digesterArg;
		}
		String hashName = defaultHashName;
		if (digesterArg != null) {
			hashName = String.valueOf(digesterArg);
		}
		String finalHashName = getHashAlgorithmName(hashName, allowedHashNames);
		// The warning is written only when a name was actually requested and then replaced.
		if (finalHashName != null && hashName != null
				&& !finalHashName.equals(hashName)) {
			String msg = "Hash algorithm '" + hashName
					+ "' not supported. Using algorithm '" + finalHashName
					+ "'";
			Log.warn(msg);
		}
		hashName = finalHashName;
		try {
			return de.obvara.tools.digest.DigestTools.createDigester(hashName);
		} catch (NoSuchAlgorithmException e) {
			Log.log(Level.SEVERE, "Hash algorithm '" + digesterArg
					+ "' not supported. Using SHA1.", new Object[] { e });
			// fall back to SHA1
			try {
				return de.obvara.tools.digest.DigestTools.createDigester("SHA1");
			} catch (NoSuchAlgorithmException ns) {
				// should not occur for SHA1
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * A missing argument is replaced by defaultValue before the lookup, so a default name goes
	 * through the same string conversion.
	 */
	static public DigestAlgorithm getHashAlgorithm(IArgs args,
			String defaultValue) {
		Object arg = args.get(ARG_DIGESTER);
		if (arg == null) {
			arg = defaultValue;
		}
		return getHashAlgorithm(arg);
	}

	/**
	 * Accepts an IDigester, a DigestAlgorithm or anything convertible to a string name; the lookup
	 * result is returned as is, and a conversion failure becomes an IllegalArgumentException.
	 */
	static public DigestAlgorithm getHashAlgorithm(Object arg) {
		if (arg instanceof IDigester) {
			return DigestAlgorithm
					.lookupAlgorithm(((IDigester) arg).getAlgorithmName());
		}
		if (arg instanceof DigestAlgorithm) {
			return (DigestAlgorithm) arg;
		}
		try {
			// look up the algorithm by the argument's string form
			return DigestAlgorithm.lookupAlgorithm((String) ConverterRegistry
					.get().convert(arg, String.class));
		} catch (ConversionException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Unlike getDigester, this variant does no conversion or defaulting: any argument other than
	 * an IDigester or a String gives null.
	 */
	static public String getHashAlgorithmName(IArgs args) {
		Object digesterArg = args.get(ARG_DIGESTER);
		if (digesterArg instanceof IDigester) {
			return ((IDigester) digesterArg).getAlgorithmName();
		}
		if (digesterArg instanceof String) {
			return (String) digesterArg;
		}
		return null;
	}

	/**
	 * Return the hash algorithm name to use: the requested one if allowed,
	 * otherwise the most secure allowed one, "SHA256" if empty.
	 */
	static public String getHashAlgorithmName(String requestedHashAlgorithmName,
			Collection<String> allowedAlgorithmNames) {
		// The allow-list takes precedence over the request; the empty check comes after it, so a
		// null list with a null or empty request gives SHA256.
		if (allowedAlgorithmNames != null
				&& !allowedAlgorithmNames.contains(requestedHashAlgorithmName)) {
			requestedHashAlgorithmName = getMostSecureHashAlgorithmName(allowedAlgorithmNames);
		}
		if (StringTools.isEmpty(requestedHashAlgorithmName)) {
			return "SHA256";
		}
		return requestedHashAlgorithmName;
	}

	/**
	 * Return the most secure hash algorithm name stored in the Collection of
	 * available algorithm names. <br>
	 * Note: the method returns "SHA1" if no algorithm from the list is
	 * supported
	 */
	static public String getMostSecureHashAlgorithmName(
			Collection<String> allowedHashAlgorithms) {
		// Checks run in a fixed strength order and the first hit wins, e.g. {"SHA224",
		// "RIPEMD256"} gives "RIPEMD256"; names must match exactly, so an empty collection or one
		// with only unlisted names gives "SHA1".
		if (allowedHashAlgorithms.contains("SHA512")) {
			return "SHA512";
		}
		if (allowedHashAlgorithms.contains("SHA384")) {
			return "SHA384";
		}
		if (allowedHashAlgorithms.contains("SHA256")) {
			return "SHA256";
		}
		if (allowedHashAlgorithms.contains("RIPEMD256")) {
			return "RIPEMD256";
		}
		if (allowedHashAlgorithms.contains("SHA224")) {
			return "SHA224";
		}
		if (allowedHashAlgorithms.contains("RIPEMD160")) {
			return "RIPEMD160";
		}
		return "SHA1";
	}

	/**
	 * Return the most secure hash algorithm OID stored in the Collection of
	 * available algorithm OIDs.
	 */
	static public String getMostSecureHashAlgorithmOID(
			Collection<String> hashAlgorithms) {
		// Same order as the name variant, compared against the dotted OID strings of the Bouncy
		// Castle identifier constants.
		if (hashAlgorithms.contains(NISTObjectIdentifiers.id_sha512.getId())) {
			return NISTObjectIdentifiers.id_sha512.getId();
		}
		if (hashAlgorithms.contains(NISTObjectIdentifiers.id_sha384.getId())) {
			return NISTObjectIdentifiers.id_sha384.getId();
		}
		if (hashAlgorithms.contains(NISTObjectIdentifiers.id_sha256.getId())) {
			return NISTObjectIdentifiers.id_sha256.getId();
		}
		if (hashAlgorithms.contains(TeleTrusTObjectIdentifiers.ripemd256
				.getId())) {
			return TeleTrusTObjectIdentifiers.ripemd256.getId();
		}
		if (hashAlgorithms.contains(NISTObjectIdentifiers.id_sha224.getId())) {
			return NISTObjectIdentifiers.id_sha224.getId();
		}
		if (hashAlgorithms.contains(TeleTrusTObjectIdentifiers.ripemd160
				.getId())) {
			return TeleTrusTObjectIdentifiers.ripemd160.getId();
		}
		// return SHA1 if no algorithm is supported
		return OIWObjectIdentifiers.idSHA1.getId();
	}

}
