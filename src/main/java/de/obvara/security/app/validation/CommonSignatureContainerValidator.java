package de.obvara.security.app.validation;

import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * The common base for {@link ISignatureContainerValidator}s; it keeps the
 * validation arguments.
 */
public abstract class CommonSignatureContainerValidator implements
		ISignatureContainerValidator {

	private IArgs args;

	protected CommonSignatureContainerValidator() {
		super();
	}

	/**
	 * The validator for a signature entry of the container; the one of the current
	 * validation context by default.
	 */
	protected ISignatureEntryValidator createSignatureEntryValidator(
			ISignatureEntry signatureEntry, IValidationParameters params) {
		// The entry and the parameters are not used here. The validator always comes from the
		// current ValidationContext, so overrides can pick one per entry.
		return ValidationContext.get().getSignatureEntryValidator();
	}

	public IArgs getArgs() {
		// Created lazily, so getArgs never returns null, even after setArgs(null).
		if (args == null) {
			args = Args.create();
		}
		return args;
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

}
