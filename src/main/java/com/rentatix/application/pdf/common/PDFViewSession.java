/*
 * Tool session that adds a field-content renderer to the viewer's page rendering while it runs. On
 * stop it clears the viewer selection and removes that renderer before the base stop runs. The
 * viewer must implement IPageRenderingSupport and ISelectionSupport, since start and stop cast to
 * both. The exception handler is not kept: the getter returns null and the setter ignores its
 * argument.
 */
package com.rentatix.application.pdf.common;

import com.rentatix.application.tool.CommonTool;
import com.rentatix.application.tool.CommonToolSession;
import com.rentatix.claptz.common.ui.ISelectionSupport;

import de.obvara.pdf.rendering.misc.FieldContentRenderer;
import de.obvara.pdf.rendering.page.IPageRenderingExceptionHandler;
import de.obvara.pdf.rendering.page.IPageRenderingSupport;
import de.obvara.processor.document.model.IViewer;

public class PDFViewSession extends CommonToolSession {

	/**
	 * One static renderer is shared by all sessions; removal in stop passes this same instance
	 * that start added.
	 */
	static final private FieldContentRenderer RENDERER = new FieldContentRenderer();

	public PDFViewSession(CommonTool tool, IViewer viewer) {
		super(tool, viewer);
	}

	public IPageRenderingExceptionHandler getExceptionHandler() {
		return null;
	}

	public void setExceptionHandler(IPageRenderingExceptionHandler exceptionHandler) {
		// nothing to do
	}

	@Override
	public void start() {
		super.start();
		((IPageRenderingSupport) getViewer()).addPageRenderer(RENDERER);
	}

	@Override
	public void stop() {
		((ISelectionSupport) getViewer()).setSelection(null);
		((IPageRenderingSupport) getViewer()).removePageRenderer(RENDERER);
		super.stop();
	}

}
