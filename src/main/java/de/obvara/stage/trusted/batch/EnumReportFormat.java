/*
 * Defines the HTML and PDF report formats, registered in META, with the static block marking PDF
 * as the default item.
 */
package de.obvara.stage.trusted.batch;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

public class EnumReportFormat extends EnumItem {

	public static final EnumReportFormat HTML = new EnumReportFormat("HTML");

	public static final EnumMeta META = getMeta(EnumReportFormat.class);

	public static final EnumReportFormat PDF = new EnumReportFormat("PDF");

	static {
		PDF.setDefault();
	}

	public EnumReportFormat(String id) {
		super(id);
	}

}
