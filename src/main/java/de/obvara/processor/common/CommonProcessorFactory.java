package de.obvara.processor.common;

/**
 * TODO
 */
public abstract class CommonProcessorFactory<T> {

}
