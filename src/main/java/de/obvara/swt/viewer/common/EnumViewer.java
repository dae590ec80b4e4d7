package de.obvara.swt.viewer.common;

/**
 * TODO
 */
public class EnumViewer<T> extends Viewer<T> {

}
