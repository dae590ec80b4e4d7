/*
 * Handles GoTo actions by picking the viewer they act on: the document processor of the triggering
 * event when it is a PDFViewer. Any other processor gives null, so no viewer is targeted.
 */
package com.rentatix.application.pdf.action.common;

import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.processor.document.pdf.common.PDFViewer;

import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.processor.document.model.IDocumentProcessor;

public class GoToHandler extends CommonGoToHandler {

    public static final COSName TYPE = COSName.constant("GoTo");

    public COSName getActionType() {
        return TYPE;
    }

    protected AbstractPDFViewer getTargetViewer(TriggerEvent event, COSObject action) {
        IDocumentProcessor processor = getDocumentProcessor(event);
        if (processor instanceof PDFViewer) {
            return (AbstractPDFViewer) processor;
        }
        return null;
    }

}
