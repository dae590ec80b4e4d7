/*
 * Describes the CSV form-data export for PDF documents, a single file with the "csv" extension.
 * For each request, it takes the "document" from the args and builds a CSVExporter for it. A
 * failed lookup or a missing document becomes an ObjectCreationException, so no exporter is
 * created without a document.
 */
package com.rentatix.pdf.exchange.csv;

import com.rentatix.document.pdf.PDFDocumentType;
import com.rentatix.instrument.exchange.framework.CommonExporterFactory;
import com.rentatix.instrument.exchange.framework.IStreamExporter;
import com.rentatix.instrument.exchange.framework.IStreamExporterFactory;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * Creates {@link CSVExporter}s.
 */
public class CSVExporterFactory extends CommonExporterFactory implements IStreamExporterFactory {

	/**
	 * This string equals the class's fully qualified name.
	 */
	public static final String ID = "com.rentatix.pdf.exchange.csv.CSVExporterFactory"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public CSVExporterFactory() {
		super();
		setId(ID);
	}

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		IDocument document;
		try {
			// Reading the document can throw an IOException, which is wrapped so that callers see
			// a single kind of creation error.
			document = DocumentTools.getDocument(args, "document"); //$NON-NLS-1$
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
		if (document == null) {
			// A null document is rejected here, so CSVExporter.basicRun can rely on getDocument.
			throw new ObjectCreationException("no document"); //$NON-NLS-1$
		}
		return new CSVExporter(this, document);
	}

	public String getDescription() {
		return Msg.getString("CSVExporterFactory.description"); //$NON-NLS-1$
	}

	public String getFileDescription() {
		return Msg.getString("CSVExporterFactory.fileDescription"); //$NON-NLS-1$
	}

	@Override
	public Class getResultType() {
		// The factory declares IStreamExporter as its result type.
		return IStreamExporter.class;
	}

	public String getFileExtension() {
		return "csv"; //$NON-NLS-1$
	}

	public IDocumentType getSourceType() {
		// Only PDF documents are accepted as the export source, with the type looked up by its id.
		return DocumentOutlet.get().lookupDocumentType(PDFDocumentType.ID);
	}

	public boolean isExportToSingleFile() {
		// All values go into one file rather than one file per document.
		return true;
	}
}
