/*
 * Supplies FTPArchiver instances as the document processor this ArchiverFactory subtype creates
 * for each document.
 */
package com.rentatix.archive.ftp;

import com.rentatix.archive.common.ArchiverFactory;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class FTPArchiverFactory extends ArchiverFactory {

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args)
			throws ObjectCreationException {
		// The args are not used; this factory itself is passed as the new archiver's factory.
		return new FTPArchiver(this, document);
	}
}
