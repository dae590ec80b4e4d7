/*
 * Properties page for the document information of a PDF: title, author, subject and keywords can
 * be edited, while the creation and modification dates, creator and producer are read only.
 * createControl lays out label and text pairs in two columns and fills them from the PDDocument
 * behind the page's IDocument. pageCommit writes back only the four editable fields, and only
 * those whose value differs, with empty text stored as null.
 */
package com.rentatix.document.pdf.properties.swt;

import com.rentatix.claptz.common.properties.swt.MultiEditPropertiesPage;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PDDocumentDescriptionProperties extends MultiEditPropertiesPage {
    static private final IMessageBundle Msg = PACKAGE.Messages;

    private Text authorText;

    private Text creationDateText;

    private Text creatorText;

    private Text keywordsText;

    private Text modificationDateText;

    private Text producerText;

    private Text subjectText;

    private Text titleText;

    public PDDocumentDescriptionProperties() {
        super(Msg.getString("PDDocumentDescriptionProperties.Title")); //$NON-NLS-1$
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Labels and text fields are created alternately, and generateLayout pairs them into rows
        // by creation order, so a new field must be added as a label immediately followed by its
        // text.
        createLabel(composite, "PDDocumentDescriptionProperties.LabelTitle"); //$NON-NLS-1$
        titleText = createText(composite, SWT.SINGLE);

        createLabel(composite, "PDDocumentDescriptionProperties.LabelAuthor"); //$NON-NLS-1$
        authorText = createText(composite, SWT.SINGLE);

        createLabel(composite, "PDDocumentDescriptionProperties.LabelSubject"); //$NON-NLS-1$
        subjectText = createText(composite, SWT.SINGLE);

        Label label = createLabel(composite, "PDDocumentDescriptionProperties.LabelKeywords"); //$NON-NLS-1$
        // The keywords field is multi-line, so its caption is pinned to the top of the row instead
        // of being centred.
        GridDataFactory.defaultsFor(label).align(SWT.BEGINNING, SWT.BEGINNING).applyTo(label);
        keywordsText = createText(composite, SWT.MULTI);

        createLabel(composite, "PDDocumentDescriptionProperties.LabelCreated"); //$NON-NLS-1$
        creationDateText = createText(composite, SWT.SINGLE | SWT.READ_ONLY);

        createLabel(composite, "PDDocumentDescriptionProperties.LabelModified"); //$NON-NLS-1$
        modificationDateText = createText(composite, SWT.SINGLE | SWT.READ_ONLY);

        createLabel(composite, "PDDocumentDescriptionProperties.LabelCreator"); //$NON-NLS-1$
        creatorText = createText(composite, SWT.SINGLE | SWT.READ_ONLY);

        createLabel(composite, "PDDocumentDescriptionProperties.LabelProducer"); //$NON-NLS-1$
        producerText = createText(composite, SWT.SINGLE | SWT.READ_ONLY);

        // generateLayout derives layout data from the children that already exist, so it runs
        // after every field has been created.
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(composite);
        setControl(composite);
        PDDocument doc = getPDDocument();
        // A RuntimeException stops the filling at the failing field: fields set before it keep
        // their values, and the rest stay empty.
        try {
            updateText(titleText, doc::getTitle);
            updateText(authorText, doc::getAuthor);
            updateText(subjectText, doc::getSubject);
            updateText(keywordsText, doc::getKeywords);
            // Unlike the other fields, the dates go through CDSDate.format directly, without the
            // null check in updateText.
            creationDateText.setText(CDSDate.format(doc.getCreationDate()));
            modificationDateText.setText(CDSDate.format(doc.getModDate()));
            updateText(creatorText, doc::getCreator);
            updateText(producerText, doc::getProducer);
        } catch (RuntimeException e) {
            // failures reading the document info are ignored
        }
    }

    private Label createLabel(Composite parent, String label) {
        Label rc = new Label(parent, SWT.NONE);
        rc.setText(Msg.getString(label));
        return rc;
    }

    private Text createText(Composite parent, int style) {
        return new Text(parent, style | SWT.BORDER | SWT.LEFT);
    }

    private PDDocument getPDDocument() {
        // The page object must be an IDocument whose implementation is a PDDocument, otherwise one
        // of the casts throws ClassCastException.
        IDocument doc = (IDocument) getObject();
        return (PDDocument) doc.getImpl();
    }

    @Override
    public boolean isDefault() {
        return true;
    }

    @Override
    protected boolean pageCommit() {
        PDDocument doc = getPDDocument();
        // The read-only fields are never written back.
        updateIfNecessary(titleText, doc::getTitle, doc::setTitle);
        updateIfNecessary(authorText, doc::getAuthor, doc::setAuthor);
        updateIfNecessary(subjectText, doc::getSubject, doc::setSubject);
        updateIfNecessary(keywordsText, doc::getKeywords, doc::setKeywords);
        return super.pageCommit();
    }

    /**
     * Text that StringTools.isEmpty accepts becomes null before the comparison, so the setter runs
     * only on a real change. For example, a null title with an empty field compares equal and
     * nothing is written, while "A" against "B" calls the setter with "A".
     */
    private void updateIfNecessary(Text textField, Supplier<String> getter, Consumer<String> setter) {
        String newValue = textField.getText();
        if (StringTools.isEmpty(newValue)) {
            newValue = null;
        }
        String oldValue = getter.get();
        if (!Objects.equals(newValue, oldValue)) {
            setter.accept(newValue);
        }
    }

    private void updateText(Text textField, Supplier<String> getter) {
        // A null value leaves the field empty as created, because SWT Text rejects setText(null).
        String ret = getter.get();
        if (ret != null) {
            textField.setText(ret);
        }
    }
}
