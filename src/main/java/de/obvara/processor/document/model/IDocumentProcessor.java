package de.obvara.processor.document.model;

/**
 * TODO
 */
public interface IDocumentProcessor extends de.obvara.processor.model.IProcessor {

}
