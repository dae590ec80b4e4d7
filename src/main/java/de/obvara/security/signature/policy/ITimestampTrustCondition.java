package de.obvara.security.signature.policy;

/**
 * The timestamp trust condition of a signature policy.
 */
public interface ITimestampTrustCondition {

}
