/*
 * Edits GoTo actions through a DestinationControl. createPage must run first to build that
 * control. initializeValues then hands it the document and the action's current destination, and
 * commitValues writes the destination built from the user's choices back into the action. A
 * dictionary-backed action gets its subtype set to GoTo and its D entry set to the destination. An
 * array-backed action has an explicit destination's elements copied into its own array.
 */
package com.rentatix.application.pdf.action.common;

import com.rentatix.application.pdf.action.kernel.CommonActionEditor;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDActionGoTo;
import de.obvara.pdf.pd.PDDestination;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDExplicitDestination;
import de.obvara.tools.message.IMessageBundle;

import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An action editor for the action type "{@link #TYPE GoTo}"
 * <p>
 * Within this dialog, only {@link PDActionGoTo} elements can be edited.
 */
public class GoToEditor extends CommonActionEditor {

    public static final COSName TYPE = COSName.constant("GoTo");

    private static final IMessageBundle Msg = PACKAGE.Messages;

    /** the destination entry of the action dictionary */
    public static final COSName CN_D = COSName.constant("D");

    private DestinationControl destControl;

    public boolean commitValues(PDAction action) {
        // Page references are allowed, so an explicit destination starts with the page object;
        // null from missing input ends the commit with false and leaves the action unchanged.
        PDDestination dest = destControl.createDestination(true);
        if (dest == null) {
            return false;
        }
        if (action.cosGetObject() instanceof COSDictionary) {
            // Stores a shallow copy of the GoTo name under the subtype key, not the shared
            // constant itself.
            action.cosSetField(PDAction.DK_S, getActionType().copyShallow());
        }
        if (action.cosGetObject() instanceof COSDictionary) {
            action.cosGetDict().put(CN_D, dest.cosGetObject());
        } else if (dest instanceof PDExplicitDestination) {
            COSArray source = dest.cosGetArray();
            COSArray destArray = action.cosGetArray();
            destArray.clear();
            Iterator e = source.iterator();
            while (e.hasNext()) {
                COSObject next = (COSObject) e.next();
                destArray.add(next.copyOptional());
            }
        }
        return true;
    }

    public Control createPage(Composite parent) {
        destControl = new DestinationControl(parent, SWT.NONE);
        return destControl;
    }

    public COSName getActionType() {
        return TYPE;
    }

    public String getDescription() {
        return Msg.getString("GoToEditor.Description");
    }

    public void initializeValues(PDAction action, PDDocument doc) {
        destControl.setDoc(doc);
        // The action must be a PDActionGoTo, and setDoc runs first because loading an explicit
        // destination resolves its page through the document.
        PDDestination dest = ((PDActionGoTo) action).getDestination();
        destControl.setDestination(dest);
    }

}
