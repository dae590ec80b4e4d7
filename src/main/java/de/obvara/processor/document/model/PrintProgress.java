package de.obvara.processor.document.model;

/**
 * TODO
 */
public class PrintProgress {

}
