package de.obvara.security.signature.policy;

/**
 * The policy is implied by the signature's context.
 */
public interface IImpliedPolicy extends IPolicyReference {

}
