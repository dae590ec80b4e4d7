package de.obvara.processor.common;

/**
 * TODO
 */
public abstract class CommonProcessor implements de.obvara.processor.model.IProcessor {

}
