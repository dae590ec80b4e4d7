package de.obvara.swt.control.gedit;

/**
 * TODO
 */
public interface IGEditModel {

}
