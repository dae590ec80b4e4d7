package de.obvara.swt.viewer.common;

/**
 * TODO
 */
public class TextViewer extends TextBasedViewer<String> {

}
