package de.obvara.app.application;

/**
 * TODO
 */
public interface IApplication {

}
