package de.obvara.cwt.awt.image;

/**
 * TODO
 */
public interface IAwtImage extends de.obvara.cwt.image.IImage {

}
