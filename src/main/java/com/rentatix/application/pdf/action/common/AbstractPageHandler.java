package com.rentatix.application.pdf.action.common;

import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.viewer.model.IPagedViewer;

/**
 * The abstract implementation of an action handler evaluating next/previous
 * events.
 * 
 */
public abstract class AbstractPageHandler extends CommonActionHandler {

	public static final COSName CN_Name_NextPage = COSName.constant("NextPage"); //$NON-NLS-1$

	/**
	 * The context's viewer pages: a paged viewer, or the viewer of the document it names (a
	 * link's action); without a paged viewer the action does nothing.
	 */
	public void process(TriggerEvent event, COSObject cosObject) {
		Object context = event.getContext() instanceof IPagedViewer ? event.getContext() : getDocumentProcessor(event);
		if (context instanceof IPagedViewer) {
			IPagedViewer viewer = (IPagedViewer) context;
			selectPage(viewer);
		}
	}

	/**
	 * Subclasses pick the page to show, for example the next or previous one.
	 */
	protected abstract void selectPage(IPagedViewer viewer);
}
