package de.obvara.swt.viewer.common;

/**
 * TODO
 */
public abstract class AbstractObjectHierarchyViewer<T> extends Viewer<T> {

}
