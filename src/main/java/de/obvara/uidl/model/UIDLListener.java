package de.obvara.uidl.model;

/**
 * TODO
 */
public interface UIDLListener {

}
