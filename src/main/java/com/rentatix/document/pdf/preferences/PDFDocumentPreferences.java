/*
 * Preference page for PDF documents that only shows a wrapping explanatory label in a two-column
 * grid, stores no values, and reports success on commit.
 */
package com.rentatix.document.pdf.preferences;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PDFDocumentPreferences extends CommonPreferencesPage {
    static private final IMessageBundle Msg = PACKAGE.Messages;

    /**
     * Equals the fully qualified name of this class.
     */
    public static final String NAME = "com.rentatix.document.pdf.preferences.PDFDocumentPreferences"; //$NON-NLS-1$

    private Composite composite;

    public PDFDocumentPreferences() {
        super(Msg.getString("PDFDocumentPreferences.Type")); //$NON-NLS-1$
    }

    @Override
    public void createControl(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        // The composite is registered as the page control before it is filled, so the page owns it
        // from the start.
        setControl(composite);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout gridLayout = new GridLayout(2, false);
        GridLayoutTools.configureLayout(gridLayout, false);
        composite.setLayout(gridLayout);

        Label label = GridLayoutTools.createWrappingLabel(composite, SWT.NONE);
        label.setText(Msg.getString("PDFDocumentPreferences.Label")); //$NON-NLS-1$
    }

    @Override
    protected boolean pageCommit() {
        // The page has no inputs, so there is nothing to write and the commit succeeds
        // unconditionally.
        return true;
    }

}
