package de.obvara.security.signature.policy;

/**
 * The signer and verifier rules of a signature policy.
 */
public interface ISignerAndVerifierRules {

}
