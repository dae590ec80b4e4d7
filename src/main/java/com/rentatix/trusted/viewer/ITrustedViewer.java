package com.rentatix.trusted.viewer;

import de.obvara.processor.model.IProcessor;

/**
 * Marker interface for trusted viewer processors.
 */
public interface ITrustedViewer extends IProcessor {

}
