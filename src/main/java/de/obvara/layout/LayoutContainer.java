package de.obvara.layout;

/**
 * TODO
 */
public class LayoutContainer implements ILayoutContainer {

}
