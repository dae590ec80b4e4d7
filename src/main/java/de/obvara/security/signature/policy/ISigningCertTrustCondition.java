package de.obvara.security.signature.policy;

/**
 * The signing certificate trust condition of a signature policy.
 */
public interface ISigningCertTrustCondition {

}
