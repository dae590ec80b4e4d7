/*
 * Matches public key certificates against a usage named by text: the certificate overload takes
 * the certificate's CertificateUsage and hands it to accept(CertificateUsage), which maps the name
 * onto that usage's flags and qualifiers.
 */
package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * Accepts public key certificates whose usage fits a named usage ("signature",
 * "signature_with_nonrepudiation", "qualified_signature", "encryption",
 * "authentication_and_encryption", "ca", ...). The names are those of {@link CertificateUsage};
 * an unknown name accepts every public key certificate.
 */
public class CertificateUsageFilter implements IX509CertificateFilter {

	public static CertificateUsageFilter createFromName(String name) {
		return new CertificateUsageFilter(name);
	}

	private final String name;

	protected CertificateUsageFilter(String name) {
		super();
		this.name = name == null ? CertificateUsage.NAME_UNKNOWN : name;
	}

	@Override
	public boolean accept(IX509Certificate targetCertificate) {
		// Attribute certificates, null, and public key certificates without a usage are refused
		// before the name is looked at, even when the name is unknown.
		if (!(targetCertificate instanceof IX509PublicKeyCertificate)) {
			return false;
		}
		CertificateUsage usage = ((IX509PublicKeyCertificate) targetCertificate).getCertificateUsage();
		if (usage == null) {
			return false;
		}
		return accept(usage);
	}

	/**
	 * true if a certificate with <code>usage</code> fits this filter.
	 */
	public boolean accept(CertificateUsage usage) {
		// Names are compared case-sensitively in this order; for example the encryption name
		// accepts any usage with isEncryption, even one that also signs.
		if (CertificateUsage.NAME_AUTHENTICATION_AND_ENCRYPTION.equals(name)) {
			return usage.isAuthentication() || usage.isEncryption();
		} else if (CertificateUsage.NAME_ENCRYPTION.equals(name)) {
			return usage.isEncryption();
		} else if (CertificateUsage.NAME_SIGNATURE.equals(name)) {
			return usage.isSignature();
		} else if (CertificateUsage.NAME_SIGNATURE_WITH_NONREPUDIATION.equals(name)) {
			return usage.isSignature() && usage.isX509NonRepudiation();
		} else if (CertificateUsage.NAME_SIGNATURE_WITHOUT_NONREPUDIATION.equals(name)) {
			return usage.isSignature() && !usage.isX509NonRepudiation();
		} else if (CertificateUsage.NAME_QUALIFIED_SIGNATURE.equals(name)
				|| CertificateUsage.NAME_SIGNATURE_QUALIFIED.equals(name)) {
			// Both qualified-signature names behave the same: a signature usage that also has the
			// QC qualifier.
			return usage.isSignature() && usage.hasQualifier(CertificateUsage.QUALIFIER_QC);
		} else if (CertificateUsage.NAME_CA.equals(name)) {
			// The CA name needs either key cert sign or CRL sign, not both.
			return usage.isX509KeyCertSign() || usage.isX509CRLSign();
		}
		// Any other name, NAME_UNKNOWN included, accepts every usage.
		return true;
	}

	/**
	 * The usage this filter asks for.
	 */
	public CertificateUsage getCertificateUsage() {
		// A new usage is built from the name on each call.
		return CertificateUsage.createFromName(name);
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean isX509NonRepudiation() {
		// true for the non-repudiation name and both qualified-signature names, although accept
		// checks non-repudiation only for the first of these.
		return CertificateUsage.NAME_SIGNATURE_WITH_NONREPUDIATION.equals(name)
				|| CertificateUsage.NAME_QUALIFIED_SIGNATURE.equals(name)
				|| CertificateUsage.NAME_SIGNATURE_QUALIFIED.equals(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
