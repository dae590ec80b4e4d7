package de.obvara.processor.document.model;

/**
 * TODO
 */
public interface ILoader extends de.obvara.processor.model.IProcessor {

}
