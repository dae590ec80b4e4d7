package de.obvara.security.standard.validation;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;

import java.io.IOException;
import java.util.Locale;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

/**
 * Helpers to tell qualified certificates (EU qualified certificate statements, German
 * signature law / Common PKI policies) from others.
 */
public class QCTools {

	/**
	 * The ISIS-MTT / Common PKI certificate policy of accredited CAs (1.3.36.8.1.1).
	 */
	public static final String OID_ISISMTT_CP_ACCREDITED = "1.3.36.8.1.1"; //$NON-NLS-1$

	/**
	 * true if a certificate of the path postulates to be qualified.
	 */
	public static boolean isQualificationPostulated(IX509CertificatePath path) throws IOException {
		// A null path counts as not qualified instead of failing.
		if (path == null) {
			return false;
		}
		// One certificate claiming qualification is enough, whatever its position in the path.
		for (int i = 1; i <= path.size(); i++) {
			if (isQualificationPostulated(path.getCertificate(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * true if the certificate claims to be a qualified certificate: by the ETSI QcCompliance
	 * statement or the accredited ISIS-MTT policy.
	 */
	public static boolean isQualificationPostulated(IX509Certificate certificate) throws IOException {
		if (certificate == null) {
			return false;
		}
		// Either marker suffices. The policies are read only when the ETSI statement is absent.
		return hasETSIQCComplianceStatement(certificate) || hasISISMTTAccreditedAccreditedPolicy(certificate);
	}

	/**
	 * true if the path's trust anchor is a root of the German accreditation authority
	 * (Bundesnetzagentur, formerly RegTP).
	 */
	public static boolean isBNETZAIssued(IX509CertificatePath path) throws IOException {
		if (path == null || path.getRootCertificate() == null) {
			return false;
		}
		IX509Certificate root = path.getRootCertificate();
		// Lower-casing with Locale.ROOT keeps the match independent of the default locale; a
		// Turkish locale, for example, would lower-case "I" to a dotless i.
		String name = root.getIssuerX500Principal().getName().toLowerCase(Locale.ROOT);
		// Plain substring tests: any of the three words found anywhere in the root's issuer name
		// is enough.
		return name.contains("bundesnetzagentur") || name.contains("regtp") //$NON-NLS-1$ //$NON-NLS-2$
				|| name.contains("regulierungsbeh"); //$NON-NLS-1$
	}

	/**
	 * true if the qualified certificate statements contain the ETSI QcCompliance statement.
	 */
	public static boolean hasETSIQCComplianceStatement(IX509Certificate certificate) throws IOException {
		// A missing extension means no statement. An extension value that is not a sequence makes
		// ASN1Sequence.getInstance throw IllegalArgumentException instead of returning false.
		ASN1Primitive value = CertificateTools.getExtensionValue(certificate, Extension.qCStatements.getId());
		if (value == null) {
			return false;
		}
		ASN1Sequence statements = ASN1Sequence.getInstance(value);
		for (int i = 0; i < statements.size(); i++) {
			QCStatement statement = QCStatement.getInstance(statements.getObjectAt(i));
			if (ETSIQCObjectIdentifiers.id_etsi_qcs_QcCompliance.equals(statement.getStatementId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * true if the certificate policies contain the accredited ISIS-MTT policy.
	 */
	public static boolean hasISISMTTAccreditedAccreditedPolicy(IX509Certificate certificate) throws IOException {
		ASN1Primitive value = CertificateTools.getExtensionValue(certificate, Extension.certificatePolicies.getId());
		if (value == null) {
			return false;
		}
		// Only the policy identifier is compared. Policy qualifiers are ignored.
		for (PolicyInformation policy : CertificatePolicies.getInstance(value).getPolicyInformation()) {
			if (OID_ISISMTT_CP_ACCREDITED.equals(policy.getPolicyIdentifier().getId())) {
				return true;
			}
		}
		return false;
	}

	private QCTools() {
	}
}
