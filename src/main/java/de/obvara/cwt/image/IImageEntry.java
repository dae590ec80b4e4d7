package de.obvara.cwt.image;

/**
 * TODO
 */
public interface IImageEntry {

}
