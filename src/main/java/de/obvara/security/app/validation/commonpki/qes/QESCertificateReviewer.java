package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSQCState;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Reviews a validated certificate for qualification (qualified certificate for
 * qualified signatures): the end entity certificate and the issuers of its path
 * are checked against the extension profiles and the rules of the subclass; the
 * result is the QC state of the certificate state.
 */
public abstract class QESCertificateReviewer implements
		IReviewer<IX509Certificate, IVSCertificate> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The ISIS-MTT / Common PKI DateOfCertGen extension.
	 */
	protected static final String DATE_OF_CERT_GEN = "1.3.36.8.3.1"; //$NON-NLS-1$

	/**
	 * Given to every QC state this reviewer creates; the no-argument constructor uses
	 * IValidationState.SEVERITY_ERROR.
	 */
	private final int severity;

	public QESCertificateReviewer() {
		this(IValidationState.SEVERITY_ERROR);
	}

	public QESCertificateReviewer(int severity) {
		super();
		this.severity = severity;
	}

	/**
	 * Checks of the end entity certificate state; nothing by default.
	 */
	protected void eeBasicProcess(IVSCertificate vsCertificate,
			IValidationParameters parameters, VSQCState state, boolean chainHealthy) {
	}

	/**
	 * The extension profiles for the end entity certificate.
	 */
	protected IExtensionProfileSet eeCreateExtensionProfileSet(IX509Certificate certificate,
			IValidationParameters parameters) {
		return ExtensionProfileSet.createDefault();
	}

	protected void eeValidateAttributeCertificate(IX509AttributeCertificate certificate,
			IValidationParameters parameters, VSQCState state) {
	}

	protected void eeValidateSign(IX509PublicKeyCertificate certificate,
			IValidationParameters parameters, VSQCState state) {
	}

	protected void eeValidateTimestamp(IX509PublicKeyCertificate certificate,
			IValidationParameters parameters, VSQCState state) {
	}

	/**
	 * The date the certificate was generated: the DateOfCertGen extension, else the
	 * begin of its validity.
	 */
	protected Date getDateOfCertGen(IX509Certificate certificate, VSQCState state) {
		try {
			// A DateOfCertGen that cannot be decoded invalidates the state but still falls back to
			// notBefore, the same as when the extension is absent.
			ASN1Primitive value = CertificateTools.getExtensionValue(certificate, DATE_OF_CERT_GEN);
			if (value != null) {
				return ASN1GeneralizedTime.getInstance(value).getDate();
			}
		} catch (IOException | ParseException | IllegalArgumentException e) {
			state.invalidate(Msg.getString("QESCertificateReviewer.ErrorDateOfCertGen")); //$NON-NLS-1$
		}
		return certificate.getNotBefore();
	}

	public int getSeverity() {
		return severity;
	}

	/**
	 * @return The profile (policy) qualification is reviewed against.
	 */
	protected abstract CommonPKIProfile getValidityPolicy();

	/**
	 * Checks of an issuer certificate state; nothing by default.
	 */
	protected void issuerBasicProcess(IVSCertificate vsCertificate,
			IValidationParameters parameters, VSQCState state, boolean chainHealthy) {
	}

	/**
	 * The extension profiles for an issuer certificate.
	 */
	protected IExtensionProfileSet issuerCreateExtensionProfileSet(
			IX509Certificate certificate, IValidationParameters parameters) {
		return ExtensionProfileSet.createDefault();
	}

	@Override
	public IVSCertificate review(IX509Certificate certificate, IVSCertificate state,
			IValidationParameters parameters) {
		// A null certificate or state returns the given state unchanged, with no QC state
		// attached.
		if (certificate == null || state == null) {
			return state;
		}
		VSQCState qcState = new VSQCState(getSeverity());
		qcState.setValidityPolicyID(getValidityPolicy());
		IVSCertificatePath pathState = state.getCertificatePathState();
		// A missing path counts as unhealthy and raises the state to unknown, but the end entity
		// checks below still run.
		boolean chainHealthy = pathState != null && !pathState.isInvalid();
		if (pathState == null) {
			qcState.addMessage(ValidationMessage.createError(Msg.getString(
					"QESCertificateReviewer.NoCertificatePath"))); //$NON-NLS-1$
			qcState.increaseState(IValidationState.STATE_UNKNOWN);
		}
		// end entity
		eeBasicProcess(state, parameters, qcState, chainHealthy);
		// The end entity is checked before the issuers, so its messages come first in the QC
		// state.
		validateExtensions(certificate, eeCreateExtensionProfileSet(certificate, parameters),
				qcState);
		if (certificate instanceof IX509AttributeCertificate) {
			eeValidateAttributeCertificate((IX509AttributeCertificate) certificate, parameters,
					qcState);
		} else if (certificate instanceof IX509PublicKeyCertificate) {
			// Without parameters, a public-key certificate is reviewed as a signing certificate,
			// not a timestamping one.
			if (parameters != null && parameters.getKeyPurpose() == EnumKeyPurpose.TIMESTAMPING) {
				eeValidateTimestamp((IX509PublicKeyCertificate) certificate, parameters, qcState);
			} else {
				eeValidateSign((IX509PublicKeyCertificate) certificate, parameters, qcState);
			}
		}
		// issuers up to (not including) the trust anchor
		if (pathState != null && pathState.getCertificateStates() != null) {
			for (IVSCertificate issuerState : pathState.getCertificateStates()) {
				IX509Certificate issuer = issuerState.getX509Certificate();
				// Skips the end entity if it appears in its own path, and skips self-signed
				// certificates, which are treated as the trust anchor.
				if (issuer == null || CertificateTools.equals(issuer, certificate)
						|| CertificateTools.isSelfSigned(issuer)) {
					continue;
				}
				issuerBasicProcess(issuerState, parameters, qcState, chainHealthy);
				validateExtensions(issuer, issuerCreateExtensionProfileSet(issuer, parameters),
						qcState);
			}
		}
		// The QC state is set on the returned object, so callers must use the return value rather
		// than the state they passed in.
		VSCertificate result = ValidationState.castOrCopy(state, VSCertificate.class);
		result.setQcState(qcState);
		return result;
	}

	protected void validateExtensions(IX509Certificate certificate, IExtensionProfileSet profiles,
			VSQCState state) {
		// A null profile set skips the extension checks, so a subclass can opt out by returning
		// null from either create method.
		if (profiles == null) {
			return;
		}
		IValidationState result = new ExtensionProfileValidator().validate(certificate, profiles);
		state.increaseState(result);
		state.addMessages(result.getMessages());
	}

}
