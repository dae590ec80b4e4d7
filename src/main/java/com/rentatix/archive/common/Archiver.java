/*
 * Abstract base for archiving document processors; the constructor hands the factory and document
 * unchanged to the common document processor.
 */
package com.rentatix.archive.common;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;

public abstract class Archiver extends CommonDocumentProcessor {

	public Archiver(IFactory factory, IDocument document) {
		super(factory, document);
	}

}
