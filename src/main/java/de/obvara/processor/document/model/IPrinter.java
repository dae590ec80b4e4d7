package de.obvara.processor.document.model;

import javax.print.PrintService;

/**
 * A processor printing a document; it sends a {@link PrintProgress} for each page.
 */
public interface IPrinter extends IDocumentProcessor {

	/**
	 * The AWT print service printed to, or null if not (yet) known.
	 */
	public PrintService getAwtPrintService();

	/**
	 * The name of the document printed, for progress and job names.
	 */
	public String getShortName();

}
