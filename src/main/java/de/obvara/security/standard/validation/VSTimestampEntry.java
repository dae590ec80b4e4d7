/*
 * Holds the validation state of a timestamp entry, keeping the entry as its validation target and
 * a separate state for the timestamp itself. Setting the timestamp state also feeds it into this
 * entry's own state through the inherited increaseState. isRecoverable requires this entry to be
 * unknown and its timestamp state to be recoverable. toString adds the indented timestamp state
 * below the inherited text.
 */
package de.obvara.security.standard.validation;

import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IVSTimestampEntry;
import de.obvara.security.validation.IValidationState;

/**
 * The default {@link ITimestampEntry} validation state.
 *
 */
public class VSTimestampEntry extends VSSignatureContainerEntry
		implements
			IVSTimestampEntry {

	private IVSTimestamp timestampState;

	/**
	 * Create an undefined {@link VSTimestampEntry} holding {@code entry}.
	 * 
	 * @param entry
	 */
	public VSTimestampEntry(ITimestampEntry entry) {
		super(new DefaultValidationTarget(entry));
	}

	/**
	 * Create a {@link VSTimestampEntry} holding {@code entry} with the initial
	 * {@code state}.
	 * 
	 * @param entry
	 * @param state
	 */
	public VSTimestampEntry(ITimestampEntry entry, int state) {
		super(new DefaultValidationTarget(entry), state);
	}

	@Override
	protected void copy(IValidationState validationState) {
		super.copy(validationState);
		// The cast throws ClassCastException for a source that is not an IVSTimestampEntry, and
		// the timestamp state is shared by reference.
		timestampState = ((IVSTimestampEntry) validationState).getTimestampState();
	}

	@Override
	public ITimestampEntry getEntry() {
		return (ITimestampEntry) getValidationTarget().getImpl();
	}

	@Override
	public IVSTimestamp getTimestampState() {
		return timestampState;
	}

	@Override
	public boolean isRecoverable() {
		// Only an unknown entry can be recoverable; valid, invalid and undefined entries return
		// false here.
		if (!isUnknown()) {
			return false;
		}
		if (!isRecoverable(getTimestampState())) {
			return false;
		}
		return true;
	}

	public void setTimestampState(IVSTimestamp timestampState) {
		this.timestampState = timestampState;
		// The field is stored before increaseState, so the inherited state can only rise from the
		// new timestamp state.
		increaseState(timestampState);
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(super.toString());
		result.append("--- start timestamp state ---\n");
		// String.valueOf turns a missing timestamp state into the text "null" rather than failing.
		result.append(indent(String.valueOf(timestampState)));
		result.append("--- end timestamp state ---\n");
		return result.toString();
	}

}
