package com.rentatix.application.pdf.action.common;

import de.obvara.pdf.cos.COSName;
import de.obvara.viewer.model.IPagedViewer;

/**
 * Handles the LastPage named action by jumping to the final page of the paged viewer.
 */
public class LastPageHandler extends AbstractPageHandler {
    /**
     * The Cos type this handler will handle
     */
    public static final COSName CN_Name_LastPage = COSName.constant("LastPage");

	/* (non-Javadoc)
	 * @see AbstractPageHandler
	 */
    @Override
    public COSName getActionType() {
        return CN_Name_LastPage;
    }

	/* (non-Javadoc)
	 * @see AbstractPageHandler
	 */
    @Override
    protected void selectPage(IPagedViewer viewer) {
        viewer.selectLastPage();
    }
}
