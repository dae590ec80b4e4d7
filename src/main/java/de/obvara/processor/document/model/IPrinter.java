package de.obvara.processor.document.model;

/**
 * TODO
 */
public interface IPrinter extends IDocumentProcessor {

}
