package de.obvara.pdf.signature.verification;

import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerValidatorFactory;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.IArgs;

/**
 * Creates the validator of a {@link PDFSignatureContainer}: each signature entry is checked by a
 * {@link PDFSignatureEntryValidator}, each document timestamp by a
 * {@link PDFTimestampEntryValidator}; the container state is the worst entry state.
 */
public class PDFSignatureContainerValidatorFactory implements ISignatureContainerValidatorFactory {

	/**
	 * Validates the entries of a PDF signature container one after the other.
	 */
	public static class PDFSignatureContainerValidator implements ISignatureContainerValidator {

		@Override
		public IVSSignatureContainer validate(ISignatureContainer container, IDigest digest,
				IValidationParameters parameters) {
			VSSignatureContainer state = new VSSignatureContainer(container);
			// Entries of any other type add no entry state and cannot lower the container state.
			for (Object entry : container.getEntries()) {
				if (entry instanceof PDFSignatureEntry) {
					state.addEntryState(new PDFSignatureEntryValidator().validate((PDFSignatureEntry) entry, digest,
							parameters));
				} else if (entry instanceof PDFTimestampEntry) {
					state.addEntryState(new PDFTimestampEntryValidator().validate((PDFTimestampEntry) entry, digest,
							parameters));
				}
			}
			return state;
		}
	}

	@Override
	public ISignatureContainerValidator createValidator(ISignatureContainer container, IArgs args) {
		// The validator does not depend on the container it is created for; the container is
		// handed in again to validate.
		return new PDFSignatureContainerValidator();
	}
}
