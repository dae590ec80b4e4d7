package de.obvara.cwt.image;

/**
 * TODO
 */
public class ImageException extends Exception {

}
