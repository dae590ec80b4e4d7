package de.obvara.swt.control.gedit;

/**
 * TODO
 */
public class GEditControl {

}
