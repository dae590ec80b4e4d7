/*
 * SWT properties page that edits the id and type name of a BatchNamedProcessorAction.
 * createControl builds a two-column grid of label and text pairs filled from the action, and
 * pageCommit writes the texts back through the action's setters before the base commit.
 * createControl must run first, since pageCommit reads the text fields it creates.
 */
package com.rentatix.application.batch;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A page implementing processor action properties
 *
 */
public class BatchNamedProcessorActionCommonPropertiesPage extends CommonPropertiesPage {
    private static final IMessageBundle Msg = PACKAGE.Messages;

    private Text textId;

    private Text textType;

    private Composite composite;

    public BatchNamedProcessorActionCommonPropertiesPage() {
        super(Msg.getString("BatchNamedProcessorActionCommonPropertiesPage.title"));
    }

    @Override
    public void createControl(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        GridData compositeGD = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(compositeGD);
        composite.setLayout(new GridLayout(2, false));

        Label labelId = new Label(composite, SWT.NONE);
        labelId.setText(Msg.getString("BatchNamedProcessorActionCommonPropertiesPage.LabelProcessorID"));
        textId = new Text(composite, SWT.BORDER);
        GridData textIdGD = new GridData(SWT.FILL, SWT.TOP, true, false);
        textId.setLayoutData(textIdGD);
        // A null id shows as an empty field; on commit setId turns the empty text back into null,
        // so an unset id round-trips unchanged.
        String id = myObject().getId();
        if (id == null) {
            id = "";
        }
        textId.setText(id);

        Label labelType = new Label(composite, SWT.NONE);
        labelType.setText(Msg.getString("BatchNamedProcessorActionCommonPropertiesPage.LabelProcessorType"));
        textType = new Text(composite, SWT.BORDER);
        GridData textTypeGD = new GridData(SWT.FILL, SWT.TOP, true, false);
        textType.setLayoutData(textTypeGD);
        String typeName = myObject().getTypeName();
        if (typeName == null) {
            typeName = "";
        }
        textType.setText(typeName);
    }

    protected BatchNamedProcessorAction myObject() {
        // The cast assumes the page's object is a BatchNamedProcessorAction; any other object
        // makes it throw ClassCastException.
        return (BatchNamedProcessorAction) getObject();
    }

    @Override
    protected boolean pageCommit() {
        // Both setters call triggerChanged on every commit, even when the text was not edited.
        myObject().setId(textId.getText());
        String value = textType.getText();
        myObject().setTypeName(value);
        return super.pageCommit();
    }
}
