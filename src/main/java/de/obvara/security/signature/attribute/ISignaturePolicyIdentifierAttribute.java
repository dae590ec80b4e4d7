package de.obvara.security.signature.attribute;

import de.obvara.security.signature.policy.IPolicyReference;

/**
 * The signature policy a signature was created under.
 */
public interface ISignaturePolicyIdentifierAttribute extends IAttribute {

	/**
	 * Either an explicit IPolicyId or the implied policy (IImpliedPolicy).
	 */
	public IPolicyReference getPolicyReference();

}
