package de.obvara.processor.document.common;

/**
 * TODO
 */
public class NullDocumentProcessorFactory {

}
