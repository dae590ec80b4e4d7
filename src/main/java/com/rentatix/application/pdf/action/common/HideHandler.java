/*
 * Carries out the Hide action by setting or clearing the hidden flag of annotations. process reads
 * the targets from /T and the flag from /H and passes them to the updateObject overloads, which
 * dispatch on COS type. Arrays are walked element by element, a dictionary is taken as an
 * annotation, and a string names a form field whose annotations are all updated. Afterwards the
 * component is redrawn when the document processor is a view part.
 */
package com.rentatix.application.pdf.action.common;

import com.rentatix.claptz.application.model.IViewPart;

import de.obvara.app.activity.common.IComponent;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBoolean;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Iterator;
import java.util.List;

public class HideHandler extends CommonActionHandler {
    private static final ILogger Log = PACKAGE.Log;

    /**
     * The Cos type this handler will handle
     */
    public static final COSName TYPE = COSName.constant("Hide"); //$NON-NLS-1$

    public static final COSName DK_T = COSName.constant("T"); //$NON-NLS-1$

    public static final COSName DK_H = COSName.constant("H"); //$NON-NLS-1$

    public HideHandler() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see CommonActionHandler
     */
    public COSName getActionType() {
        return TYPE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see IActionHandler#process(TriggerEvent,
     *      COSObject)
     */
    public void process(TriggerEvent eventData, COSObject action) {
        IDocumentProcessor dp = getDocumentProcessor(eventData);
        COSDictionary hideAction = (COSDictionary) action;
        COSObject hidden = hideAction.get(DK_T);
        // Without a boolean /H entry the action hides its targets.
        boolean hide = true;
        COSBoolean cosHide = hideAction.get(DK_H).asBoolean();
        if (cosHide != null) {
            hide = cosHide.booleanValue();
        }
        updateObject(hidden, hide, (PDDocument) dp.getDocument().getImpl());
        // The flag is changed on the document model; redrawing the component makes the change show
        // on screen.
        if (dp instanceof IViewPart) {
            IViewPart viewPart = (IViewPart) dp;
            if (viewPart.getComponent() != null) {
                ((IComponent) viewPart.getComponent()).redraw();
            }
        }
    }

    /**
     * Objects of any other COS type are ignored. Arrays may mix the three handled types, and
     * nested arrays are handled by recursion.
     */
    public void updateObject(COSObject object, boolean hide,
            PDDocument document) {
        if (object instanceof COSArray) {
            updateObject((COSArray) object, hide, document);
        }
        if (object instanceof COSDictionary) {
            updateObject((COSDictionary) object, hide, document);
        }
        if (object instanceof COSString) {
            updateObject((COSString) object, hide, document);
        }
    }

    public void updateObject(COSArray object, boolean hide,
            PDDocument document) {
        for (Iterator i = object.iterator(); i.hasNext();) {
            COSObject o = (COSObject) i.next();
            updateObject(o, hide, document);
        }
    }

    public void updateObject(COSDictionary object, boolean hide,
            PDDocument document) {
        // A dictionary target is taken as the annotation itself.
        PDAnnotation annot = (PDAnnotation) PDAnnotation.META
                .createFromCos(object);
        annot.getFlags().setHidden(hide);
    }

    public void updateObject(COSString object, boolean hide,
            PDDocument document) {
        // A string target is a field name. An unknown name logs a warning and changes nothing;
        // otherwise every annotation of the field gets the same flag.
        PDAcroFormField firstField = document.getAcroForm().getField(
                object.stringValue());
        if (firstField == null) {
            Log.log(Level.WARN, "Error hiding field " + object.stringValue() //$NON-NLS-1$
                    + ": field does not exist!", new Object[] {}); //$NON-NLS-1$
            return;
        }
        for (PDAnnotation annot : (List<PDAnnotation>) firstField.getAnnotations()) {
            annot.getFlags().setHidden(hide);
        }
    }
}
