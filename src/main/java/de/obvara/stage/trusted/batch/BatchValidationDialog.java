/*
 * Lets the user choose a validation run's report options: whether to create a report, its format,
 * and whether to append it. createDialogArea builds the controls and initValues fills them from
 * the initial args. update keeps the format combo enabled only while report creation is checked,
 * and the append box enabled only when PDF is selected. Pressing OK calls commit, which builds
 * fresh args from the controls; otherwise getResult stays null.
 */
package de.obvara.stage.trusted.batch;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class BatchValidationDialog extends TrayDialog {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Read only through myArgs, and only to prefill the controls.
	 */
	private IArgs initialArgs;

	/**
	 * null until OK is pressed; then it holds only the create, format and append keys.
	 */
	private IArgs result;

	private Button createReportButton;

	private ComboViewer reportFormatCombo;

	private Button appendReportButton;

	public BatchValidationDialog(Shell shell, IArgs initialArgs) {
		super(shell);
		this.initialArgs = initialArgs;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell shell) {
		shell.setText(Msg.getString("BatchValidationDialog.Title"));
		SWTTools.configureShell(shell);
		super.configureShell(shell);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Making OK the shell's default button lets Enter confirm the dialog.
		Button btn = getButton(IDialogConstants.OK_ID);
		getShell().setDefaultButton(btn);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		{
			// Two columns: the checkboxes span both, while the format label and combo share one
			// row.
			GridLayout layout = new GridLayout(2, false);
			SWTTools.configureLayout(layout, true);
			composite.setLayout(layout);
		}
		createReportButton = new Button(composite, SWT.CHECK);
		{
			createReportButton.setText(Msg
					.getString("BatchValidationDialog.LabelCreateReport")); //$NON-NLS-1$
			GridData gridData = new GridData();
			gridData.horizontalSpan = 2;
			createReportButton.setLayoutData(gridData);
			createReportButton.addSelectionListener(new SelectionAdapter() {

				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetSelected(SelectionEvent e) {
					update();
				}
			});
		}
		Label label = new Label(composite, SWT.NONE);
		label.setText(Msg
				.getString("BatchValidationDialog.LabelReportFormat")); //$NON-NLS-1$
		Combo combo = new Combo(composite, SWT.READ_ONLY);
		reportFormatCombo = new ComboViewer(combo);
		{
			reportFormatCombo.setLabelProvider(new EnumerationLabelProvider());
			reportFormatCombo
					.setContentProvider(new EnumerationContentProvider());
			reportFormatCombo
					.addSelectionChangedListener(new ISelectionChangedListener() {
						public void selectionChanged(SelectionChangedEvent event) {
							update();
						}
					});
			// The combo lists the items registered in EnumReportFormat.META; its label and content
			// providers expect an EnumMeta input.
			reportFormatCombo.setInput(EnumReportFormat.META);
		}
		appendReportButton = new Button(composite, SWT.CHECK);
		{
			appendReportButton
					.setText(Msg.getString("BatchValidationDialog.LabelAppendReport")); //$NON-NLS-1$
			GridData gridData = new GridData();
			gridData.horizontalSpan = 2;
			appendReportButton.setLayoutData(gridData);
			appendReportButton.addSelectionListener(new SelectionAdapter() {

				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetSelected(SelectionEvent e) {
					update();
				}
			});
		}
		// Must run after all three controls exist, because initValues and update touch each of
		// them.
		initValues();
		return composite;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// commit runs before super.buttonPressed, because super closes the dialog for OK and
		// disposes the widgets whose state commit reads.
		if (buttonId == IDialogConstants.OK_ID) {
			commit();
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Stores each control's state even when it is disabled. For example, append stays true after
	 * switching to HTML, but the action passes append to the creator only for PDF.
	 */
	protected void commit() {
		Args args = Args.create();
		{
			args.put(BatchValidationAction.ARG_CREATE_REPORT, new Boolean(
					createReportButton.getSelection()));
		}
		{
			// Stores the enum item's id, not the item itself; the action turns it back into an
			// item through ArgTools.getEnumItem.
			EnumItem enumItem = (EnumItem) ((IStructuredSelection) reportFormatCombo
					.getSelection()).getFirstElement();
			args.put(BatchValidationAction.ARG_REPORT_FORMAT,
					enumItem.getId());
		}
		{
			args.put(BatchValidationAction.ARG_APPEND_REPORT, new Boolean(
					appendReportButton.getSelection()));
		}
		result = args;
	}

	public IArgs getResult() {
		return result;
	}

	protected void initValues() {
		createReportButton.setSelection(ArgTools.getBool(myArgs(),
				BatchValidationAction.ARG_CREATE_REPORT, false));
		EnumItem selection = ArgTools.getEnumItem(myArgs(),
				EnumReportFormat.META, BatchValidationAction.ARG_REPORT_FORMAT);
		reportFormatCombo.setSelection(new StructuredSelection(selection));
		appendReportButton.setSelection(ArgTools.getBool(myArgs(),
				BatchValidationAction.ARG_APPEND_REPORT, false));
		update();
	}

	protected IArgs myArgs() {
		return initialArgs;
	}

	/**
	 * For example, with create checked and HTML selected, the combo is enabled and append is
	 * disabled; with create unchecked, both are disabled whatever the format.
	 */
	protected void update() {
		reportFormatCombo.getCombo().setEnabled(
				createReportButton.getSelection());
		if (reportFormatCombo.getCombo().isEnabled()) {
			EnumItem selection = (EnumItem) ((IStructuredSelection) reportFormatCombo
					.getSelection()).getFirstElement();
			appendReportButton.setEnabled(selection == EnumReportFormat.PDF);
		} else {
			appendReportButton.setEnabled(false);
		}
	}

}
