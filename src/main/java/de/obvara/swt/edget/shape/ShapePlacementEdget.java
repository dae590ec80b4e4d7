package de.obvara.swt.edget.shape;

/**
 * TODO
 */
public class ShapePlacementEdget extends ShapeEdget {

}
