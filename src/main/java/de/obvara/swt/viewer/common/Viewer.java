package de.obvara.swt.viewer.common;

/**
 * TODO
 */
public abstract class Viewer<T> {

}
