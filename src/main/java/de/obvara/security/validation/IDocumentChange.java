package de.obvara.security.validation;

/**
 * A change made to a document after it was signed.
 */
public interface IDocumentChange {

}
