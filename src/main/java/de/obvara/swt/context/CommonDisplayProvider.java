package de.obvara.swt.context;

/**
 * TODO
 */
public abstract class CommonDisplayProvider implements IDisplayProvider {

}
