package de.obvara.viewer.common;

/**
 * TODO
 */
public abstract class CommonViewerPage<T> {

}
