/*
 * Holds one reported change as type, description and severity; subclasses fix the type and pass
 * the changed name as description, and toString joins both.
 */
package de.obvara.pdf.signature.change;

/**
 * Common base of the PDF document changes, with type, description and severity.
 */
public class CommonDocumentChange implements IPDFDocumentChange {

	private final String type;

	private final String description;

	/**
	 * Defaults to 2, the "not permitted" level of IPDFDocumentChange, until setSeverity lowers it.
	 */
	private int severity = 2;

	public CommonDocumentChange(String type, String description) {
		this.type = type;
		this.description = description;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public int getSeverity() {
		return severity;
	}

	@Override
	public String getType() {
		return type;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	@Override
	public String toString() {
		return type + ": " + description; //$NON-NLS-1$
	}
}
