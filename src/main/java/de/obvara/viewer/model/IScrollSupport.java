package de.obvara.viewer.model;

/**
 * TODO
 */
public interface IScrollSupport {

}
