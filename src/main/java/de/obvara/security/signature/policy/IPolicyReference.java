package de.obvara.security.signature.policy;

/**
 * The reference to the signature policy of a signature: an explicit policy id or
 * the implied policy.
 */
public interface IPolicyReference {

}
