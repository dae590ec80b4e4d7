/*
 * Chooses a container validator by first asking the container for an adapted factory, then for a
 * directly adapted validator. When both yield nothing, a shared fallback validator is returned
 * instead. That fallback checks nothing and only builds a state tree in which the container, every
 * signature entry and every timestamp entry, including its timestamp, get state code 2. Entries of
 * any other kind are left out of that tree.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.VSTimestampEntry;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.IArgs;

/**
 * A Factory for {@link ISignatureContainerValidator}s.
 * 
 */
public class StandardSignatureContainerValidatorFactory implements ISignatureContainerValidatorFactory {

	/**
	 * Holds no per-call state, so one instance serves every container that has no adapted
	 * validator.
	 */
	private static final de.obvara.security.app.validation.ISignatureContainerValidator UNAVAILABLE_VALIDATOR = new ISignatureContainerValidator() {
		@Override
		public IVSSignatureContainer validate(ISignatureContainer container,
				IDigest digest, IValidationParameters parameters) {
			// every entry gets the state code 2
			VSSignatureContainer state = new VSSignatureContainer(container,
					2);
			for (ISignatureContainerEntry entry : container.getEntries()) {
				if (entry instanceof ISignatureEntry) {
					VSSignatureEntry entryState = new VSSignatureEntry(
							(ISignatureEntry) entry,
							2);
					state.addEntryState(entryState);
				} else if (entry instanceof ITimestampEntry) {
					ITimestampEntry timestampEntry = (ITimestampEntry) entry;
					VSTimestampEntry entryState = new VSTimestampEntry(
							timestampEntry, 2);
					// A timestamp entry carries a nested state for the timestamp itself, and it is
					// attached before the entry state is added to the container state.
					VSTimestamp timestampState = new VSTimestamp(
							timestampEntry.getTimestamp(),
							2);
					entryState.setTimestampState(timestampState);
					state.addEntryState(entryState);
				}
			}
			return state;
		}
	};

	/**
	 * Create a {@link ISignatureContainerValidator} for a
	 * {@link ISignatureContainer ISignatureContainer}.
	 * 
	 * @param container
	 * @param args
	 * @return The created validator.
	 */
	@Override
	public ISignatureContainerValidator createValidator(ISignatureContainer container, IArgs args) {
		ISignatureContainerValidator validator = null;
		// adapt validator first
		ISignatureContainerValidatorFactory virtualFactory = (ISignatureContainerValidatorFactory) AdapterTools
				.getAdapter(container, ISignatureContainerValidatorFactory.class, null);
		if (virtualFactory == null) {
			validator = (ISignatureContainerValidator) AdapterTools.getAdapter(container,
					ISignatureContainerValidator.class, null);
		} else {
			// An adapted factory takes precedence even when it returns null; that null then leads
			// to the fallback validator, not to a directly adapted one.
			validator = virtualFactory.createValidator(container, args);
		}
		if (validator == null) {
			return UNAVAILABLE_VALIDATOR;
		}
		return validator;
	}
}
