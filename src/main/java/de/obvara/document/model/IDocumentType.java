package de.obvara.document.model;

/**
 * TODO
 */
public interface IDocumentType {

}
