package de.obvara.swt.paint;

/**
 * TODO
 */
public class RepaintTask<P> {

}
