package de.obvara.processor.document.common;

/**
 * TODO
 */
public abstract class CommonDocumentProcessor extends de.obvara.processor.common.CommonProcessor implements de.obvara.processor.document.model.IDocumentProcessor {

}
