/*
 * Provides the editing page for GoToR actions, which point at a destination inside another PDF
 * file. createPage builds the widgets and must run before initializeValues. initializeValues
 * stores the document that holds the action and fills the page from the action, and commitValues
 * later writes the chosen file and destination back. Each change of the file field opens that file
 * as a second document so the destination control can show its contents. That document stays in
 * targetDoc until it is replaced or the page is disposed.
 */
package com.rentatix.application.pdf.action.common;

import com.rentatix.application.pdf.action.kernel.CommonActionEditor;
import com.rentatix.document.pdf.PDFDocument;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.document.model.DocumentOutlet;
import de.obvara.document.model.IDocumentType;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDAction;
import de.obvara.pdf.pd.PDActionGoToR;
import de.obvara.pdf.pd.PDDestination;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDFileSpecification;
import de.obvara.pdf.tools.kernel.PDFFileTools;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.FileDialogTools;
import de.obvara.tools.swt.SWTTools;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Inspector for GoToR actions
 */
public class GoToREditor extends CommonActionEditor {

	/**
	 * The Cos type this editor will handle
	 */
	public static final COSName TYPE = COSName.constant("GoToR");

    private static IMessageBundle Msg = PACKAGE.Messages;

    private Composite composite;

    private Text fileText;

    private Label fileMessage;

    private Button fileButton;

    private DestinationControl destControl;

    /**
     * Document that holds the action being edited, set by initializeValues; browseForFile,
     * commitValues and getTargetFile read it through getDoc to place paths relative to it.
     */
    private PDDocument doc;

    /**
     * Target file opened for the destination control; this editor owns it and frees it in
     * releaseTargetDoc.
     */
    private PDFDocument targetDoc;

    public GoToREditor() {
        super();
    }

    /**
     * The dialog starts at the absolute path of the current field text. When the field is empty it
     * starts at the parent of the edited document's locator, which needs initializeValues to have
     * run. Cancelling returns null and leaves the field as it was.
     */
    protected void browseForFile() {

        String initialPath = null;
        if (fileText.getText().length() > 0) {
            initialPath = new File(fileText.getText()).getAbsolutePath();
        }
        else {
            ILocator locator = getDoc().cosGetDoc().stGetDoc().getLocator();
            if (locator != null) {
                ILocator l = locator.getParent();
                if (l != null) {
                    initialPath = l.getFullName();
                }
            }
        }
        String path = FileDialogTools.queryFilenameLoad(composite.getShell(),
                Msg.getString("GoToREditor.LabelBrowse"), new String[] { //$NON-NLS-1$
                        Msg
                                .getString("GoToREditor.ExtensionPDFFiles") }, //$NON-NLS-1$
                new String[] { Msg.getString("GoToREditor.LabelPDFFiles") }, //$NON-NLS-1$
                initialPath);
        if (path == null) {
            return;
        }
        // Setting the text fires the Modify listener, so the chosen file is opened at once through
        // fileChanged.
        fileText.setText(path);
    }

    /* (non-Javadoc)
     * @see com.rentatix.application.pdf.action.kernel.CommonActionEditor
     */
    @Override
	public boolean commitValues(PDAction action) {
        // Returns false and writes nothing when no file is chosen or the destination control gives
        // no destination; the entries below are written only after both checks pass.
        String path = fileText.getText();
        if (path.length() == 0) {
            return false;
        }
        PDDestination dest = destControl.createDestination(false);
        if (dest == null) {
            return false;
        }
        // The /S entry is set only when the action's COS object is a dictionary, while /D and /F
        // go through cosGetDict in every case.
        if (action.cosGetObject() instanceof COSDictionary) {
            action.cosSetField(PDAction.DK_S, getActionType().copyShallow());
        }
        action.cosGetDict().put(PDActionGoToR.DK_D, dest.cosGetObject());

        // The path is made relative to the edited document's directory when that document has a
        // full name. If that throws IOException, the absolute path from the field is kept.
        File targetFile = new File(path);
        ILocator docLocator = getDoc().cosGetDoc().stGetDoc().getLocator();
        if (docLocator != null && docLocator.getFullName() != null) {
        	File currentFile = new File(docLocator.getFullName());
        	try {
				targetFile = new File(FileTools.getPathRelativeTo(targetFile, currentFile.getParentFile()));
			} catch (IOException e) {
			}
        }
        // toOSIndependentPath is the counterpart of the toOSPath call in getTargetFile, which
        // turns the stored name back into a local path.
        String targetPath = PDFFileTools.toOSIndependentPath(targetFile.getPath());
        
        // A fresh file specification replaces any existing /F entry, whether it was a plain string
        // or a dictionary.
        PDFileSpecification fileSpec = (PDFileSpecification) PDFileSpecification.META.createNew();
        fileSpec.setFile(targetPath);
        action.cosGetDict().put(PDActionGoToR.DK_F, fileSpec.cosGetObject());
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see CommonActionEditor#createPage(Composite)
     */
    @Override
	public Control createPage(Composite parent) {
        // Two groups are stacked with a FormLayout: the target group sits 5 pixels inside the top,
        // left and right edges, and the options group 10 pixels below it.
        composite = new Composite(parent, SWT.NONE);
        composite.addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                releaseTargetDoc();
            }
        });

        composite.setLayout(new FormLayout());

        Group group1 = new Group(composite, SWT.NONE);
        group1.setText(Msg.getString("GoToREditor.LabelTarget")); //$NON-NLS-1$
        GridLayout layout = new GridLayout(3, false);
        SWTTools.configureLayout(layout, true);
        group1.setLayout(layout);
        FormData fData = new FormData();
        fData.top = new FormAttachment(0, 5);
        fData.left = new FormAttachment(0, 5);
        fData.right = new FormAttachment(100, -5);
        group1.setLayoutData(fData);
        Label l = new Label(group1, SWT.NONE);
        l.setText(Msg.getString("GoToREditor.LabelFile")); //$NON-NLS-1$
        fileText = new Text(group1, SWT.BORDER);
        GridData gData = new GridData(GridData.FILL_HORIZONTAL);
        gData.widthHint = 250;
        fileText.setLayoutData(gData);
        // The field is read-only, so its text changes only through browseForFile or
        // initializeValues, and each change runs fileChanged.
        fileText.setEditable(false);
        fileText.addListener(SWT.Modify, new Listener() {

            public void handleEvent(Event e) {
                fileChanged(fileText.getText());
            }
        });
        fileButton = new Button(group1, SWT.PUSH);
        fileButton.setText(Msg.getString("GoToREditor.LabelBrowse")); //$NON-NLS-1$
        fileButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                browseForFile();
            }
        });

        // An empty cell of zero height fills the first column of the second grid row. This places
        // the red message label, spanning two columns, under the text field and the button.
        Composite c = new Composite(group1, SWT.NONE);
        gData = new GridData(GridData.FILL_HORIZONTAL);
        gData.heightHint = 0;
        c.setLayoutData(gData);
        fileMessage = new Label(group1, SWT.NONE);
        fileMessage.setForeground(parent.getDisplay().getSystemColor(
                SWT.COLOR_RED));
        gData = new GridData(GridData.FILL_HORIZONTAL);
        gData.horizontalSpan = 2;
        fileMessage.setLayoutData(gData);

        Group group2 = new Group(composite, SWT.NONE);
        group2.setText(Msg.getString("GoToREditor.LabelOptions")); //$NON-NLS-1$
        layout = new GridLayout(1, false);
        SWTTools.configureLayout(layout, true);
        group2.setLayout(layout);
        fData = new FormData();
        fData.top = new FormAttachment(group1, 10);
        fData.left = new FormAttachment(0, 5);
        fData.right = new FormAttachment(100, -5);
        group2.setLayoutData(fData);
        destControl = new DestinationControl(group2, SWT.NONE);
        destControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        return composite;
    }

    /**
     * The text must give a locator for an existing file that is not a directory. Text that cannot
     * be turned into a locator counts as a missing file: the red not-found message appears and the
     * destination control is disabled.
     */
    protected void fileChanged(String text) {
        ILocator docLocator = null;
        try {
            docLocator = DocumentLocatorFactory.get().createLocator(text);
        }
        catch (IOException e) {
            // do nothing
        }
        if (docLocator != null && docLocator.exists() && !docLocator.isDirectory()) {
            fileMessage.setText(""); //$NON-NLS-1$
            // A file that exists but cannot be opened as a PDF disables the destination control
            // without showing a message.
            PDFDocument doc = getTargetDocument(docLocator);
            if (doc == null) {
                destControl.setEnabled(false);
            }
            else {
                // The previous target is released before the new one is stored, so the editor
                // holds at most one target document.
                releaseTargetDoc();
                this.targetDoc = doc;
                destControl.setEnabled(true);
                destControl.setDoc((PDDocument) doc.getImpl());
            }
        }
        else {
            fileMessage.setText(Msg.getString("GoToREditor.ErrorFileNotFound")); //$NON-NLS-1$
            destControl.setEnabled(false);
        }
    }

    /* (non-Javadoc)
     * @see com.rentatix.application.pdf.action.kernel.CommonActionEditor
     */
    @Override
	public COSName getActionType() {
        return TYPE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see CommonActionEditor#getDescription()
     */
    @Override
    public String getDescription() {
        return Msg.getString("GoToREditor.Description"); //$NON-NLS-1$
    }

    protected PDDocument getDoc() {
        return doc;
    }

    /**
     * Opens the file through the document type registered under the PDF type id. Returns null when
     * that type is not registered or opening throws IOException. Each call creates a new document
     * that the caller must release.
     */
    protected PDFDocument getTargetDocument(ILocator locator) {
        IDocumentType documentType = DocumentOutlet.get().lookupDocumentType(
                "com.rentatix.document.pdf.PDFDocumentType"); //$NON-NLS-1$
        if (documentType == null) {
            return null;
        }
        try {
            return (PDFDocument) documentType.createFromLocator(locator,
                    Args.create());
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * /F is read either as a plain string or as a file-specification dictionary; any other form,
     * or a dictionary with no file name, gives null. A relative name is joined to the edited
     * document's directory, so /F of sub/b.pdf with the document at /docs/a.pdf gives
     * /docs/sub/b.pdf.
     */
    protected File getTargetFile(PDActionGoToR action) {

        File targetFile = null;
        COSObject fileObject = action.cosGetField(PDActionGoToR.DK_F);
        if (fileObject instanceof COSString) {
            String fileName = fileObject.stringValue();
            targetFile = new File(PDFFileTools.toOSPath(fileName));
        }
        else if (fileObject instanceof COSDictionary) {
            String fileName = ((PDFileSpecification) PDFileSpecification.META
                    .createFromCos(fileObject)).getFile();
            if (fileName != null) {
                targetFile = new File(PDFFileTools.toOSPath(fileName));
            }
        }
        if (targetFile == null) {
            return null;
        }
        if (!targetFile.isAbsolute()) {
            ILocator docLocator = getDoc().cosGetDoc().stGetDoc().getLocator();
            if (docLocator != null) {
                File parentFile = new File(docLocator.getFullName())
                        .getParentFile();
                targetFile = new File(parentFile, targetFile.getPath());
            }
        }
        return targetFile;
    }

    /*
     * (non-Javadoc)
     * 
     * @see CommonActionEditor#initializeValues(PDAction,
     *      PDDocument)
     */
    @Override
    public void initializeValues(PDAction pdAction, PDDocument pdDoc) {
        // Stored first, because getTargetFile reads it through getDoc.
        this.doc = pdDoc;
        PDActionGoToR action = (PDActionGoToR) pdAction;
        File targetFile = getTargetFile(action);
        if (targetFile == null) {
            destControl.setEnabled(false);
            fileText.setText(""); //$NON-NLS-1$
            // Cleared after setText, because fileChanged, run by the Modify event for the empty
            // text, may have set the not-found message.
            fileMessage.setText(""); //$NON-NLS-1$
        }
        else {
            destControl.setEnabled(true);
            // setText fires fileChanged, which opens the target and hands it to the destination
            // control before the stored destination is applied below. If the file cannot be
            // opened, fileChanged disables the control again.
            fileText.setText(targetFile.getAbsolutePath());
            if (targetFile.isFile()) {
                PDDestination dest = action.getDestination();
                destControl.setDestination(dest);
            }
        }
    }

    protected void onDispose() {
        releaseTargetDoc();
    }

    /**
     * Returns at once when nothing is open, and nulling the field after release makes any later
     * call, such as from both the dispose listener and onDispose, do nothing.
     */
    protected void releaseTargetDoc() {
        if (this.targetDoc == null) {
            return;
        }
        this.targetDoc.release(this.targetDoc);
        this.targetDoc = null;
    }
}
