/*
 * Marks an application window while an annotation tool runs by storing the tool under a window
 * attribute, whose presence isAnnotationToolActive tests.
 */
package com.rentatix.application.pdf.annotation.tool;

import com.rentatix.application.pdf.common.PDFTool;
import com.rentatix.claptz.application.model.IApplicationWindow;

import de.obvara.tools.attribute.Attribute;

public abstract class AnnotationTool extends PDFTool {

	protected static final Attribute ATTR_ANNOTATIONTOOL = new Attribute(
			"annotationTool");

	public static boolean isAnnotationToolActive(IApplicationWindow window) {
		return window.getAttribute(ATTR_ANNOTATIONTOOL) != null;
	}

	protected AnnotationTool(IApplicationWindow applicationWindow) {
		super(applicationWindow);
	}

	@Override
	protected void basicStart() {
		getApplicationWindow().setAttribute(ATTR_ANNOTATIONTOOL, this);
		super.basicStart();
		// Setting it again after super.basicStart leaves the attribute holding this tool whatever
		// the start did to it.
		getApplicationWindow().setAttribute(ATTR_ANNOTATIONTOOL, this);
	}

	@Override
	protected void basicStop() {
		getApplicationWindow().removeAttribute(ATTR_ANNOTATIONTOOL);
		super.basicStop();
	}
}
