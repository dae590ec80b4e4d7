/*
 * Picks a validator for one container entry through a fallback chain: a factory adapted from the
 * entry, or else a validator adapted directly from it, or else a default chosen by entry kind. By
 * default, signature entries get the validator held by the current validation context, and
 * timestamp entries get one from the basic timestamp factory. Any other entry, or a null at any
 * step, ends in the unknown-entry validator. With this class's defaultValidator, createValidator
 * therefore never returns null.
 */
package de.obvara.security.app.validation;

import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.functor.IArgs;

/**
 * A Factory for {@link ISignatureContainerEntryValidator}s
 * 
 * 
 */
public class StandardSignatureContainerEntryValidatorFactory implements
		ISignatureContainerEntryValidatorFactory {

	/**
	 * Create a {@link ISignatureContainerEntryValidator} for a
	 * {@link ISignatureContainerEntry ISignatureContainerEntry}.
	 * 
	 * @param entry
	 * @param args
	 * @return The created validator.
	 */
	@Override
	public ISignatureContainerEntryValidator<ISignatureContainerEntry, IVSSignatureContainerEntry> createValidator(
			ISignatureContainerEntry entry, IArgs args) {
		ISignatureContainerEntryValidator validator = null;
		// prefer adapted validator
		ISignatureContainerEntryValidatorFactory virtualFactory = (ISignatureContainerEntryValidatorFactory) AdapterTools
				.getAdapter(entry, ISignatureContainerEntryValidatorFactory.class, null);
		if (virtualFactory == null) {
			validator = (ISignatureContainerEntryValidator) AdapterTools
					.getAdapter(entry, ISignatureContainerEntryValidator.class, null);
		} else {
			// When an adapted factory exists, no validator adapter is requested, even if the
			// factory returns null; that null still falls through to the default.
			validator = virtualFactory.createValidator(entry, args);
		}
		if (validator == null) {
			validator = defaultValidator(entry, args);
		}
		return validator;
	}

	protected ISignatureContainerEntryValidator<ISignatureContainerEntry, IVSSignatureContainerEntry> defaultValidator(
			ISignatureContainerEntry entry, IArgs args) {
		ISignatureContainerEntryValidator validator = null;
		if (entry instanceof ISignatureEntry) {
			validator = ValidationContext.get().getSignatureEntryValidator();
		} else if (entry instanceof ITimestampEntry) {
			validator = BasicTimestampEntryValidatorFactory.get()
					.createValidator((ITimestampEntry) entry, args);
		}
		if (validator == null) {
			validator = new UnknownSignatureContainerEntryValidator();
		}
		return validator;
	}
}
