package de.obvara.processor.document.model;

/**
 * TODO
 */
public interface IOpener extends de.obvara.processor.model.IProcessor {

}
