/*
 * SWT composite that edits a PDF destination either as an explicit page plus zoom mode, or as a
 * key from the document's named-destination dictionary; two radio buttons choose between them.
 * Callers first give it a document through setDoc, which fills the page count and the sorted name
 * list. They then load an existing destination with setDestination and later read the result back
 * with createDestination. The radio state, kept consistent by selectPageUsage and selectNameUsage,
 * decides which branch createDestination builds. The zoom constants serve both as combo entries
 * and as message-key suffixes, and initializeExplicit maps display modes back to them so a written
 * destination reads back to the same choice.
 */
package com.rentatix.application.pdf.action.common;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDDestination;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDExplicitDestination;
import de.obvara.pdf.pd.PDNamedDestination;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.message.IMessageBundle;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * An editor for {@link PDDestination} objects.
 */
public class DestinationControl extends Composite {
    /**
     * One-based page number put into an empty page field whenever page mode is selected.
     */
    public static final String DEFAULT_PAGENUMBER = "1";

    private static final IMessageBundle Msg = PACKAGE.Messages;

    // the target view to be used in a explicit destination
    protected static final String ZOOM_CURRENT = "current";

    /**
     * Each zoom constant is both a combo entry and, appended to "DestinationControl.LabelZoom.",
     * the message key of its display text.
     */
    protected static final String ZOOM_FITWINDOW = "fitWindow";

    protected static final String ZOOM_FITWINDOWWIDTH = "fitWindowWidth";

    protected static final String ZOOM_ORIGINAL = "original";

    protected static final String ZOOM_PAGEWIDTH = "pageWidth";

    private ComboViewer nameCombo;

    private Label pageCountLabel;

    /**
     * Holds a one-based page number as typed by the user, not a page tree index.
     */
    private Text pageText;

    private Button useNamedButton;

    private Button usePageButton;

    private ComboViewer zoomCombo;

    /**
     * Document whose page tree and named destinations the control reads; it is null until setDoc,
     * so setDoc must come before setDestination or createDestination.
     */
    private PDDocument doc;

    public DestinationControl(Composite parent, int style) {
        super(parent, style);

        init(parent);
    }

    /**
     * Creates a {@link PDDestination} representing the selection of the editor.
     * <p>
     * The method relies on UI elements of the GUI to determine what to do.
     * E.g. the {@link #pageText} value is used to determine the target page if an
     * explicit {@link PDDestination} should be created.
     * 
     * @param pageRefAllowed
     *            flag that is true, if a page reference may be used as the target
     *            page.
     * 
     * @return A {@link PDDestination} object representing the selection in the UI.
     */
    public PDDestination createDestination(boolean pageRefAllowed) {
        // The page branch is tested first; with neither radio selected the result is null.
        if (usePageButton.getSelection()) {
            return createExplicit(pageRefAllowed);
        }
        if (useNamedButton.getSelection()) {
            return createNamed();
        }
        return null;
    }

    protected PDDestination createExplicit(boolean pageRefAllowed) {
        // Each missing input yields null rather than an incomplete destination, which GoToEditor
        // treats as a failed commit.
        if (pageText.getText().length() == 0) {
            return null;
        }
        if (zoomCombo.getSelection().isEmpty()) {
            return null;
        }
        // The field is one-based while the page tree is zero-based, so "3" looks up index 2.
        int pageIndex = Integer.parseInt(pageText.getText()) - 1;
        PDPage page = doc.getPageTree().getPageAt(pageIndex);
        // When the page tree gives no page for the index, no destination is built.
        if (page == null) {
            return null;
        }
        String zoom = (String) ((IStructuredSelection) zoomCombo.getSelection())
                .getFirstElement();
        COSArray array = COSArray.create();
        // With page references the array starts with the page object itself; otherwise it starts
        // with the page's node index as an integer.
        if (pageRefAllowed) {
            array.add(page.cosGetObject());
        } else {
            array.add(COSInteger.create(page.getNodeIndex()));
        }
        COSFixed left = COSFixed.create(0.0f);
        // Top is the media box height, the upper edge in PDF user space whose origin is
        // bottom-left; a page 842 high gives top 842.
        COSFixed top = COSFixed.create(page.getMediaBox().getHeight());
        if (zoom.equals(ZOOM_FITWINDOW)) {
            array.add(PDExplicitDestination.CN_DISPLAY_MODE_Fit);
        }
        // For that page, original size yields [page /XYZ 0 842 1], a zoom factor of 1.
        if (zoom.equals(ZOOM_ORIGINAL)) {
            array.add(PDExplicitDestination.CN_DISPLAY_MODE_XYZ);
            array.add(left);
            array.add(top);
            array.add(COSFixed.create(1.0f));
        }
        if (zoom.equals(ZOOM_FITWINDOWWIDTH)) {
            array.add(PDExplicitDestination.CN_DISPLAY_MODE_FitH);
            array.add(top);
        }
        if (zoom.equals(ZOOM_PAGEWIDTH)) {
            array.add(PDExplicitDestination.CN_DISPLAY_MODE_FitBH);
            array.add(top);
        }
        // In an XYZ destination a zoom of 0 leaves the viewer's current zoom unchanged, as PDF
        // defines it.
        if (zoom.equals(ZOOM_CURRENT)) {
            array.add(PDExplicitDestination.CN_DISPLAY_MODE_XYZ);
            array.add(left);
            array.add(top);
            array.add(COSFixed.create(0.0f));
        }
        return (PDDestination) PDDestination.META.createFromCos(array);
    }

    protected PDDestination createNamed() {
        IStructuredSelection sel = (IStructuredSelection) nameCombo.getSelection();
        if (sel == null) {
            return null;
        }
        if (sel.isEmpty()) {
            return null;
        }
        // A new COSName is built from the selected key's string instead of reusing the key object
        // taken from the document's dictionary.
        COSName name = COSName.createUTF8(((COSName) sel.getFirstElement()).stringValue());
        return (PDDestination) PDDestination.META.createFromCos(name);
    }

    protected List getNames() {
        List result = new ArrayList();
        // Keys of the catalog's Dests dictionary; with no such dictionary the list stays empty,
        // and setDoc then disables the name option.
        COSDictionary nameDir = doc.getCatalog().cosGetDests();
        if (nameDir != null) {
            result.addAll(nameDir.keySet());
        }
        if (!result.isEmpty()) {
            // Sorting by string value gives an alphabetical order in the name combo, e.g.
            // "Chapter1" before "Index".
            Collections.sort(result, new Comparator() {
                public int compare(Object arg0, Object arg1) {
                    COSObject l = (COSObject) arg0;
                    COSObject r = (COSObject) arg1;
                    return l.stringValue().compareTo(r.stringValue());
                }
            });
        }
        return result;
    }

    protected void init(Composite parent) {
        // Each widget is attached to widgets created before it, so the creation order below fixes
        // the layout and must be kept when inserting controls.
        this.setLayout(new FormLayout());

        {
            usePageButton = new Button(this, SWT.RADIO);
            FormData data = new FormData();
            data.left = new FormAttachment(0, 5);
            data.top = new FormAttachment(0, 5);
            usePageButton.setLayoutData(data);
        }
        {
            Label label = new Label(this, SWT.NONE);
            label.setText(Msg.getString("DestinationControl.LabelUsePage"));
            FormData data = new FormData();
            data.left = new FormAttachment(usePageButton, 5);
            data.top = new FormAttachment(0, 5);
            label.setLayoutData(data);
            usePageButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    selectPageUsage();
                }
            });
        }

        Label pageLabel;
        {
            pageLabel = new Label(this, SWT.NONE);
            pageLabel.setText(Msg.getString("DestinationControl.LabelPage"));
            FormData data = new FormData();
            data.left = new FormAttachment(0, 40);
            data.top = new FormAttachment(usePageButton, 5);
            data.width = 40;
            pageLabel.setLayoutData(data);
        }
        {
            pageText = new Text(this, SWT.BORDER);
            FormData data = new FormData();
            data.left = new FormAttachment(pageLabel, 5);
            data.top = new FormAttachment(usePageButton, 5);
            data.width = 30;
            pageText.setLayoutData(data);
            // only digits, DEL and control characters may be typed
            pageText.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    // A typed letter such as 'a' fails the second test, and inserted text must
                    // also match the digit pattern, so pasting "12a" is rejected as a whole.
                    if (((e.character > 25) && (e.character < 48))
                            || ((e.character > 57) && (e.character != 127))
                            || !e.text.matches("[0-9]*")) {
                        Toolkit.getDefaultToolkit().beep();
                        e.doit = false;
                    }
                }
            });
        }
        {
            pageCountLabel = new Label(this, SWT.NONE);
            FormData data = new FormData();
            data.left = new FormAttachment(pageText, 5);
            data.top = new FormAttachment(usePageButton, 5);
            data.width = 70;
            pageCountLabel.setLayoutData(data);
        }

        Label zoomLabel;
        {
            zoomLabel = new Label(this, SWT.NONE);
            zoomLabel.setText(Msg.getString("DestinationControl.LabelZoom"));
            FormData data = new FormData();
            data.left = new FormAttachment(0, 40);
            data.top = new FormAttachment(pageText, 5);
            data.width = 40;
            zoomLabel.setLayoutData(data);
        }
        {
            Combo zoomBox = new Combo(this, SWT.NONE);
            FormData data = new FormData();
            data.left = new FormAttachment(zoomLabel, 5);
            data.top = new FormAttachment(pageText, 5);
            zoomBox.setLayoutData(data);
            zoomCombo = new ComboViewer(zoomBox);
            zoomCombo.setContentProvider(new ArrayContentProvider());
            zoomCombo.setLabelProvider(new LabelProvider() {
                @Override
                public String getText(Object element) {
                    String action = (String) element;
                    return Msg.getString("DestinationControl.LabelZoom." + action);
                }
            });
            // The input order sets the order shown in the combo; ZOOM_CURRENT comes last but is
            // the default that selectPageUsage picks.
            zoomCombo.setInput(new String[] { ZOOM_FITWINDOW, ZOOM_ORIGINAL,
                    ZOOM_FITWINDOWWIDTH, ZOOM_PAGEWIDTH, ZOOM_CURRENT });
        }
        {
            useNamedButton = new Button(this, SWT.RADIO);
            FormData data = new FormData();
            data.left = new FormAttachment(0, 5);
            data.top = new FormAttachment(zoomCombo.getCombo(), 10);
            useNamedButton.setLayoutData(data);
        }
        {
            Label useNameLabel = new Label(this, SWT.NONE);
            useNameLabel.setText(Msg.getString("DestinationControl.LabelUseName"));
            FormData data = new FormData();
            data.left = new FormAttachment(useNamedButton, 5);
            data.top = new FormAttachment(zoomCombo.getCombo(), 10);
            useNameLabel.setLayoutData(data);
            useNamedButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    selectNameUsage();
                }
            });
        }
        Label nameLabel;
        {
            nameLabel = new Label(this, SWT.NONE);
            nameLabel.setText(Msg.getString("DestinationControl.LabelName"));
            FormData data = new FormData();
            data.left = new FormAttachment(0, 40);
            data.top = new FormAttachment(useNamedButton, 5);
            nameLabel.setLayoutData(data);
        }
        {
            // Read-only, so only names already in the document can be chosen, never typed.
            Combo nameBox = new Combo(this, SWT.NONE | SWT.READ_ONLY);
            FormData data = new FormData();
            data.left = new FormAttachment(nameLabel, 5);
            data.top = new FormAttachment(useNamedButton, 5);
            data.width = 100;
            nameBox.setLayoutData(data);
            nameCombo = new ComboViewer(nameBox);
            // Entries are the COSName keys from getNames, shown by their string value.
            nameCombo.setLabelProvider(new LabelProvider() {
                @Override
                public String getText(Object element) {
                    return ((COSObject) element).stringValue();
                }
            });
            nameCombo.setContentProvider(new ArrayContentProvider());
        }

        // Starting in page mode also fills in the default page number and ZOOM_CURRENT.
        selectPageUsage();
    }

    protected void initializeExplicit(PDExplicitDestination explicit) {
        // The shown number is the page's node index plus one, the inverse of createExplicit; a
        // page that cannot be resolved clears the field.
        PDPage page = explicit.getPage(doc);
        if (page == null) {
            pageText.setText("");
        } else {
            pageText.setText(String.valueOf(page.getNodeIndex() + 1));
        }
        COSName displayMode = explicit.getDisplayMode();
        String zoom = null;
        if (PDExplicitDestination.CN_DISPLAY_MODE_Fit.equals(displayMode)) {
            zoom = ZOOM_FITWINDOW;
        }
        // XYZ reads back as ZOOM_ORIGINAL only for exactly three parameters with zoom 1, as
        // createExplicit writes it; any other zoom, including 0, becomes ZOOM_CURRENT.
        if (PDExplicitDestination.CN_DISPLAY_MODE_XYZ.equals(displayMode)) {
            float params[] = explicit.getParameters();
            if (params.length == 3 && params[2] == 1.0f) {
                zoom = ZOOM_ORIGINAL;
            } else {
                zoom = ZOOM_CURRENT;
            }
        }
        if (PDExplicitDestination.CN_DISPLAY_MODE_FitH.equals(displayMode)) {
            zoom = ZOOM_FITWINDOWWIDTH;
        }
        if (PDExplicitDestination.CN_DISPLAY_MODE_FitBH.equals(displayMode)) {
            zoom = ZOOM_PAGEWIDTH;
        }
        // Display modes with no matching zoom constant leave the combo's current selection as it
        // was.
        if (zoom != null) {
            zoomCombo.setSelection(new StructuredSelection(zoom));
        }

    }

    protected void initializeNamed(PDNamedDestination named) {
        String name = named.getName();
        // The selection matches a combo entry by equality, so a name absent from the Dests
        // dictionary selects nothing.
        nameCombo.setSelection(new StructuredSelection(COSName.createUTF8(name)));
    }

    protected void selectNameUsage() {
        // Both radios are set explicitly because a programmatic setSelection does not clear the
        // sibling, and createDestination reads both states.
        usePageButton.setSelection(false);
        pageText.setEnabled(false);
        zoomCombo.getCombo().setEnabled(false);
        useNamedButton.setSelection(true);
        nameCombo.getCombo().setEnabled(true);
    }

    protected void selectPageUsage() {
        usePageButton.setSelection(true);
        pageText.setEnabled(true);
        zoomCombo.getCombo().setEnabled(true);
        // Defaults are written only into empty fields, so values loaded by initializeExplicit
        // survive.
        if (pageText.getText().length() == 0) {
            pageText.setText(DEFAULT_PAGENUMBER);
        }
        if (zoomCombo.getSelection().isEmpty()) {
            zoomCombo.setSelection(new StructuredSelection(ZOOM_CURRENT));
        }
        useNamedButton.setSelection(false);
        nameCombo.getCombo().setEnabled(false);
    }

    public void setDestination(PDDestination destination) {
        // The destination is loaded before the mode switch, so selectPageUsage sees the loaded
        // page and zoom and keeps them instead of writing defaults.
        if (destination instanceof PDExplicitDestination) {
            initializeExplicit((PDExplicitDestination) destination);
            selectPageUsage();
        } else if (destination instanceof PDNamedDestination) {
            initializeNamed((PDNamedDestination) destination);
            selectNameUsage();
        } else {
            // Null or any other destination type falls back to page mode with its defaults.
            selectPageUsage();
        }
    }

    public void setDoc(PDDocument doc) {
        this.doc = doc;
        // Shows the total page count, which bounds the one-based numbers that createExplicit can
        // resolve.
        this.pageCountLabel.setText(Msg.getString("DestinationControl.LabelPageCount",
                String.valueOf(doc.getPageTree().getCount())));
        List names = getNames();
        nameCombo.setInput(names);
        // Without names the name option is disabled and page mode is forced.
        if (names.isEmpty()) {
            useNamedButton.setEnabled(false);
            selectPageUsage();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the flag on to the child controls as well as the composite.
        super.setEnabled(enabled);
        zoomCombo.getCombo().setEnabled(enabled);
        usePageButton.setEnabled(enabled);
        useNamedButton.setEnabled(enabled);
        pageText.setEnabled(enabled);
    }

}
