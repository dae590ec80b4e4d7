package com.rentatix.application.pdf.action.common;

import de.obvara.pdf.cos.COSName;
import de.obvara.viewer.model.IPagedViewer;

/**
 * Handler for the PrevPage named action
 */
public class PrevPageHandler extends AbstractPageHandler {

    /**
     * The Cos type this handler will handle
     */
    public static final COSName CN_Name_PrevPage = COSName.constant("PrevPage");

	/* (non-Javadoc)
	 * @see AbstractPageHandler
	 */
    @Override
    public COSName getActionType() {
        // Handles the PrevPage named action.
        return CN_Name_PrevPage;
    }

	/* (non-Javadoc)
	 * @see AbstractPageHandler
	 */
    @Override
    protected void selectPage(IPagedViewer viewer) {
        // Moves one page back in the paged viewer.
        viewer.selectPreviousPage();
    }
}
