/*
 * Builds validation contexts preset with default container, container entry and signature entry
 * validators. The three defaults are static, so every context from any instance shares the same
 * validator objects. get returns a shared instance, but the constructor itself registers each new
 * instance as that shared one.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureContainerEntryValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.tools.functor.IArgs;

public class DefaultValidationContextFactory extends
		CommonValidationContextFactory {

	private static DefaultValidationContextFactory Instance;

	private static final ISignatureContainerValidator DEFAULT_SIGNATURECONTAINERVALIDATOR = new DefaultSignatureContainerValidator();

	private static final ISignatureContainerEntryValidator DEFAULT_SIGNATURECONTAINERENTRYVALIDATOR = new DefaultSignatureContainerEntryValidator();

	private static final ISignatureEntryValidator DEFAULT_SIGNATUREENTRYVALIDATOR = new DefaultSignatureEntryValidator();

	/**
	 * The constructor stores itself in Instance, so the discarded new expression is what fills the
	 * field. Any later constructor call replaces the shared instance.
	 */
	public static DefaultValidationContextFactory get() {
		if (Instance == null) {
			new DefaultValidationContextFactory();
		}
		return Instance;
	}

	public DefaultValidationContextFactory() {
		this.Instance = this;
	}

	@Override
	protected IValidationContext basicCreateValidationContext(IArgs args) {
		// Each call returns a new context, but the validators placed in it are the shared static
		// ones.
		ValidationContext context = new ValidationContext();
		context.setSignatureContainerValidator(DEFAULT_SIGNATURECONTAINERVALIDATOR);
		context.setSignatureContainerEntryValidator(DEFAULT_SIGNATURECONTAINERENTRYVALIDATOR);
		context.setSignatureEntryValidator(DEFAULT_SIGNATUREENTRYVALIDATOR);
		return context;
	}
}
