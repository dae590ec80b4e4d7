/*
 * Factory that builds an email archiver for each document it is asked to process.
 */
package com.rentatix.archive.email;

import com.rentatix.archive.common.ArchiverFactory;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class EmailArchiverFactory extends ArchiverFactory {

	/**
	 * Ignores args and passes itself as the new archiver's factory, so each call returns a fresh
	 * archiver bound to the given document.
	 */
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) throws ObjectCreationException {
		return new EmailArchiver(this, document);
	}
	
}
