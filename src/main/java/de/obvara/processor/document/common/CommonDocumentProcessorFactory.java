package de.obvara.processor.document.common;

/**
 * TODO
 */
public abstract class CommonDocumentProcessorFactory extends de.obvara.processor.common.CommonProcessorFactory {

}
