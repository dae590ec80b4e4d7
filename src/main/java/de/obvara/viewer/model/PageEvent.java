package de.obvara.viewer.model;

/**
 * TODO
 */
public class PageEvent {

}
