package de.obvara.swt.edget.shape;

/**
 * TODO
 */
public class ShapeEditEdget extends ShapeEdget {

}
