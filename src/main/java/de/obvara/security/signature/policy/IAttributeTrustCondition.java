package de.obvara.security.signature.policy;

/**
 * The attribute trust condition of a signature policy.
 */
public interface IAttributeTrustCondition {

}
