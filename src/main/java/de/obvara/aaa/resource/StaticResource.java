package de.obvara.aaa.resource;

/**
 * TODO
 */
public class StaticResource implements IResource {

}
