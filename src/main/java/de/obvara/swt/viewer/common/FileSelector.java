package de.obvara.swt.viewer.common;

/**
 * TODO
 */
public class FileSelector {

}
