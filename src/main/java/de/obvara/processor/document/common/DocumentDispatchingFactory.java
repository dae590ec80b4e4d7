package de.obvara.processor.document.common;

/**
 * TODO
 */
public abstract class DocumentDispatchingFactory {

}
