/*
 * Bundles the validators, revocation services and args that one validation uses.
 * CommonSignatureContainerValidator takes its signature entry validator from the context returned
 * by ValidationContext.get().
 */
package de.obvara.security.app.validation;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IArgs;

/**
 * The set of validators and services a validation runs with.
 */
public interface IValidationContext extends IAttributeSupport {

	public IArgs getArgs();

	public ICertificatePathBuilder getCertificatePathBuilder();

	public ICertificatePathValidator getCertificatePathValidator();

	public ICertificateValidator getCertificateValidator();

	public ICRLService getCRLService();

	public IOCSPService getOCSPService();

	/**
	 * This getter is declared with the raw generic type, so callers get unchecked entry and state
	 * types.
	 */
	public ISignatureContainerEntryValidator getSignatureContainerEntryValidator();

	public ISignatureContainerValidator getSignatureContainerValidator();

	public ISignatureEntryValidator getSignatureEntryValidator();

	public ITimestampValidator getTimestampValidator();

}
