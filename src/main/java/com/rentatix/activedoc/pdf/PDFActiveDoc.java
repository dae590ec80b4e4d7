/*
 * Wraps an IDocument in a CommonActiveDoc subtype without adding any behaviour of its own.
 */
package com.rentatix.activedoc.pdf;

import com.rentatix.activedoc.CommonActiveDoc;

import de.obvara.document.model.IDocument;

public class PDFActiveDoc extends CommonActiveDoc {

	public PDFActiveDoc(IDocument document) {
		super(document);
	}

}
