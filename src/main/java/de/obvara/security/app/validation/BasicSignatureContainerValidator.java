/*
 * Validates a whole signature container entry by entry. It uses the entry validator of the current
 * ValidationContext and collects each entry's state in a new VSSignatureContainer.
 */
package de.obvara.security.app.validation;

import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.digest.IDigest;

/**
 * A validator for a whole signature container. The implementation simply
 * delegates to the entry validator in the current
 * {@link ValidationContext}.
 */
public class BasicSignatureContainerValidator extends
		CommonSignatureContainerValidator {

	@Override
	public IVSSignatureContainer validate(ISignatureContainer container,
			IDigest digest, IValidationParameters validationParameters) {
		VSSignatureContainer vsContainer = new VSSignatureContainer(container);
		// The validator is fetched once per call, so every entry in this container is validated by
		// the same validator.
		ISignatureContainerEntryValidator entryValidator = ValidationContext
				.get().getSignatureContainerEntryValidator();
		for (ISignatureContainerEntry entry : container.getEntries()) {
			// All entries receive the same digest and parameters, and states are added in the
			// order getEntries returns them. An empty container yields a container state with no
			// entries.
			IVSSignatureContainerEntry entryState = entryValidator.validate(
					entry, digest, validationParameters);
			vsContainer.addEntryState(entryState);
		}
		return vsContainer;
	}

}
