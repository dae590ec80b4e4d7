package de.obvara.swt.control.edget;

/**
 * TODO
 */
public interface IEdget {

}
