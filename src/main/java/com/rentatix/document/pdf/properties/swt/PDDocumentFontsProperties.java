/*
 * Properties page listing the fonts of the page's PDF document in a four-column table: name,
 * embedded state, subtype and encoding name. createControl first builds the table and its headers,
 * then adds one row per font returned by PDFontTools.getFonts. The embedded column shows a
 * disabled checkbox placed with a TableEditor, so nothing in the table can be edited.
 */
package com.rentatix.document.pdf.properties.swt;

import com.rentatix.claptz.common.properties.swt.MultiEditPropertiesPage;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.swt.control.table.TableColumnsSizeAdapter;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class PDDocumentFontsProperties extends MultiEditPropertiesPage {
    static private final IMessageBundle Msg = PACKAGE.Messages;

    private Table fontTable;

    private Composite composite;

    public PDDocumentFontsProperties() {
        super(Msg.getString("PDDocumentFontsProperties.Title")); //$NON-NLS-1$
    }

    /**
     * Lets a caller supply the page title instead of the message-bundle default.
     */
    public PDDocumentFontsProperties(String title) {
        super(title);
    }

    @Override
    public void createControl(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        setControl(composite);

        GridLayout gridLayout = new GridLayout(1, false);
        SWTTools.configureLayout(gridLayout, false);
        composite.setLayout(gridLayout);

        fontTable = new Table(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        fontTable.setLinesVisible(true);
        fontTable.setHeaderVisible(true);
        new TableColumnsSizeAdapter(fontTable);

        // The columns must exist before rows are added, because createTableItem writes into column
        // indices 0 to 3.
        createTableHeader(fontTable);

        // The raw double cast converts the result unchecked, so any element that is not a PDFont
        // fails with ClassCastException inside the loop.
        for (PDFont pdFont : (List<PDFont>) (List) PDFontTools.getFonts(getPDDoc())) {
            createTableItem(fontTable, pdFont);
        }

        fontTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    }

    /**
     * The column order here fixes the indices that createTableItem uses (0 name, 1 embedded, 2
     * type, 3 encoding), with initial widths of 100, 40, 60 and 100.
     */
    protected void createTableHeader(Table pFontItem) {
        TableColumn col = new TableColumn(pFontItem, SWT.NONE);
        col.setText(Msg.getString("PDDocumentFontsProperties.TableColumnName")); //$NON-NLS-1$
        col.setWidth(100);
        col = new TableColumn(pFontItem, SWT.NONE);
        col.setText(Msg.getString("PDDocumentFontsProperties.TableColumnEmbedded")); //$NON-NLS-1$
        col.setWidth(40);
        col = new TableColumn(pFontItem, SWT.NONE);
        col.setText(Msg.getString("PDDocumentFontsProperties.TableColumnType")); //$NON-NLS-1$
        col.setWidth(60);
        col = new TableColumn(pFontItem, SWT.NONE);
        col.setText(Msg.getString("PDDocumentFontsProperties.TableColumnEncoding")); //$NON-NLS-1$
        col.setWidth(100);
    }

    protected void createTableItem(Table pFontItem, PDFont pdFont) {
        TableItem item = new TableItem(pFontItem, SWT.NONE);
        item.setText(0, pdFont.getFontName());

        // Cell 1 holds a checkbox instead of text; it is packed first so that its packed width can
        // serve as the editor's minimum width.
        TableEditor editor = new TableEditor(pFontItem);
        Button check = new Button(pFontItem, SWT.CHECK);
        check.pack();
        // Disabled so the embedded flag is shown but cannot be toggled.
        check.setEnabled(false);
        editor.minimumWidth = check.getSize().x;
        editor.horizontalAlignment = SWT.LEFT;
        editor.setEditor(check, item, 1);
        check.setSelection(pdFont.isEmbedded());

        // The type column shows the font subtype as its plain string.
        item.setText(2, pdFont.cosGetSubtype().stringValue());

        // An encoding without a name shows as empty text, because setText rejects null;
        // getEncoding itself must not return null.
        if (pdFont.getEncoding().getName() == null) {
            item.setText(3, ""); //$NON-NLS-1$
        } else {
            item.setText(3, pdFont.getEncoding().getName());
        }
    }

    protected PDDocument getPDDoc() {
        // Same precondition as the description page: the object must be an IDocument backed by a
        // PDDocument.
        IDocument doc = (IDocument) getObject();
        return (PDDocument) doc.getImpl();
    }

}
