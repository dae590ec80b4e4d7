package de.obvara.swt.viewer.common;

/**
 * TODO
 */
public abstract class NumberViewer<T extends Number> extends TextBasedViewer<T> {

}
