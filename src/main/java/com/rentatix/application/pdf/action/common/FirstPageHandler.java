/*
 * Ties the FirstPage action name to a page handler whose page step selects the first page of the
 * paged viewer it is given.
 */
package com.rentatix.application.pdf.action.common;

import de.obvara.pdf.cos.COSName;
import de.obvara.viewer.model.IPagedViewer;

public class FirstPageHandler extends AbstractPageHandler {

    public static final COSName CN_Name_FirstPage = COSName.constant("FirstPage");

    public COSName getActionType() {
        return CN_Name_FirstPage;
    }

    @Override
    protected void selectPage(IPagedViewer viewer) {
        viewer.selectFirstPage();
    }

}
