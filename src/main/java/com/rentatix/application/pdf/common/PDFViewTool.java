/*
 * PDF tool whose sessions are PDFViewSession instances, each bound to the viewer it is given; it
 * adds nothing else to PDFTool.
 */
package com.rentatix.application.pdf.common;

import com.rentatix.application.tool.IToolSession;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.processor.document.model.IViewer;

/**
 * Tool to display a PDF document.
 * 
 */
public class PDFViewTool extends PDFTool {

	protected PDFViewTool(IApplicationWindow workbenchWindow) {
		super(workbenchWindow);
	}

	@Override
	protected IToolSession createToolSession(IViewer viewer) {
		return new PDFViewSession(this, viewer);
	}
}
