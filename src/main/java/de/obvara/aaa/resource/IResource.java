package de.obvara.aaa.resource;

/**
 * TODO
 */
public interface IResource {

}
