package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.functor.IArgs;

/**
 * For every signature the according entry is validated. The instances are
 * created per entry by this Factory.
 * 
 */
public interface ISignatureEntryValidatorFactory
		extends
		ISignatureContainerEntryValidatorFactory<ISignatureEntry, IVSSignatureEntry> {

	/**
	 * Narrows the return type to the signature entry validator.
	 */
	@Override
	ISignatureEntryValidator createValidator(ISignatureEntry entry, IArgs args);

}
