/*
 * Provides the PDF editing tool, which makes a new PDFEditSession for each viewer it is asked to
 * serve.
 */
package com.rentatix.application.pdf.annotation.tool;

import com.rentatix.application.tool.IToolSession;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.processor.document.model.IViewer;

/**
 * Das Werkzeug für das Bearbeiten von PDF-Dokumenten.
 * 
 */
public class PDFEditTool extends AnnotationTool {

	/**
	 * Reads the viewer attribute stored under the key PDFEditTool.class and casts it to the
	 * session.
	 */
	public static PDFEditSession getSession(IViewer viewer) {
		return (PDFEditSession) viewer.getAttribute(PDFEditTool.class);
	}

	protected PDFEditTool(IApplicationWindow window) {
		super(window);
	}

	protected IToolSession createToolSession(final IViewer viewer) {
		return new PDFEditSession(this, viewer);
	}
}
