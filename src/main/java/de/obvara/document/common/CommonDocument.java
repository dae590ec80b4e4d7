package de.obvara.document.common;

/**
 * TODO
 */
public abstract class CommonDocument<T> implements de.obvara.document.model.IDocument<T> {

}
