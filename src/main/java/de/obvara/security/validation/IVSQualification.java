package de.obvara.security.validation;

/**
 * The state of the qualification review (e.g. a qualified signature).
 */
public interface IVSQualification extends IValidationState {

}
