package de.obvara.cwt.image;

/**
 * TODO
 */
public interface IImageContainer {

}
