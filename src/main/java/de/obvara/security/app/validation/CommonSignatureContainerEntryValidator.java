package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * The common base for validators of signature container entries; it keeps the
 * validation arguments.
 */
public abstract class CommonSignatureContainerEntryValidator implements
		ISignatureContainerEntryValidator<ISignatureContainerEntry, IVSSignatureContainerEntry> {

	private IArgs args;

	protected CommonSignatureContainerEntryValidator() {
		super();
	}

	public IArgs getArgs() {
		// Created lazily, so getArgs never returns null. After setArgs(null), a fresh empty set is
		// created on the next call.
		if (args == null) {
			args = Args.create();
		}
		return args;
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

}
