/*
 * Hands out one shared factory whose createExtender asks the adapter mechanism for an extender
 * adapted from the given entry and casts the result.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.functor.IArgs;

/**
 * A Factory for {@link ISignatureContainerEntryExtender}s
 */
public class SignatureContainerEntryExtenderFactory {

	/**
	 * Created once at class load; get returns this same instance on every call.
	 */
	private static final SignatureContainerEntryExtenderFactory Active = new SignatureContainerEntryExtenderFactory();

	public static SignatureContainerEntryExtenderFactory get() {
		return Active;
	}

	public ISignatureContainerEntryExtender createExtender(
			ISignatureContainerEntry entry, IArgs parameters) {
		return (ISignatureContainerEntryExtender) AdapterTools.getAdapter(
				entry, ISignatureContainerEntryExtender.class, null);
	}

}
