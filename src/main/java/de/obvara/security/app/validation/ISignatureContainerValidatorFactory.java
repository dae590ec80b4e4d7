package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.IArgs;

/**
 * A factory for {@link ISignatureContainerValidator} instances.
 * 
 */
public interface ISignatureContainerValidatorFactory {

	/**
	 * 
	 * @param container
	 * @param args
	 * @return An {@link ISignatureContainerValidator} implementation.
	 */
	ISignatureContainerValidator createValidator(ISignatureContainer container,
			IArgs args);

}
