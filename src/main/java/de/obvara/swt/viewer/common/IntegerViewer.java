package de.obvara.swt.viewer.common;

/**
 * TODO
 */
public class IntegerViewer extends NumberViewer<Integer> {

}
