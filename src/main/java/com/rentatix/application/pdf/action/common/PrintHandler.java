package com.rentatix.application.pdf.action.common;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;

public class PrintHandler extends CommonActionHandler {

    /**
     * The Cos type this handler will handle
     */
    public static final COSName CN_Name_Print = COSName.constant("Print");

	/* (non-Javadoc)
	 * @see CommonActionHandler
	 */
    @Override
    public COSName getActionType() {
        return CN_Name_Print;
    }

	/* (non-Javadoc)
	 * @see CommonActionHandler
	 */
    public void process(TriggerEvent eventData, COSObject action) {
        // Nothing is printed when the event has no source document.
        IDocument sourceDoc = getDocument(eventData);
        if (sourceDoc == null) {
            return;
        }

        // now we print this document
        Args args = Args.create();
        args.put("document", sourceDoc); //$NON-NLS-1$

        // The printer factory receives the source document as "document". Any exception from
        // printing is dropped without telling the user.
        try {
            FunctorTools.perform("com.rentatix.application.document.processor.DocumentPrinterFactory", args); //$NON-NLS-1$
        }
        catch (Exception e) {
            // ignore error
        }
    }
}
