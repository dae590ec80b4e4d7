package de.obvara.viewer.common;

/**
 * TODO
 */
public class DocumentViewerFactory {

}
