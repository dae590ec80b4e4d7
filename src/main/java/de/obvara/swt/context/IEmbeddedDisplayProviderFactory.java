package de.obvara.swt.context;

/**
 * TODO
 */
public interface IEmbeddedDisplayProviderFactory {

}
