/*
 * Base for tools that work only with PDFViewer processors. supports accepts a processor only when
 * it is a PDFViewer instance, and each subclass reports the "environment" category looked up in
 * the CategoryRegistry on every call.
 */
package com.rentatix.application.pdf.common;

import com.rentatix.application.tool.CommonTool;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.processor.document.pdf.common.PDFViewer;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.category.CategoryRegistry;
import de.obvara.tools.category.ICategory;

/**
 * Abstract tool for PDF viewers.
 * 
 */
abstract public class PDFTool extends CommonTool {

	protected PDFTool(IApplicationWindow workbenchWindow) {
		super(workbenchWindow);
	}

	public ICategory getCategory() {
		return CategoryRegistry.get().lookupCategory("environment"); //$NON-NLS-1$
	}

	public boolean supports(IProcessor processor) {
		if (processor instanceof PDFViewer) {
			return true;
		} else {
			return false;
		}
	}
}
