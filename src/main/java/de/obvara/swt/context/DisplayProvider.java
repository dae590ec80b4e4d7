package de.obvara.swt.context;

/**
 * TODO
 */
public class DisplayProvider {

}
