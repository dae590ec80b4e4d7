package de.obvara.processor.model;

/**
 * TODO
 */
public interface IProcessor<T> {

}
