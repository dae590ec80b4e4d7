/*
 * Implements the target-lookup hook of CommonGoToHandler for GoToR actions. It opens the file
 * named by the action and returns that file's PDF viewer, or null when any step fails. A relative
 * file name is resolved against the directory of the document that raised the event. Opening is
 * delegated to a document-opener functor looked up by name.
 */
package com.rentatix.application.pdf.action.common;

import com.rentatix.application.pdf.common.AbstractPDFViewer;
import com.rentatix.processor.document.pdf.common.PDFViewer;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDActionGoToR;
import de.obvara.processor.document.model.IOpener;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.reporter.Reporter;

import java.io.File;
import java.io.IOException;

/**
 * This class implements the behavior for the GoToR action.
 * 
 */
public class GoToRHandler extends CommonGoToHandler {

	/**
	 * The Cos type this handler will handle
	 */
	public static final COSName TYPE = COSName.constant("GoToR");

    public GoToRHandler() {
        super();
    }

    public COSName getActionType() {
        return TYPE;
    }

    /**
     * Opens the document referenced by the action and returns its viewer.
     * 
     * @param triggerEvent
     * @param cosAction
     * @return the target viewer or null
     */
    @Override
    protected AbstractPDFViewer getTargetViewer(TriggerEvent triggerEvent,
            COSObject cosAction) {
        PDActionGoToR action = (PDActionGoToR) PDActionGoToR.META
                .createFromCos(cosAction);
        File targetFile = action.getFile();
        if (targetFile == null) {
            return null;
        }
        // A relative path is joined to the source document's directory, so sub/b.pdf from
        // /docs/a.pdf becomes /docs/sub/b.pdf. Without a source locator, getAbsolutePath below
        // resolves it against the process working directory.
        if (!targetFile.isAbsolute()) {
            ILocator docLocator = getDocumentProcessor(triggerEvent)
                    .getDocument().getLocator();
            if (docLocator != null) {
                File parentFile = new File(docLocator.getFullName())
                        .getParentFile();
                targetFile = new File(parentFile, targetFile.getPath());
            }
        }
        Args args = Args.create();

        ILocator locator;
        try {
            locator = DocumentLocatorFactory.get().createLocator(
                    targetFile.getAbsolutePath());
        }
        catch (IOException e) {
            return null;
        }
        // The opener factory gets the target only through the locator argument.
        args.put("locator", locator); //$NON-NLS-1$
        try {
        	IOpener opener = (IOpener) FunctorTools.launch("com.rentatix.application.document.processor.DocumentOpenerFactory", args); //$NON-NLS-1$
            if(opener==null) {
            	return null;
            }
            // the opener's failure (e.g. a missing file) is reported, as the Open handler does
            if (opener.isFailed()) {
            	Reporter.get().reportMessage(CommonMessages.ErrorTitle.getString(), opener.getException().getLocalizedMessage(), 0);
            	return null;
            }
            IViewer targetViewer = opener.getViewer();
            // Only a PDFViewer is returned; any other viewer, or any exception while opening,
            // gives null with no report.
            if (!(targetViewer instanceof PDFViewer)) {
            	return null;
            }
            return (AbstractPDFViewer) targetViewer;
        }
        catch (Exception e) {
            return null;
        }
    }
}
