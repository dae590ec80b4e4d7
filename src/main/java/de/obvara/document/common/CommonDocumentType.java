package de.obvara.document.common;

/**
 * TODO
 */
public abstract class CommonDocumentType<D extends de.obvara.document.model.IDocument, T> implements de.obvara.document.model.IDocumentType {

}
