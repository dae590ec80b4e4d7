package de.obvara.cwt.swt.environment;

/**
 * TODO
 */
public class CwtSwtGraphicsContext implements de.obvara.cwt.environment.IGraphicsContext {

}
