package de.obvara.security.signature.policy;

/**
 * The rules of a signature policy for selected commitment types.
 */
public interface ICommitmentRule extends ICommonRules {

}
