/*
 * Edits the label and assign-to target of a MacroAssign in a two-column form. basicUpdateView
 * fills the two text viewers from the assignment, and basicUpdateModel writes them back after the
 * inherited MacroPage update. pageCommit runs that write before the inherited commit. The viewers
 * exist only once createControl has run.
 */
package de.obvara.tools.macro.ui.swt;

import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.macro.MacroAssign;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MacroAssignDetailPage extends MacroPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TextViewer cLabel;

	private TextViewer cAssignTo;

	public MacroAssignDetailPage() {
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		final IValidationResult result = super.basicUpdateModel();
		// Both values are stored exactly as the viewers return them; an empty field is not turned
		// into null.
		getObject().setLabel(
				(String) cLabel.getValue());
		getObject().setAssignTo(
				(String) cAssignTo.getValue());
		return result;
	}

	@Override
	protected void basicUpdateView() {
		// The label shown comes from basicGetLabel, not getLabel, while basicUpdateModel writes it
		// back through setLabel.
		cLabel.setValue(getObject().basicGetLabel());
		cAssignTo.setValue(getObject().getAssignTo());
	}

	@Override
	public void createControl(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData;
		setControl(composite);
		final GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);
		final Label label = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label.setLayoutData(gridData);
		label.setText("Label:");
		cLabel = new TextViewer(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cLabel.getControl().setLayoutData(gridData);
		final Label label1 = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label1.setLayoutData(gridData);
		label1.setText("Assign to:");
		cAssignTo = new TextViewer(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cAssignTo.getControl().setLayoutData(gridData);
	}

	@Override
	public MacroAssign getObject() {
		return (MacroAssign) super.getObject();
	}

	@Override
	protected boolean pageCommit() {
		basicUpdateModel();
		return super.pageCommit();
	}
}
