package de.obvara.stage.report.model;

import de.obvara.security.certificate.IX509Attribute;

/**
 * An attribute of a certificate
 */
public class Attribute {

	/** The label */
	public String label;

	/** The value */
	public String stringValue;

	public Attribute(IX509Attribute self) {
		// Label and value are HTML-escaped and their line breaks become <br/>; a null stays null.
		label = ReportTools.format(self.getLabel());
		stringValue = ReportTools.format(self.getStringValue());
	}

}
