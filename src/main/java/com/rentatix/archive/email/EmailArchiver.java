/*
 * Concrete archiver for email; it only forwards the factory and document to the archiver base.
 */
package com.rentatix.archive.email;

import com.rentatix.archive.common.Archiver;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;

public class EmailArchiver extends Archiver {

	public EmailArchiver(IFactory factory, IDocument document) {
		super(factory, document);
	}

}
