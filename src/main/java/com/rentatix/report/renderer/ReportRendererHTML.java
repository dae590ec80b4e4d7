/*
 * Renders through the inherited HTML template path.
 */
package com.rentatix.report.renderer;

import de.obvara.tools.factory.IFactory;

/**
 * The HTML report renderer.
 */
public class ReportRendererHTML extends HTMLBasedReportRenderer {

	public ReportRendererHTML(IFactory factory) {
		super(factory);
	}
}
