package de.obvara.security.app.validation;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IArgs;

/**
 * Decorates a validation context, e.g. adds reviewers to its validators.
 */
public interface IValidationContextDecorator extends IAttributeSupport {

	/**
	 * The result is used in place of delegate. args carry the settings for the decoration.
	 */
	public IValidationContext decorate(IValidationContext delegate, IArgs args);

}
