package de.obvara.cwt.awt.image;

/**
 * TODO
 */
public class CwtAwtImage implements IAwtImage {

}
