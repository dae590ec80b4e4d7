package de.obvara.security.validation;

/**
 * The state of a signature entry validation.
 */
public interface IVSSignatureEntry extends IVSSignatureContainerEntry {

}
