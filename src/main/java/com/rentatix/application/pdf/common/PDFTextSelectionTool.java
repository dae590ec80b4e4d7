/*
 * Binds the PDF tool base to text selection: each session it is asked for on a viewer is a common
 * text selection session tied to this tool.
 */
package com.rentatix.application.pdf.common;

import com.rentatix.application.tool.IToolSession;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.processor.document.model.IViewer;

/**
 * Tool to select text in a PDF document.
 */
public class PDFTextSelectionTool extends PDFTool {

	protected PDFTextSelectionTool(IApplicationWindow workbenchWindow) {
		super(workbenchWindow);
	}

	@Override
	protected IToolSession createToolSession(IViewer viewer) {
		return new CommonTextSelectionToolSession(this, viewer);
	}
}
