/*
 * Handles the Quit action for the document that raised the event, doing nothing when there is no
 * document or it has no viewer.
 */
package com.rentatix.application.pdf.action.common;

import de.obvara.viewer.common.ViewerTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.processor.document.model.IViewer;

import java.util.HashSet;

public class QuitHandler extends CommonActionHandler {    

    /**
     * The Cos type this handler will handle
     */
    public static final COSName CN_Name_Quit = COSName.constant("Quit");

    public QuitHandler() {
        super();
    }

    /* (non-Javadoc)
     * @see CommonActionHandler
     */
    public COSName getActionType() {
        return CN_Name_Quit;
    }

	/**
	 * Stops the viewer of the current document and minimizes its window.
	 */
	public void process(TriggerEvent eventData, COSObject action) {
        IDocument document = getDocument(eventData);
        if (document == null) {
            return;
        }
        IViewer viewer = ViewerTools.getViewer(document);
        if (viewer == null) {
            return;
        }
        // The cast requires the viewer to be an IViewPart. The window is read before the stop
        // request, and it is minimized whether or not the request is granted.
        IApplicationWindow applicationWindow = ((IViewPart)viewer).getApplicationWindow();
        // stopRequested gets a new empty set on each call, and stop runs only when it returns
        // true.
        if (viewer.stopRequested(new HashSet<Object>())) {
            viewer.stop();
        }
        applicationWindow.minimize();
	}
}
