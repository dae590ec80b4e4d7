/*
 * Shared abstract base for the archiver factories; it adds no members of its own.
 */
package com.rentatix.archive.common;

import de.obvara.processor.document.common.CommonDocumentProcessorFactory;

public abstract class ArchiverFactory extends CommonDocumentProcessorFactory {
	
}
