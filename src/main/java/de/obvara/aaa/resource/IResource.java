package de.obvara.aaa.resource;

/**
 * A resource access to which is controlled by permissions.
 */
public interface IResource {

}
