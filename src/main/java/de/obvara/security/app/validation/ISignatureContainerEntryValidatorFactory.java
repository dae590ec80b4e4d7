package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.functor.IArgs;

/**
 * For every signature the according entry is validated. The instances are
 * created per entry by this Factory.
 * 
 * 
 * @param <S>
 * @param <T>
 */
public interface ISignatureContainerEntryValidatorFactory<S extends ISignatureContainerEntry, T extends IVSSignatureContainerEntry> {

	/**
	 * Returns a validator made for the given entry, configured by args.
	 */
	ISignatureContainerEntryValidator<S, T> createValidator(S entry, IArgs args);

}
