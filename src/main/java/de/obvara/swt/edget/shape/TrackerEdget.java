package de.obvara.swt.edget.shape;

/**
 * TODO
 */
public class TrackerEdget extends de.obvara.swt.control.edget.CommonEdget {

}
