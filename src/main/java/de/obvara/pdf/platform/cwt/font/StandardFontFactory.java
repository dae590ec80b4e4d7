package de.obvara.pdf.platform.cwt.font;

/**
 * Font factory.
 */
public class StandardFontFactory {
}
