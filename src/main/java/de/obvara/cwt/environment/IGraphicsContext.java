package de.obvara.cwt.environment;

/**
 * TODO
 */
public interface IGraphicsContext {

}
