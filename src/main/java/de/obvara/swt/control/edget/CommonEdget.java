package de.obvara.swt.control.edget;

/**
 * TODO
 */
public abstract class CommonEdget implements IEdget {

}
