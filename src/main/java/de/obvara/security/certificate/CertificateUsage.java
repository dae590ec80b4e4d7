/*
 * Models the nine X.509 key usage bits plus optional string qualifiers, and maps between those
 * bits and a small set of named usage categories. Predefined constants cover the common
 * categories; createFromName turns a category name into one of them, and getName classifies any
 * instance back into a name by testing bits in a fixed order. KEYUSAGE_INDICES ties bit names and
 * digit strings to the positions that the array constructor reads and getX509KeyUsage writes. The
 * copy constructor keeps the bits of a base usage and appends further qualifiers.
 */
package de.obvara.security.certificate;

import de.obvara.tools.message.IMessageBundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to specify what kind of signatures an associated
 * certificate is intended to create.
 */
public class CertificateUsage {
	public static final String KEYUSAGE_CRL_SIGN = "cRLSign"; //$NON-NLS-1$

	public static final String KEYUSAGE_DATA_ENCIPHERMENT = "dataEncipherment"; //$NON-NLS-1$

	public static final String KEYUSAGE_DECIPHER_ONLY = "decipherOnly"; //$NON-NLS-1$

	public static final String KEYUSAGE_DIGITAL_SIGNATURE = "digitalSignature"; //$NON-NLS-1$

	public static final String KEYUSAGE_ENCIPHER_ONLY = "encipherOnly"; //$NON-NLS-1$

	public static final String KEYUSAGE_NON_REPUDIATION = "nonRepudiation"; //$NON-NLS-1$

	public static final String KEYUSAGE_KEY_AGREEMENT = "keyAgreement"; //$NON-NLS-1$

	public static final String KEYUSAGE_KEY_CERT_SIGN = "keyCertSign"; //$NON-NLS-1$

	public static final String KEYUSAGE_KEY_ENCIPHERMENT = "keyEncipherment"; //$NON-NLS-1$

	/**
	 * Both the bit name and its position as a decimal string map to the same index, so lookups
	 * accept either form, e.g. "keyCertSign" and "5" both give 5; filled by the static block
	 * below.
	 */
	public static final Map<String, Integer> KEYUSAGE_INDICES = new HashMap<String, Integer>();

	/**
	 * Positional arguments are digitalSignature, nonRepudiation, keyEncipherment,
	 * dataEncipherment; signing plus both encipherment bits, which getName reports as
	 * authentication_and_encryption.
	 */
	public static final CertificateUsage AUTHENTICATION_AND_ENCRYPTION = new CertificateUsage(
			true, false, true, true);

	/**
	 * Only positions 5 and 6, keyCertSign and cRLSign, are set, which getName maps to ca.
	 */
	public static final CertificateUsage CA = new CertificateUsage(new boolean[] {
			false, false, false, false, false, true, true, false, false });

	public static final CertificateUsage ENCRYPTION = new CertificateUsage(
			false, false, true, true);

	/**
	 * The message bundle for this class
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String NAME_AUTHENTICATION_AND_ENCRYPTION = "authentication_and_encryption";

	public static final String NAME_CA = "ca";

	public static final String NAME_ENCRYPTION = "encryption";

	/**
	 * The name for an unspecified certificate qualification
	 */
	public static final String NAME_QUALIFIED_SIGNATURE = "qualified_signature";

	public static final String NAME_SIGNATURE = "signature";

	public static final String NAME_SIGNATURE_QUALIFIED = "signature_qualified";

	public static final String NAME_SIGNATURE_WITH_NONREPUDIATION = "signature_with_nonrepudiation";

	public static final String NAME_SIGNATURE_WITHOUT_NONREPUDIATION = "signature_without_nonrepudiation";

	public static final String NAME_UNKNOWN = "unknown";

	/**
	 * The qualifier for qualified certificates
	 */
	public static final String QUALIFIER_QC = "qualifiedCertificate";

	public static final CertificateUsage SIGNATURE_WITH_NONREPUDIATION = new CertificateUsage(
			true, true, false, false);

	public static final CertificateUsage SIGNATURE_WITHOUT_NONREPUDIATION = new CertificateUsage(
			true, false, false, false);

	/**
	 * Same bits as SIGNATURE_WITH_NONREPUDIATION; only the qualifiedCertificate qualifier makes
	 * getName return qualified_signature, and equals treats the two constants as equal.
	 */
	public static final CertificateUsage SIGNATURE_QUALIFIED = new CertificateUsage(
			true, true, false, false, QUALIFIER_QC);

	/**
	 * All nine bits clear; getName yields unknown, and createFromName returns this for any
	 * unmatched name.
	 */
	public static final CertificateUsage UNKNOWN = new CertificateUsage(
			new boolean[] { false, false, false, false, false, false, false,
					false, false });

	static {
		KEYUSAGE_INDICES.put(KEYUSAGE_DIGITAL_SIGNATURE, 0);
		KEYUSAGE_INDICES.put(KEYUSAGE_NON_REPUDIATION, 1);
		KEYUSAGE_INDICES.put(KEYUSAGE_KEY_ENCIPHERMENT, 2);
		KEYUSAGE_INDICES.put(KEYUSAGE_DATA_ENCIPHERMENT, 3);
		KEYUSAGE_INDICES.put(KEYUSAGE_KEY_AGREEMENT, 4);
		KEYUSAGE_INDICES.put(KEYUSAGE_KEY_CERT_SIGN, 5);
		KEYUSAGE_INDICES.put(KEYUSAGE_CRL_SIGN, 6);
		KEYUSAGE_INDICES.put(KEYUSAGE_ENCIPHER_ONLY, 7);
		KEYUSAGE_INDICES.put(KEYUSAGE_DECIPHER_ONLY, 8);
		KEYUSAGE_INDICES.put("0", 0);
		KEYUSAGE_INDICES.put("1", 1);
		KEYUSAGE_INDICES.put("2", 2);
		KEYUSAGE_INDICES.put("3", 3);
		KEYUSAGE_INDICES.put("4", 4);
		KEYUSAGE_INDICES.put("5", 5);
		KEYUSAGE_INDICES.put("6", 6);
		KEYUSAGE_INDICES.put("7", 7);
		KEYUSAGE_INDICES.put("8", 8);
	}

	/**
	 * Both qualified names give the same constant, and plain signature maps to the variant without
	 * nonRepudiation. A null or unmatched name falls through to UNKNOWN because each test calls
	 * equals on the constant.
	 */
	public static CertificateUsage createFromName(String name) {
		if (NAME_AUTHENTICATION_AND_ENCRYPTION.equals(name)) {
			return AUTHENTICATION_AND_ENCRYPTION;
		} else if (NAME_CA.equals(name)) {
			return CA;
		} else if (NAME_ENCRYPTION.equals(name)) {
			return ENCRYPTION;
		} else if (NAME_QUALIFIED_SIGNATURE.equals(name)) {
			return SIGNATURE_QUALIFIED;
		} else if (NAME_SIGNATURE_QUALIFIED.equals(name)) {
			return SIGNATURE_QUALIFIED;
		} else if (NAME_SIGNATURE.equals(name)) {
			return SIGNATURE_WITHOUT_NONREPUDIATION;
		} else if (NAME_SIGNATURE_WITH_NONREPUDIATION.equals(name)) {
			return SIGNATURE_WITH_NONREPUDIATION;
		} else if (NAME_SIGNATURE_WITHOUT_NONREPUDIATION.equals(name)) {
			return SIGNATURE_WITHOUT_NONREPUDIATION;
		} else {
			return UNKNOWN;
		}
	}

	/**
	 * Returns the non-null argument itself, not a copy, when the other is null, and null only when
	 * both are. Otherwise concatenates in order and keeps duplicates, e.g. {"a"} and {"a","b"}
	 * give {"a","a","b"}.
	 */
	static protected String[] mergeQualifiers(final String[] qualifiers1,
			final String[] qualifiers2) {
		if (qualifiers1 == null) {
			if (qualifiers2 == null) {
				return null;
			}
			return qualifiers2;
		}
		if (qualifiers2 == null) {
			return qualifiers1;
		}
		String[] result = new String[qualifiers1.length + qualifiers2.length];
		System.arraycopy(qualifiers1, 0, result, 0, qualifiers1.length);
		System.arraycopy(qualifiers2, 0, result, qualifiers1.length,
				qualifiers2.length);
		return result;
	}

	private final boolean cRLSign;

	private final boolean dataEncipherment;

	private final boolean decipherOnly;

	private final boolean digitalSignature;

	private final boolean encipherOnly;

	private final boolean keyAgreement;

	private final boolean keyCertSign;

	private final boolean keyEncipherment;

	private final boolean nonRepudiation;

	private final String[] qualifiers;

	/**
	 * Sets only the four listed bits; the other five are always false. Called with no qualifiers,
	 * Java passes an empty array, so qualifiers is empty rather than null.
	 */
	public CertificateUsage(boolean digitalSignature, boolean nonRepudiation,
			boolean keyEncipherment, boolean dataEncipherment, String... qualifier) {
		super();
		this.digitalSignature = digitalSignature;
		this.nonRepudiation = nonRepudiation;
		this.keyEncipherment = keyEncipherment;
		this.dataEncipherment = dataEncipherment;
		this.qualifiers = qualifier;
		// values not specified in contructor
		this.keyAgreement = false;
		this.keyCertSign = false;
		this.cRLSign = false;
		this.encipherOnly = false;
		this.decipherOnly = false;
	}

	/**
	 * Reads positions 0 to 8 in KEYUSAGE_INDICES order and ignores extra elements. The asserts run
	 * only with assertions enabled; otherwise a null or shorter array fails with
	 * NullPointerException or ArrayIndexOutOfBoundsException.
	 */
	public CertificateUsage(boolean[] flags, String... qualifier) {
		assert (flags != null);
		assert (flags.length >= 9);
		this.digitalSignature = flags[0];
		this.nonRepudiation = flags[1];
		this.keyEncipherment = flags[2];
		this.dataEncipherment = flags[3];
		this.keyAgreement = flags[4];
		this.keyCertSign = flags[5];
		this.cRLSign = flags[6];
		this.encipherOnly = flags[7];
		this.decipherOnly = flags[8];
		this.qualifiers = qualifier;
	}

	/**
	 * Copies all nine bits from base and appends the new qualifiers after those of base, so
	 * SIGNATURE_WITH_NONREPUDIATION plus QUALIFIER_QC yields a usage named qualified_signature.
	 */
	public CertificateUsage(CertificateUsage base, String... qualifier) {
		super();
		this.digitalSignature = base.isX509DigitalSignature();
		this.nonRepudiation = base.isX509NonRepudiation();
		this.keyEncipherment = base.isX509KeyEncipherment();
		this.dataEncipherment = base.isX509DataEncipherment();
		this.keyAgreement = base.isX509KeyAgreement();
		this.keyCertSign = base.isX509KeyCertSign();
		this.cRLSign = base.isX509CRLSign();
		this.encipherOnly = base.isX509EncipherOnly();
		this.decipherOnly = base.isX509DecipherOnly();
		this.qualifiers = mergeQualifiers(base.getQualifiers(), qualifier);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof CertificateUsage) {
			CertificateUsage other = (CertificateUsage) obj;
			// Compares the nine bits only; usages that differ just in qualifiers count as equal.
			return (this.digitalSignature == other.digitalSignature)
					&& (this.nonRepudiation == other.nonRepudiation)
					&& (this.keyEncipherment == other.keyEncipherment)
					&& (this.dataEncipherment == other.dataEncipherment)
					&& (this.keyAgreement == other.keyAgreement)
					&& (this.keyCertSign == other.keyCertSign)
					&& (this.cRLSign == other.cRLSign)
					&& (this.encipherOnly == other.encipherOnly)
					&& (this.decipherOnly == other.decipherOnly);
		}
		return false;
	}

	public String getLabel() {
		// The message key is the prefix plus getName, e.g. CertificateUsage.ca for the CA
		// constant.
		return Msg.getString("CertificateUsage." + getName());//$NON-NLS-1$
	}

	/**
	 * Check order settles overlaps: nonRepudiation wins, so nonRepudiation plus both encipherment
	 * bits names signature_with_nonrepudiation. Encryption names need both encipherment bits;
	 * keyEncipherment alone with digitalSignature falls to the digitalSignature branch. ca is
	 * chosen only when no earlier rule matched.
	 */
	public String getName() {
		if (nonRepudiation) {
			if (hasQualifier(QUALIFIER_QC)) {
				return NAME_QUALIFIED_SIGNATURE;
			}
			return NAME_SIGNATURE_WITH_NONREPUDIATION;
		} else if (dataEncipherment && keyEncipherment) {
			if (digitalSignature) {
				return NAME_AUTHENTICATION_AND_ENCRYPTION;
			}
			return NAME_ENCRYPTION;
		} else if (digitalSignature) {
			if (hasQualifier(QUALIFIER_QC)) {
				return NAME_QUALIFIED_SIGNATURE;
			}
			return NAME_SIGNATURE_WITHOUT_NONREPUDIATION;
		} else if (cRLSign || keyCertSign) {
			return NAME_CA;
		}
		return NAME_UNKNOWN;
	}

	public String[] getQualifiers() {
		if (qualifiers == null) {
			return null;
		}
		// Returns a copy, so callers cannot change this instance's array through the result.
		return Arrays.copyOf(qualifiers, qualifiers.length);
	}

	public boolean[] getX509KeyUsage() {
		// A fresh array each call, in KEYUSAGE_INDICES positions, so passing it to the array
		// constructor reproduces these bits.
		boolean[] flags = new boolean[9];
		flags[0] = digitalSignature;
		flags[1] = nonRepudiation;
		flags[2] = keyEncipherment;
		flags[3] = dataEncipherment;
		flags[4] = keyAgreement;
		flags[5] = keyCertSign;
		flags[6] = cRLSign;
		flags[7] = encipherOnly;
		flags[8] = decipherOnly;
		return flags;
	}

	/**
	 * Test if {@code qualifier} is set.
	 * 
	 * @param qualifier
	 * @return {@code true}, if qualifier is on the list
	 */
	public boolean hasQualifier(String qualifier) {
		// A missing qualifiers array means no qualifier; matching is by exact string equality.
		if (qualifiers == null) {
			return false;
		}
		for (String q : qualifiers) {
			if (q.equals(qualifier)) {
				return true;
			}
		}
		return false;
	}

	public boolean isAuthentication() {
		// Same test as isSignatureWithoutNonRepudiation.
		return digitalSignature && !nonRepudiation;
	}

	public boolean isEncryption() {
		// Either encipherment bit suffices here, unlike getName, which needs both for the
		// encryption names.
		return dataEncipherment || keyEncipherment;
	}

	public boolean isSignature() {
		// A usage with only nonRepudiation counts as signature but not as authentication.
		return digitalSignature || nonRepudiation;
	}

	public boolean isSignatureWithNonRepudiation() {
		return nonRepudiation;
	}

	public boolean isSignatureWithoutNonRepudiation() {
		return digitalSignature && !nonRepudiation;
	}

	public boolean isX509CRLSign() {
		return cRLSign;
	}

	public boolean isX509DataEncipherment() {
		return dataEncipherment;
	}

	public boolean isX509DecipherOnly() {
		return decipherOnly;
	}

	public boolean isX509DigitalSignature() {
		return digitalSignature;
	}

	public boolean isX509EncipherOnly() {
		return encipherOnly;
	}

	public boolean isX509KeyAgreement() {
		return keyAgreement;
	}

	public boolean isX509KeyCertSign() {
		return keyCertSign;
	}

	public boolean isX509KeyEncipherment() {
		return keyEncipherment;
	}

	public boolean isX509NonRepudiation() {
		return nonRepudiation;
	}

	@Override
	public String toString() {
		// Lists set bits in alphabetical order, each followed by a space; with no bits set the
		// result is empty, and qualifiers are not included.
		StringBuilder result = new StringBuilder();
		if (cRLSign) {
			result.append("cRLSign ");
		}
		if (dataEncipherment) {
			result.append("dataEncipherment ");
		}
		if (decipherOnly) {
			result.append("decipherOnly ");
		}
		if (digitalSignature) {
			result.append("digitalSignature ");
		}
		if (encipherOnly) {
			result.append("encipherOnly ");
		}
		if (keyAgreement) {
			result.append("keyAgreement ");
		}
		if (keyCertSign) {
			result.append("keyCertSign ");
		}
		if (keyEncipherment) {
			result.append("keyEncipherment ");
		}
		if (nonRepudiation) {
			result.append("nonRepudiation ");
		}
		return result.toString();
	}
}
