package de.obvara.document.location;

/**
 * TODO
 */
public abstract class Location<T> {

}
