package de.obvara.document.location;

/**
 * TODO
 */
public interface ILocationSupport {

}
