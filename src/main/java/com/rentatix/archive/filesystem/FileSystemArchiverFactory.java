/*
 * Factory that creates one file system archiver per document. Its fully qualified class name is
 * the ID that the wizard factory returns as its target factory.
 */
package com.rentatix.archive.filesystem;

import com.rentatix.archive.common.ArchiverFactory;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class FileSystemArchiverFactory extends ArchiverFactory {
	
	public static final String ID = FileSystemArchiverFactory.class.getName();

	/**
	 * Ignores args and returns a new archiver bound to this factory and the document.
	 */
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args) throws ObjectCreationException {
		return new FileSystemArchiver(this, document);
	}
	
}
