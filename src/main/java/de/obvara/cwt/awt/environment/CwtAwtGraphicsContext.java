package de.obvara.cwt.awt.environment;

/**
 * TODO
 */
public class CwtAwtGraphicsContext implements de.obvara.cwt.environment.IGraphicsContext {

}
