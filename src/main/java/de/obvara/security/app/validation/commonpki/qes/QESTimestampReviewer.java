/*
 * Checks a timestamp's validation state for QES compliance by inspecting the qualification already
 * recorded on each signature entry in the timestamp's signature container. review returns a new
 * VSTimestamp built from input2 and attaches the qualification to it. Each entry must carry a
 * qualification made under this reviewer's getValidityPolicy; a missing or foreign one raises the
 * state by 2. Matching entries merge their own state, so the entries need their qualifications set
 * before this reviewer runs.
 */
package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.standard.validation.VSQualification;
import de.obvara.security.standard.validation.VSQualificationDefault;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Iterator;
import java.util.List;

/**
 * {@link IReviewer} to check for assertion of QES timestamps.
 * <p>
 * {@link IVSSignatureEntry} instances contained in the assertion of the
 * {@link ITimestamp} the reviewer worked on will be reviewed using the given
 * policy.
 * 
 */
public abstract class QESTimestampReviewer implements
		IReviewer<ITimestamp, IVSTimestamp> {

	final static private IMessageBundle Msg = PACKAGE.Messages;

	final static private ILogger Log = PACKAGE.Log;

	/**
	 * Set only by the constructors; the default constructor uses 0.
	 */
	private int severity;

	public QESTimestampReviewer() {
		this(0);
	}

	public QESTimestampReviewer(int severity) {
		super();
		this.severity = severity;
	}

	public int getSeverity() {
		return severity;
	}

	protected abstract CommonPKIProfile getValidityPolicy();

	@Override
	public IVSTimestamp review(ITimestamp input1, IVSTimestamp input2,
			IValidationParameters parameters) {

		if ((input1 == null) || (input2 == null)) {
			return input2;
		}
		// Unlike the signature entry reviewer, which stores the result on the object it receives,
		// the qualification goes onto the new VSTimestamp and not onto input2.
		VSTimestamp vsTimestamp = new VSTimestamp(input2);
		IVSQualification qualification = validate(input2);
		vsTimestamp.setQualificationState(qualification);
		return vsTimestamp;
	}

	public IVSQualification validate(IVSTimestamp state) {
		if (Log.isLoggable(Level.TRACE)) {
			Log.trace("Validating timestamps's QES compliance...");
		}
		VSQualification vsQualification = new VSQualificationDefault(0);
		vsQualification.setValidityPolicyID(getValidityPolicy());
		vsQualification.setSeverity(getSeverity());
		validate(state, vsQualification);
		return vsQualification;
	}

	/**
	 * Detailed timestamp validation.
	 */
	protected void validate(IVSTimestamp state,
			VSQualification vsQualification) {

		IVSSignatureContainer signatureState = state.getSignatureState();
		if (signatureState == null) {
			vsQualification.increaseState(2);
			vsQualification.addMessage(ValidationMessage.createError(Msg
					.getString("QualifiedTimestampReviewer.signature.signatureStateMissing"))); //$NON-NLS-1$
			// Without a signature state there are no entries to inspect, so checking stops after
			// the error.
			return;
		}
		List entryStates = signatureState.getEntryStates();
		if (entryStates == null) {
			// A signature state without an entry list invalidates the record instead of only
			// raising its state.
			vsQualification
					.invalidate(Msg
							.getString("QualifiedTimestampReviewer.signature.entryStatesMissing")); //$NON-NLS-1$
			return;
		}
		for (Iterator i = entryStates.iterator(); i.hasNext();) {
			IVSSignatureEntry vsSignatureEntry = (IVSSignatureEntry) i.next();
			validateSignatureEntryState(vsSignatureEntry, vsQualification);
		}
	}

	protected void validateSignatureEntryState(IVSSignatureEntry state,
			VSQualification vsQualification) {
		IVSQualification qsState = state.getQualificationState();
		if (qsState == null) {
			vsQualification.increaseState(2);
			vsQualification.addMessage(ValidationMessage.createError(Msg
					.getString("QualifiedTimestampReviewer.signature.qsStateMissing"))); //$NON-NLS-1$
		} else if (getValidityPolicy() != qsState.getValidityPolicyID()) {
			vsQualification.increaseState(2);
			vsQualification
					.addMessage(ValidationMessage
							.createError(Msg
									.getString(
											"QualifiedTimestampReviewer.signature.qsStateMissingPolicy", getValidityPolicy().getDescription()))); //$NON-NLS-1$
		} else {
			// For a matching policy, the entry's own state is merged in. For example, state 1 on a
			// record still at 0 moves it to at least 1.
			vsQualification.increaseState(qsState.getState());
		}
	}

}
