package de.obvara.security.standard.validation;

import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IValidationTarget;

import java.util.Date;

/**
 * The validation state of an entry of a signature container; the target holds the entry.
 */
public class VSSignatureContainerEntry extends ValidationState implements IVSSignatureContainerEntry {

	/**
	 * Set only through setCreationDate or copy; a subclass may derive a date while this one is
	 * null.
	 */
	private Date creationDate;

	public VSSignatureContainerEntry(IValidationTarget validationTarget) {
		super(validationTarget);
	}

	public VSSignatureContainerEntry(IValidationTarget validationTarget, int state) {
		super(validationTarget, state);
	}

	@Override
	protected void copy(de.obvara.security.validation.IValidationState validationState) {
		super.copy(validationState);
		// Only another entry state carries a creation date; copying any other state keeps the
		// current one.
		if (validationState instanceof IVSSignatureContainerEntry) {
			creationDate = ((IVSSignatureContainerEntry) validationState).getCreationDate();
		}
	}

	/**
	 * The creation date of the entry as established by the validation, null if none.
	 */
	@Override
	public Date getCreationDate() {
		return creationDate;
	}

	@Override
	public ISignatureContainerEntry getEntry() {
		if (getValidationTarget() == null) {
			return null;
		}
		return (ISignatureContainerEntry) getValidationTarget().getImpl();
	}

	/**
	 * A date set here takes precedence over any date a subclass would derive.
	 */
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
}
