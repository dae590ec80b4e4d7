package com.rentatix.pdf.processor.common;

import com.rentatix.pdf.processor.pageimporter.PageImporter;

import de.obvara.document.common.CommonDocument;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;

import java.util.List;

/**
 * Base of the processors changing the pages of a PDF document ("document"): page ranges from
 * the args ("all", "first", "last", "3", "0-4", "1,3-5", 0 based), the PDF model underneath, and
 * telling the document's viewers about the change.
 */
public abstract class PageProcessor extends CommonDocumentProcessor {

	protected PageProcessor(IFactory factory, IDocument document) {
		super(factory, document);
	}

	/**
	 * The document has changed: mark it and tell its listeners.
	 */
	protected void documentChanged(IDocument document) {
		((PDDocument) document.getImpl()).setDirty(true);
		if (document instanceof CommonDocument) {
			((CommonDocument<?>) document).setChanged(true);
			((CommonDocument<?>) document).triggerChangedAll();
		}
	}

	/**
	 * A value stored under the name wins, turned into text with String.valueOf; otherwise ArgTools
	 * is asked, and any runtime failure there gives the default.
	 */
	protected String getArgValue(String name, String defaultValue) {
		Object value = getArgs().get(name);
		if (value != null) {
			return String.valueOf(value);
		}
		try {
			return ArgTools.getString(getArgs(), name, defaultValue);
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	/**
	 * The page indices of the range argument within the page count.
	 */
	protected List<Integer> getPageIndices(String name, int count) {
		// With no range argument every page is named.
		return PageImporter.parseRange(getArgValue(name, "all"), count); //$NON-NLS-1$
	}

	/**
	 * The document's impl must be a PDDocument, or the cast fails.
	 */
	protected org.apache.pdfbox.pdmodel.PDDocument getPDFBox(IDocument document) {
		return ((PDDocument) document.getImpl()).cosGetDoc().cosGetPDFBox();
	}
}
