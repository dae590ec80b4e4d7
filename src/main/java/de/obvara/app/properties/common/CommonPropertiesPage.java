package de.obvara.app.properties.common;

/**
 * TODO
 */
public abstract class CommonPropertiesPage<M, C, W> {

}
