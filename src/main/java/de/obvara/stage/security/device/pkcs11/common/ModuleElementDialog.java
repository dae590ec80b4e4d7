/*
 * Modal dialog for editing one PKCS#11 module entry: a display name, a file path to the module,
 * and an auto-refresh flag. The constructor seeds the values, createDialogArea copies them into
 * widgets, and okPressed copies the widget contents back so the getters hold the edited values
 * after the dialog closes. Each keystroke in the name or path field re-runs validate, which
 * enables OK only for a non-blank name and a path that names an existing regular file.
 */
package de.obvara.stage.security.device.pkcs11.common;

import com.rentatix.claptz.common.ui.UITools;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog for entering the module name and path.
 */
public class ModuleElementDialog extends Dialog {

	/**
	 * The three value fields keep the constructor arguments until OK is pressed; cancelling leaves
	 * them unchanged.
	 */
	private String module;

	protected Text moduleText;

	private String name;

	private Text nameText;

	private Button autoRefreshButton;

	private boolean autoRefresh;

	protected static final IMessageBundle Msg = PACKAGE.Messages;

	protected ModuleElementDialog(Shell parentShell, String name,
			String module, boolean autoRefresh) {
		super(parentShell);
		this.name = name;
		this.module = module;
		this.autoRefresh = autoRefresh;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The OK button exists only after the superclass builds the button bar, so the first
		// validation runs here instead of in createDialogArea.
		super.createButtonsForButtonBar(parent);
		updateButtons();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		initializeDialogUnits(parent);
		Composite c = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		SWTTools.configureLayout(layout, true);
		c.setLayout(layout);
		{ // name
			Label l = new Label(c, SWT.NONE);
			l.setText(Msg.getString("ModuleElementDialog.LabelName")); //$NON-NLS-1$
		}
		{
			nameText = new Text(c, SWT.BORDER);
			// The name field spans the path and browse columns of the three-column grid, so the
			// two rows line up.
			GridData gd = new GridData(SWT.FILL, SWT.NONE, false, false);
			gd.horizontalSpan = 2;
			nameText.setLayoutData(gd);
			nameText.setText(name);
			// The listener is attached after setText, so filling in the initial value does not
			// trigger validation before the OK button exists.
			nameText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					updateButtons();
				}
			});
		}
		{ // module
			Label l = new Label(c, SWT.NONE);
			l.setText(Msg.getString("ModuleElementDialog.LabelModule")); //$NON-NLS-1$
		}
		{
			moduleText = new Text(c, SWT.BORDER);
			// The path field takes the extra horizontal space and starts 200 dialog units wide;
			// the browse button fills the third column.
			GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			gd.widthHint = convertHorizontalDLUsToPixels(200);
			moduleText.setLayoutData(gd);
			moduleText.setText(module);
			moduleText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					updateButtons();
				}
			});
		}
		{
			Button b = new Button(c, SWT.NONE);
			b.setText(Msg.getString("ModuleElementDialog.LabelBrowse")); //$NON-NLS-1$
			b.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					// The file query opens with empty filter lists and the current path text; a
					// null result leaves the field unchanged.
					String result = UITools.queryFilenameLoad(
							Msg.getString("ModuleElementDialog.TitleModuleQuery"), //$NON-NLS-1$
							new String[] {}, new String[] {}, //
							moduleText.getText());
					if (result != null) {
						moduleText.setText(result);
					}
				}
			});
		}
		{
			autoRefreshButton = new Button(c, SWT.CHECK);
			// The checkbox spans all three columns on its own row.
			autoRefreshButton.setLayoutData(new GridData(SWT.NONE, SWT.NONE,
					false, false, 3, 1));
			autoRefreshButton.setText(Msg
					.getString("ModuleElementDialog.LabelAutoRefresh")); //$NON-NLS-1$
			autoRefreshButton.setSelection(autoRefresh);
		}
		return c;
	}

	public String getModule() {
		return module;
	}

	public String getName() {
		return name;
	}

	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	@Override
	protected void okPressed() {
		// Widget values are read before super.okPressed closes the dialog, because the text fields
		// cannot be read after that.
		name = nameText.getText();
		module = moduleText.getText();
		autoRefresh = autoRefreshButton.getSelection();
		super.okPressed();
	}

	protected void updateButtons() {
		getButton(IDialogConstants.OK_ID).setEnabled(validate());
	}

	/**
	 * Checks are ordered from cheapest to costliest; for example a name of only spaces fails at
	 * once, and a path naming a directory passes the blank check but fails isFile.
	 */
	protected boolean validate() {
		if (nameText.getText().trim().length() == 0) {
			return false;
		}
		String s = moduleText.getText();
		if (s.trim().length() == 0) {
			return false;
		}
		File file = new File(s);
		if (!file.isFile()) {
			return false;
		}
		return true;
	}

}
