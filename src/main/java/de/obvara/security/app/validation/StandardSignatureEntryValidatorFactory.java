package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.functor.IArgs;

/**
 * A Factory for {@link ISignatureEntryValidator}s.
 * 
 */
public class StandardSignatureEntryValidatorFactory implements ISignatureEntryValidatorFactory {

	/**
	 * Create a {@link ISignatureEntryValidator} for a
	 * {@link ISignatureEntry ISignatureEntry}.
	 * 
	 * @param entry
	 * @param args
	 * @return The created validator.
	 */
	@Override
	public ISignatureEntryValidator createValidator(ISignatureEntry entry, IArgs args) {
		// The adapted factory wins over an adapted validator. A null from either path becomes the
		// unknown-entry validator, so the result is never null.
		ISignatureEntryValidator validator = null;
		// prefer adapted validator
		ISignatureEntryValidatorFactory adaptedFactory = (ISignatureEntryValidatorFactory) AdapterTools
				.getAdapter(entry, ISignatureEntryValidatorFactory.class, null);
		if (adaptedFactory == null) {
			validator = (ISignatureEntryValidator) AdapterTools.getAdapter(entry,
					ISignatureEntryValidator.class, null);
		} else {
			validator = adaptedFactory.createValidator(entry, args);
		}
		if (validator == null) {
			validator = new UnknownSignatureEntryValidator();
		}
		return validator;
	}
}
