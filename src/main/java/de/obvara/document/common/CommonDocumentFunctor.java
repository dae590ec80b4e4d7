package de.obvara.document.common;

/**
 * TODO
 */
public abstract class CommonDocumentFunctor {

}
