/*
 * Builds a FormDataExporter for the PDF document passed as the "document" argument. It also
 * describes the export: a PDF source type, a single output file, the "fdf" extension, and texts
 * from the package bundle under keys prefixed with the simple class name. isXml and
 * getFileExtension are the hooks a subclass overrides to make the exporter write XFDF.
 */
package com.rentatix.pdf.exchange.xfdf;

import com.rentatix.document.pdf.PDFDocumentType;
import com.rentatix.instrument.exchange.framework.CommonExporterFactory;
import com.rentatix.instrument.exchange.framework.IStreamExporter;
import com.rentatix.instrument.exchange.framework.IStreamExporterFactory;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * Creates {@link FormDataExporter}s writing FDF.
 */
public class FDFExporterFactory extends CommonExporterFactory implements IStreamExporterFactory {

	public static final String ID = "com.rentatix.pdf.exchange.xfdf.FDFExporterFactory"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public FDFExporterFactory() {
		super();
		// The ID comes from the runtime class name, so XFDFExporterFactory registers under its own
		// name, which equals its ID constant.
		setId(getClass().getName());
	}

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		IDocument document;
		try {
			document = DocumentTools.getDocument(args, "document"); //$NON-NLS-1$
		} catch (IOException e) {
			// A failure while reading the document is wrapped, so callers only have to handle
			// ObjectCreationException.
			throw new ObjectCreationException(e);
		}
		if (document == null) {
			throw new ObjectCreationException("no document"); //$NON-NLS-1$
		}
		// isXml is read here, so each exporter keeps the format its factory chose for its whole
		// life.
		return new FormDataExporter(this, document, isXml());
	}

	public String getDescription() {
		// The key is built from the simple class name, e.g. "XFDFExporterFactory.description" in
		// the subclass.
		return Msg.getString(getKeyPrefix() + ".description"); //$NON-NLS-1$
	}

	public String getFileDescription() {
		return Msg.getString(getKeyPrefix() + ".fileDescription"); //$NON-NLS-1$
	}

	@Override
	public Class getResultType() {
		return IStreamExporter.class;
	}

	public String getFileExtension() {
		return "fdf"; //$NON-NLS-1$
	}

	protected String getKeyPrefix() {
		return getClass().getSimpleName();
	}

	public IDocumentType getSourceType() {
		return DocumentOutlet.get().lookupDocumentType(PDFDocumentType.ID);
	}

	public boolean isExportToSingleFile() {
		return true;
	}

	protected boolean isXml() {
		return false;
	}
}
