package de.obvara.layout;

/**
 * TODO
 */
public class LayoutPrimitive {

}
