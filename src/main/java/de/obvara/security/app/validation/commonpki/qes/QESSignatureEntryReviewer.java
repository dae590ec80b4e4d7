/*
 * Checks the validation state of a signature entry for QES compliance. review skips null inputs;
 * otherwise validate builds a new qualification record and review stores it on the entry state.
 * The record is seeded with the subclass's getValidityPolicy and this reviewer's severity. Then it
 * checks the signer certificate, each attribute certificate and each timestamp state, and every
 * check writes messages or raises the state on that same VSQualification. Only the signer
 * certificate check reads the validation parameters.
 */
package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.VSQualification;
import de.obvara.security.standard.validation.VSQualificationDefault;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IQCInfo;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSQCState;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Iterator;
import java.util.List;

/**
 * A reviewer for checking {@link ISignatureEntry} instances for complying to QES
 * profiles.
 */
public abstract class QESSignatureEntryReviewer implements IReviewer<ISignatureEntry, IVSSignatureEntry> {

	final static private IMessageBundle Msg = PACKAGE.Messages;

	final static private ILogger Log = PACKAGE.Log;

	/**
	 * Copied onto every qualification record this reviewer creates; the no-argument constructor
	 * uses 0.
	 */
	private final int severity;

	public QESSignatureEntryReviewer() {
		this(0);
	}

	public QESSignatureEntryReviewer(int severity) {
		super();
		this.severity = severity;
	}

	public int getSeverity() {
		return severity;
	}

	protected abstract CommonPKIProfile getValidityPolicy();

	@Override
	public IVSSignatureEntry review(ISignatureEntry input1, IVSSignatureEntry input2, IValidationParameters parameters) {

		// If either input is null, input2 is returned as it is (possibly null) and no
		// qualification is attached.
		if ((input1 == null) || (input2 == null)) {
			return input2;
		}
		IVSQualification qualificationState = validate(input2, parameters);

		// The cast requires the caller's state to be a VSSignatureEntry, otherwise a
		// ClassCastException is thrown. The qualification is stored on the caller's own object,
		// not on a copy.
		VSSignatureEntry vsSignatureEntry = (VSSignatureEntry) input2;
		vsSignatureEntry.setQualificationState(qualificationState);
		return vsSignatureEntry;
	}

	/**
	 * Validate a simple signature.
	 * 
	 */
	public IVSQualification validate(IVSSignatureEntry state, IValidationParameters parameters) {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Validating signature's QES compliance...");
		}
		// The record starts at state 0, and the checks below move it only through increaseState
		// and invalidate.
		VSQualification vsQualification = new VSQualificationDefault(0);
		vsQualification.setValidityPolicyID(getValidityPolicy());
		vsQualification.setSeverity(getSeverity());
		validate(state, vsQualification, parameters);
		return vsQualification;
	}

	/**
	 * Detailed signature validation
	 * 
	 */
	protected void validate(IVSSignatureEntry state, VSQualification vsQualification, IValidationParameters parameters) {

		IVSCertificate certificateState = state.getCertificateState();
		if (certificateState == null) {
			// A missing signer certificate state raises the state by 2 and records an error, but
			// the attribute certificates and timestamps are still checked.
			vsQualification.increaseState(2);
			vsQualification.addMessage(ValidationMessage.createError(Msg
					.getString("QESSignatureEntryReviewer.certificate.certificateStateMissing"))); //$NON-NLS-1$
		} else {
			validateCertificateState(certificateState, vsQualification, parameters);
		}
		// A null list is skipped and an empty list adds nothing. Elements are cast, so each one
		// must be an IVSCertificate.
		List aCertificateStates = state.getAttributeCertificateStates();
		if (aCertificateStates != null) {
			for (Iterator i = aCertificateStates.iterator(); i.hasNext();) {
				IVSCertificate aCertificateState = (IVSCertificate) i.next();
				validateAttributeCertificateState(aCertificateState, vsQualification);
			}
		}
		List timestampStates = state.getTimestampStates();
		if (timestampStates != null) {
			for (Iterator i = timestampStates.iterator(); i.hasNext();) {
				IVSTimestamp vsTimestamp = (IVSTimestamp) i.next();
				validateTimestampState(vsTimestamp, vsQualification);
			}
		}
	}

	protected void validateAttributeCertificateState(IVSCertificate state, VSQualification vsQualification) {
		IVSQCState qcState = state.getQcState();
		// The message severity is at least 1, so a certificate severity of 0 gives 1 and a
		// severity of 3 stays 3. This check only adds messages and never changes the qualification
		// state.
		int severity = Math.max(1, state.getSeverity());
		if (qcState == null) {
			vsQualification.addMessage(new ValidationMessage(severity, Msg
					.getString("QESSignatureEntryReviewer.certificate.qcStateMissing"))); //$NON-NLS-1$
		} else {
			if (!qcState.isValid()) {
				vsQualification.addMessage(new ValidationMessage(severity, Msg
						.getString("QESSignatureEntryReviewer.AttributeCertificateNotQualified"))); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Validation of the certificate state
	 * 
	 */
	protected void validateCertificateState(IVSCertificate state, VSQualification vsQualification, IValidationParameters parameters) {
		IVSQCState qcState = state.getQcState();
		if (qcState == null) {
			// Without a QC state the record is invalidated, and the QC info, the qualified check
			// and the key storage check are all skipped.
			vsQualification.invalidate(Msg.getString("QESSignatureEntryReviewer.certificate.qcStateMissing")); //$NON-NLS-1$
		} else {
			IQCInfo qcInfo = qcState.getQcInfo();
			vsQualification.setQcInfo(qcInfo);
			// A non-qualified QC state only produces a warning here; its effect on the result
			// comes from its own state, which is merged in on the next line.
			if (!qcState.isValid()) {
				vsQualification.addMessage(ValidationMessage.createWarning(Msg.getString("QESSignatureEntryReviewer.CertificateNotQualified")));
			}
			vsQualification.increaseState(qcState.getState());

			// The secure-device check applies only when the parameters request the digital
			// signature key purpose, so parameters must be non-null when a QC state exists.
			if (parameters.getKeyPurpose() == EnumKeyPurpose.DIGITAL_SIGNATURE && !qcInfo.isStoredOnSSCD()) {
				// a signing key not stored on a secure signature creation
				// device disqualifies the signature
				vsQualification.invalidate(ValidationMessage.createWarning(Msg.getString("QESSignatureEntryReviewer.CertificateNotOnQSCD")));
			}
		}
	}

	protected void validateTimestampState(IVSTimestamp vsTimestamp, VSQualification vsQualification) {
		IVSQualification qualificationState = vsTimestamp.getQualificationState();
		// Timestamp problems only add warnings; they never raise or invalidate the qualification
		// state.
		if (qualificationState == null) {
			vsQualification.addMessage(ValidationMessage.createWarning(Msg
					.getString("QESSignatureEntryReviewer.timestamp.tsqStateMissing"))); //$NON-NLS-1$
		} else {
			if (!qualificationState.isValid()) {
				vsQualification.addMessage(ValidationMessage.createWarning(Msg.getString("QESSignatureEntryReviewer.TimestampNotQualified")));
			}

		}
	}
}
