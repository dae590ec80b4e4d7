/*
 * Defines an Archiver subtype that adds nothing beyond handing its factory and document to
 * Archiver.
 */
package com.rentatix.archive.ftp;

import com.rentatix.archive.common.Archiver;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;

public class FTPArchiver extends Archiver {

	public FTPArchiver(IFactory _factory, IDocument _document) {
		super(_factory, _document);
	}

}
