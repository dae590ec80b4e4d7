package de.obvara.app.properties.uidl;

/**
 * TODO
 */
public interface IPropertiesPageUpdateView {

}
