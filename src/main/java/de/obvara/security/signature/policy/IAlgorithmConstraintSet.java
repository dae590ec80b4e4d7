package de.obvara.security.signature.policy;

/**
 * The algorithm constraints of a signature policy.
 */
public interface IAlgorithmConstraintSet {

}
