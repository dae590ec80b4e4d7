package de.obvara.security.validation;

/**
 * The state of the long term validation (AdES LTV) review of a signature.
 */
public interface IVSAdESLTV extends IValidationState {

}
