package de.obvara.swt.context;

/**
 * TODO
 */
public interface IEmbeddedDisplayProvider extends IDisplayProvider {

}
