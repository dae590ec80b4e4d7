package de.obvara.cwt.font;

/**
 * TODO
 */
public class FontStyle {

}
