package de.obvara.layout;

/**
 * TODO
 */
public interface ILayoutContainer {

}
