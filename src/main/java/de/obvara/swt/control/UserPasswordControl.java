package de.obvara.swt.control;

/**
 * TODO
 */
public class UserPasswordControl {

}
