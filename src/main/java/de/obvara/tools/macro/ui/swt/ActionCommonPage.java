/*
 * Edits the common text properties of an Action in a two-column form of caption labels and text
 * viewers. createControl builds the viewers. basicUpdateView copies the action's id, label, tip,
 * description and icon name into them, and basicUpdateModel writes all of them back except the id.
 * The viewer fields stay null until createControl has run, so both update methods depend on it
 * being called first. pageCommit writes the viewers into the action before handing over to the
 * inherited commit.
 */
package de.obvara.tools.macro.ui.swt;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.action.Action;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ActionCommonPage extends CommonPropertiesPage<Action> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Shows the action's id. The viewer is disabled in createControl and basicUpdateModel never
	 * reads it, so the id is display-only.
	 */
	private TextViewer cId;

	private TextViewer cLabel;

	private TextViewer cTip;

	private TextViewer cDescription;

	private TextViewer cIconName;

	public ActionCommonPage() {
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		// The inherited validation result is returned unchanged; the fields written below add no
		// validation of their own.
		final IValidationResult result = super.basicUpdateModel();
		String o;
		o = (String) cLabel.getValue();
		// Label, tip and description turn an empty entry into null, so a cleared field unsets the
		// value instead of storing an empty string. Together with the tip rule in basicUpdateView,
		// a tip equal to the label (say both "Run") is shown empty and becomes null on the next
		// commit.
		if (!StringTools.isEmpty(o)) {
			getObject().setLabel(o);
		} else {
			getObject().setLabel(null);
		}
		o = (String) cTip.getValue();
		if (!StringTools.isEmpty(o)) {
			getObject().setTip(o);
		} else {
			getObject().setTip(null);
		}
		o = (String) cDescription.getValue();
		if (!StringTools.isEmpty(o)) {
			getObject().setDescription(o);
		} else {
			getObject().setDescription(null);
		}
		// Unlike the three fields above, the icon name is stored as entered, empty string
		// included.
		o = (String) cIconName.getValue();
		getObject().setIconName(o);
		return result;
	}

	@Override
	protected void basicUpdateView() {
		String o = null;
		String previous;
		o = getObject().getId();
		// Every field is set, null included, so nothing of a previously shown action remains.
		cId.setValue(o);
		o = getObject().getLabel();
		cLabel.setValue(o);
		previous = o;
		o = getObject().getTip();
		// A tip equal to the label is the label standing in for a missing tip: shown empty.
		cTip.setValue((o != null) && o.equals(previous) ? null : o);
		o = getObject().getDescription();
		cDescription.setValue(o);
		o = getObject().getIconName();
		cIconName.setValue(o);
	}

	@Override
	public void createControl(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData;
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);
		setControl(composite);
		// Two columns of unequal width: each caption label is followed by its viewer, so the order
		// of creation decides the rows.
		final GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);
		final Label label = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label.setLayoutData(gridData);
		label.setText("ID ");
		cId = new TextViewer(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		cId.getControl().setLayoutData(gridData);
		cId.setEnabled(false);
		final Label label1 = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label1.setLayoutData(gridData);
		label1.setText("Label ");
		cLabel = new TextViewer(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		cLabel.getControl().setLayoutData(gridData);
		final Label label2 = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label2.setLayoutData(gridData);
		label2.setText("Tip ");
		cTip = new TextViewer(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		cTip.getControl().setLayoutData(gridData);
		final Label label3 = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label3.setLayoutData(gridData);
		label3.setText("Beschreibung ");
		cDescription = new TextViewer(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		cDescription.getControl().setLayoutData(gridData);
		final Label label4 = new Label(composite, SWT.NONE);
		gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label4.setLayoutData(gridData);
		label4.setText("Icon"); //$NON-NLS-1$
		cIconName = new TextViewer(composite, SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		cIconName.getControl().setLayoutData(gridData);
	}

	@Override
	protected boolean pageCommit() {
		// The viewers are copied into the action first, so the action already holds the edited
		// values when the inherited commit runs.
		basicUpdateModel();
		return super.pageCommit();
	}

}
