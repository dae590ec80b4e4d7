package com.rentatix.application.pdf.action.common;

import de.obvara.pdf.cos.COSName;
import de.obvara.viewer.model.IPagedViewer;

/**
 * Handler for the NextPage named action
 */
public class NextPageHandler extends AbstractPageHandler {
	
    /**
     * The Cos type this handler will handle
     */
    public static final COSName CN_Name_NextPage = COSName.constant("NextPage");

	/* (non-Javadoc)
	 * @see AbstractPageHandler
	 */
    @Override
    public COSName getActionType() {
        // Handles the NextPage named action.
        return CN_Name_NextPage;
    }

	/* (non-Javadoc)
	 * @see AbstractPageHandler
	 */
    @Override
    protected void selectPage(IPagedViewer viewer) {
        // Moves one page forward in the paged viewer.
        viewer.selectNextPage();
    }
}
