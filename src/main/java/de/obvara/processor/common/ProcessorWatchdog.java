package de.obvara.processor.common;

/**
 * TODO
 */
public class ProcessorWatchdog {

}
