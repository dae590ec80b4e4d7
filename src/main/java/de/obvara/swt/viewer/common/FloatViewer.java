package de.obvara.swt.viewer.common;

/**
 * TODO
 */
public class FloatViewer extends NumberViewer<Float> {

}
