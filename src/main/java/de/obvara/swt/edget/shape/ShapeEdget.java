package de.obvara.swt.edget.shape;

/**
 * TODO
 */
public abstract class ShapeEdget extends de.obvara.swt.control.edget.CommonEdget {

}
