package de.obvara.app.application;

/**
 * TODO
 */
public class Application implements IApplication {

}
