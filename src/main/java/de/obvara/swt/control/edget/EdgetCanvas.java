package de.obvara.swt.control.edget;

/**
 * TODO
 */
public class EdgetCanvas {

}
