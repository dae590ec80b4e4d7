package de.obvara.document.common;

/**
 * TODO
 */
public class NewDocumentProxy extends DocumentProxy {

}
