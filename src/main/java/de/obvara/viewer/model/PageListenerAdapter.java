package de.obvara.viewer.model;

/**
 * TODO
 */
public class PageListenerAdapter implements IPageListener {

}
