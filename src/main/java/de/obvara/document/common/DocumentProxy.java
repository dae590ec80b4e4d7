package de.obvara.document.common;

/**
 * TODO
 */
public class DocumentProxy {

}
