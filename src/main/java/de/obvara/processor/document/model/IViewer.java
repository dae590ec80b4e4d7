package de.obvara.processor.document.model;

/**
 * TODO
 */
public interface IViewer<D, DI, C> extends IDocumentProcessor {

}
