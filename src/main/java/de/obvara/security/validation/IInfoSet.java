package de.obvara.security.validation;

/**
 * Additional information attached to a validation.
 */
public interface IInfoSet {

}
