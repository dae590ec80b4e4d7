package com.rentatix.application.document.processor;

import de.obvara.processor.document.model.ILoader;

/**
 * A loader used when no document type reads a resource directly (e.g. a loader that imports
 * it through an importer into a new document).
 */
public interface IFallbackLoader extends ILoader {

}
