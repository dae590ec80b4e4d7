package de.obvara.cwt.swt.image;

/**
 * TODO
 */
public class CwtSwtImage implements de.obvara.cwt.image.IImage {

}
