package de.obvara.pdf.signature.change;

import de.obvara.security.validation.IDocumentChange;

/**
 * A change made to a PDF document after a signed revision.
 */
public interface IPDFDocumentChange extends IDocumentChange {

	/**
	 * The kind of change: "field", "widget", "annotation", "allowed" or "ignorable".
	 */
	public String getType();

	/**
	 * 0 for covered, 1 for tolerated, 2 for not permitted.
	 */
	public int getSeverity();

	/**
	 * A short text naming what changed.
	 */
	public String getDescription();
}
