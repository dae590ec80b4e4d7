/*
 * Flattens a certificate validation state into display strings. The constructor first sets every
 * field to a placeholder, then overwrites fields from several sources: the X.509 target, the first
 * digest of the certificate's signature state, a completed OCSP check or else a CRL check, and the
 * certificate path's validation model. A field keeps its placeholder when its source is absent.
 * getLabel maps a validation state to a localized valid, unknown or invalid text.
 */
package de.obvara.stage.report.model;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVTCertificate;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessageBundle;

/**
 * The Certificate Model
 */
public abstract class Certificate {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/** The validation state */
	public IVSCertificate state;

	/** The serial number */
	public String serial;

	/** The issuer */
	public String issuer;

	/** The hash */
	public String hash;

	/** The hash algorithm */
	public String hashAlg;

	/** Valid from date */
	public String validFrom;

	/** Valid to date */
	public String validTo;

	/**
	 * "OCSP" or "CRL" for the method used, otherwise the localized no-method text.
	 */
	public String revocationCheck;

	/**
	 * Localized label of the successful revocation request, or "n/a".
	 */
	public String revocationCheckResult;

	/**
	 * Validation model from the certificate path state, or "n/a".
	 */
	public String validationModel;
	/** The attributes */
	public Attribute[] attributes;

	/**
	 * The constructor.
	 * 
	 * @param validationState
	 *            The validation state
	 */
	public Certificate(IVSCertificate validationState) {
		this.state = validationState;

		// Placeholders; issuer and serial start empty rather than "n/a".
		this.serial = "";
		this.issuer = "";
		this.hash = "n/a";
		this.hashAlg = "n/a";
		this.validFrom = "n/a";
		this.validTo = "n/a";
		this.revocationCheck = Msg.getString("report.NoMethod", new Object[] {});
		this.revocationCheckResult = "n/a";
		this.validationModel = "n/a";
		this.attributes = null;

		// A target or implementation of another type makes these casts throw ClassCastException.
		IVTCertificate validationTarget = (IVTCertificate) state.getValidationTarget();
		if (validationTarget != null) {
			IX509Certificate certificate = (IX509Certificate) validationTarget.getImpl();

			this.issuer = certificate.getIssuerX500Principal().toString();
			this.serial = certificate.getSerialNumber().toString();

			// Both dates share one try. If formatting validFrom throws, validTo keeps "n/a" as
			// well; if only validTo throws, validFrom stays set.
			try {
				this.validFrom = Report.DATE_FORMAT.format(certificate.getNotBefore());
				this.validTo = Report.DATE_FORMAT.format(certificate.getNotAfter());
			} catch (Exception e) {
				// nothing to do
			}
			attributes = createAttributes(certificate.getX509Attributes());
		}

		IVSSignature signatureState = state.getSignatureState();
		if (signatureState != null) {

			IVSDigest digestState = null;
			// Only the first digest state is reported. The reference digest is preferred, with the
			// calculated digest as fallback, rendered as a hex string.
			if (signatureState.getDigestStates() != null && signatureState.getDigestStates().length > 0) {
				digestState = signatureState.getDigestStates()[0];
			}
			if (digestState != null) {
				hashAlg = digestState.getAlgorithmName();
				byte[] hashValue = digestState.getReferenceDigest();
				if (hashValue == null) {
					hashValue = digestState.getCalculatedDigest();
				}
				if (hashValue != null) {
					hash = HexTools.bytesToHexString(hashValue);
				}
			}
		}

		// a revocation check is reported only if it completed with severity 0
		IVSOCSP ocspState = state.getOCSPState();
		// OCSP takes precedence, and CRL is consulted only when OCSP does not qualify. E.g. OCSP
		// severity 1 with CRL severity 0 gives "CRL".
		if (ocspState != null && !ocspState.isUndefined() && ocspState.getSeverity() == 0) {
			this.revocationCheck = "OCSP";
			this.revocationCheckResult = getLabel(ocspState.getSuccessfulRequestState());
		} else {
			IVSCRL crlState = state.getCRLState();
			if (crlState != null && !crlState.isUndefined() && crlState.getSeverity() == 0) {
				this.revocationCheck = "CRL";
				this.revocationCheckResult = getLabel(crlState.getSuccessfulRequestState());
			}
		}

		IVSCertificatePath certificatePathState = state.getCertificatePathState();
		if (certificatePathState != null && certificatePathState.getValidationModel() != null) {
			this.validationModel = certificatePathState.getValidationModel();
		}
	}

	/**
	 * @param attributes
	 *            The input attributes
	 * @return Our attributes instances
	 */
	protected Attribute[] createAttributes(IX509Attribute[] attributes) {
		// Null input yields null rather than an empty array, so attributes can stay null.
		if (attributes == null) {
			return null;
		}

		Attribute[] result = new Attribute[attributes.length];
		for (int i = 0; i < attributes.length; i++) {
			result[i] = new Attribute(attributes[i]);
		}
		return result;
	}

	/**
	 * Simple label handling
	 * 
	 * @param state
	 *            The input state
	 * @return The label
	 */
	protected String getLabel(IValidationState state) {
		// Checks run in the order valid, unknown, invalid; a state matching none falls through to
		// "n/a".
		if (state == null) {
			return "n/a";
		} else if (state.isValid()) {
			return Msg.getString("report.Valid", new Object[] {});
		} else if (state.isUnknown()) {
			return Msg.getString("report.Unknown", new Object[] {});
		} else if (state.isInvalid()) {
			return Msg.getString("report.Invalid", new Object[] {});
		}
		return "n/a";
	}
}
