package de.obvara.viewer.ui;

/**
 * TODO
 */
public abstract class CommonSelectorHookup<V> {

}
