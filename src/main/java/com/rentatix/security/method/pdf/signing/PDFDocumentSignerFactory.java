/*
 * Creates PDFDocumentSigner instances for PDF documents. supports accepts only PDFDocumentType.
 * basicCreateDocumentProcessor still checks the document itself, rejects anything that is not a
 * PDFDocument with ObjectCreationException, and passes this factory to the signer.
 */
package com.rentatix.security.method.pdf.signing;

import com.rentatix.document.pdf.PDFDocument;
import com.rentatix.document.pdf.PDFDocumentType;
import com.rentatix.security.document.signing.CommonDocumentSignerFactory;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates the signers of PDF documents ({@link PDFDocumentSigner}).
 */
public class PDFDocumentSignerFactory extends CommonDocumentSignerFactory {

	public static final String ID = PDFDocumentSignerFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument document, IArgs args)
			throws ObjectCreationException {
		// A document whose type passed supports but that is not a PDFDocument instance still fails
		// here.
		if (!(document instanceof PDFDocument)) {
			throw new ObjectCreationException("not a PDF document: " + document); //$NON-NLS-1$
		}
		return new PDFDocumentSigner(this, document);
	}

	@Override
	public boolean supports(IDocumentType documentType) {
		return documentType instanceof PDFDocumentType;
	}
}
