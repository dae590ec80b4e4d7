package de.obvara.cwt.font;

/**
 * TODO
 */
public interface IFontFamily {

}
