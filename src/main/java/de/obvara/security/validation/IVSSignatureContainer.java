package de.obvara.security.validation;

/**
 * The state of a signature container validation.
 */
public interface IVSSignatureContainer extends IValidationState {

}
