package de.obvara.document.model;

/**
 * TODO
 */
public class DocumentEnvironment {

}
