/*
 * Properties page for the report settings of a Batch, laid out in three columns. A read-only type
 * combo maps each localized label to one of the keys none, html or pdf, and choosing none disables
 * the folder, name and sign controls. Folder and name are editable combos that offer template
 * suggestions. Each is followed by an edit button that carries its combo as widget data.
 */
package com.rentatix.batch.common;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.batch.kernel.Batch;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class BatchReportPropertiesPage extends CommonPropertiesPage {
	/**
	 * Internal type keys, stored as combo data behind the localized labels, so the chosen type
	 * does not depend on the display language.
	 */
	private static final String TYPE_NONE = "none";

	private static final String TYPE_HTML = "html";

	private static final String TYPE_PDF = "pdf";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Combo type;

	private Combo folder;

	private Combo name;

	private Button sign;
	private Composite composite;

	public BatchReportPropertiesPage() {
		super(Msg
				.getString("BatchReportPropertiesPage.title", new Object[] {}));
	}

	private void checkTypeSelection() {
		// Looks up the key stored under the displayed label. Picking the html label yields "html"
		// and enables the three controls; the none label yields "none" and disables them. This
		// runs from the selection listener, when the read-only text is one of the labels that
		// carry a key.
		boolean isEnabled = !type.getData(type.getText()).equals(TYPE_NONE);
		folder.setEnabled(isEnabled);
		name.setEnabled(isEnabled);
		sign.setEnabled(isEnabled);
	}

	/**
	 * Adds a label and a combo, filling two grid cells. When data is given, each entry's data is
	 * stored under its label text. So data needs at least as many items as values, and two equal
	 * labels would share the last entry.
	 */
	private Combo createCombo(Composite parent, boolean readonly,
			String labelText, String[] values, Object[] data) {
		boolean useData = data != null;
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		int style = readonly ? SWT.READ_ONLY : SWT.NONE;

		Label label = new Label(parent, SWT.NONE);
		label.setText(labelText);
		Combo combo = new Combo(parent, style);
		combo.setLayoutData(gridData);
		for (int i = 0; i < values.length; i++) {
			combo.add(values[i]);
			if (useData) {
				combo.setData(values[i], data[i]);
			}
		}
		return combo;
	}

	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		// Three columns: label, combo, then an edit button or a placeholder.
		GridLayout layout = new GridLayout(3, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		String[] typeValues = {
				Msg.getString("BatchReportPropertiesPage.type.none", //$NON-NLS-1$
						new Object[] {}),
				Msg.getString("BatchReportPropertiesPage.type.html", //$NON-NLS-1$
						new Object[] {}),
				Msg.getString("BatchReportPropertiesPage.type.pdf", //$NON-NLS-1$
						new Object[] {}) };
		Object[] typeData = { TYPE_NONE, TYPE_HTML, TYPE_PDF };
		type = createCombo(composite, true, Msg.getString(
				"BatchReportPropertiesPage.type.label", new Object[] {}),
				typeValues, typeData);
		type.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkTypeSelection();
			}
		});
		// Fills the third column of the type row, which has no edit button.
		createSpaceHolder(composite, 1);

		// Suggested folder templates; the combo is editable, so other text can be typed.
		String[] folderValues = { "${output:good}/report", //$NON-NLS-1$
				"${output:good}", //$NON-NLS-1$
				"${output:bad}", //$NON-NLS-1$
				"${output:copy}" }; //$NON-NLS-1$
		folder = createCombo(composite, false, Msg.getString(
				"BatchReportPropertiesPage.folder.label", new Object[] {}),
				folderValues, null);
		createEditButton(composite, folder, true);

		String[] nameValues = { "signreport ${date}_${time24}", //$NON-NLS-1$
				"signreport_${user}_${date}" }; //$NON-NLS-1$
		name = createCombo(composite, false, Msg.getString(
				"BatchReportPropertiesPage.name.label", new Object[] {}),
				nameValues, null);
		// Presets the name to the first suggestion; type and folder start with no preset text.
		name.setText(name.getItem(0));
		createEditButton(composite, name, false);

		// The separator spans all three columns and closes its grid row.
		createSeperator(composite, 3);

		sign = new Button(composite, SWT.CHECK);
		// The checkbox spans two of the three columns, which leaves the third cell of its row
		// empty.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		sign.setLayoutData(gridData);
		sign
				.setText(Msg
						.getString("BatchReportPropertiesPage.signButton", new Object[] {})); //$NON-NLS-1$

		selectValues();
	}

	private void createEditButton(Composite parent, Combo combo,
			boolean directory) {
		Button button = new Button(parent, SWT.PUSH);
		button
				.setText(Msg
						.getString("BatchReportPropertiesPage.editButton", new Object[] {})); //$NON-NLS-1$
		// Links the button to the combo it edits through the widget data.
		button.setData(combo);
	}

	private void createSeperator(Composite parent, int colspan) {
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false,
				colspan, 1);
		separator.setLayoutData(gridData);
	}

	private void createSpaceHolder(Composite parent, int cntCol) {
		for (int i = 0; i < cntCol; i++) {
			new Label(parent, SWT.NONE);
		}
	}

	protected Batch myObject() {
		return (Batch) getObject();
	}

	private void selectValues() {
	}
}
