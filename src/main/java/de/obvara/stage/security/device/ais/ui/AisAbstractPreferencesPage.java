/*
 * Preferences page for the AIS signer settings: hash algorithm, key entity and two check boxes for
 * revocation information and timestamp. Subclasses lay out the page in createControlContents and
 * must call createSignatureSettings there, since basicUpdateView and pageCommit use the widgets it
 * creates. Values are loaded from the "args" child node of the page preferences. On commit they
 * are written both to that node and to the factory's args. A false check box or an empty key
 * entity is removed from the node rather than stored.
 */
package de.obvara.stage.security.device.ais.ui;

import com.rentatix.security.device.common.signing.CommonStageSignerPreferencePage;

import de.obvara.security.digest.DigestTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Common preferences page for the AIS signers: hash algorithm, key entity,
 * revocation information and timestamp.
 */
public abstract class AisAbstractPreferencesPage extends
		CommonStageSignerPreferencePage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	// signature settings
	private Button addRevocationInformationButton;
	/**
	 * These widget fields stay null until createSignatureSettings has run.
	 */
	private Button addTimestampButton;
	private Text keyEntityText;

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		IPreferences argsPrefs = getPreferences().node("args"); //$NON-NLS-1$
		// The check boxes read through an args view merged from the node, so a missing key falls
		// back to false. The key entity is read directly from the node with an empty default.
		IArgs args = PreferencesTools.mergeArgs(argsPrefs, Args.create());
		keyEntityText.setText(argsPrefs.get("keyEntity", "")); //$NON-NLS-1$ //$NON-NLS-2$
		addRevocationInformationButton.setSelection(ArgTools.getBoolean(args, "addRevocationInformation", false)); //$NON-NLS-1$
		addTimestampButton.setSelection(ArgTools.getBoolean(args, "addTimestamp", false)); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		// The panel has two columns: the key entity label and its text field share one row, and
		// the add-on group spans both columns.
		Composite control = createControlScrolledPanel(parent, 2);
		createControlContents(control);
	}

	protected abstract void createControlContents(Composite parent);

	protected void createSignatureSettings(Composite parent) {
		createHashAlgorithmSelector(parent);

		Label label = new Label(parent, SWT.NONE);
		label.setText(Msg.getString("AisAbstractPreferencesPage.keyEntityLabel.text")); //$NON-NLS-1$
		keyEntityText = new Text(parent, SWT.BORDER);
		// The text field grabs the remaining horizontal space in its row.
		keyEntityText.setLayoutData(new GridData(SWT.FILL, 0, true, false));

		Group addGroup = new Group(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		GridLayoutTools.configureLayout(gridLayout, true);
		addGroup.setLayout(gridLayout);
		// Horizontal span 2 puts the check box group on its own full-width row.
		addGroup.setLayoutData(new GridData(SWT.FILL, 0, true, false, 2,
				1));
		addGroup.setText(Msg.getString("AisAbstractPreferencesPage.addGroup.text")); //$NON-NLS-1$

		addRevocationInformationButton = new Button(addGroup, SWT.CHECK);
		addRevocationInformationButton.setText(Msg
				.getString("AisAbstractPreferencesPage.addRevocationInformationButton.text")); //$NON-NLS-1$

		addTimestampButton = new Button(addGroup, SWT.CHECK);
		addTimestampButton
				.setText(Msg.getString("AisAbstractPreferencesPage.addTimestampButton.text")); //$NON-NLS-1$
	}

	public String getLabel() {
		return basicGetLabel();
	}

	@Override
	protected String getPreferredHashAlgorithmName() {
		// An empty stored name falls back to the most secure algorithm among those the factory
		// supports, so the selector always has a default.
		String hashAlgorithmName = super.getPreferredHashAlgorithmName();
		if (StringTools.isEmpty(hashAlgorithmName)) {
			hashAlgorithmName = DigestTools
					.getMostSecureHashAlgorithmName(getFactory()
							.getSupportedHashAlgorithmNames());
		}
		return hashAlgorithmName;
	}

	@Override
	protected boolean pageCommit() {
		IPreferences argsPrefs = getPreferences().node("args"); //$NON-NLS-1$
		// The factory restored its args when first asked, so they take the values too: the
		// signers created before the next start use them.
		IArgs factoryArgs = getFactory().getArgs();

		// An empty field removes the key entity from both the node and the factory args instead of
		// storing an empty string.
		String keyEntity = keyEntityText.getText();
		if (StringTools.isEmpty(keyEntity)) {
			argsPrefs.remove("keyEntity"); //$NON-NLS-1$
			factoryArgs.remove("keyEntity"); //$NON-NLS-1$
		} else {
			argsPrefs.put("keyEntity", keyEntity); //$NON-NLS-1$
			factoryArgs.put("keyEntity", keyEntity); //$NON-NLS-1$
		}
		boolean addRevocationInformation = addRevocationInformationButton.getSelection();
		// The factory args always get an explicit boolean, while the node keeps only true. A
		// removed key reads back as false in basicUpdateView, so the two stores agree.
		factoryArgs.put("addRevocationInformation", addRevocationInformation); //$NON-NLS-1$
		if (addRevocationInformation) {
			argsPrefs.put("addRevocationInformation", addRevocationInformation); //$NON-NLS-1$
		} else {
			argsPrefs.remove("addRevocationInformation"); //$NON-NLS-1$
		}
		boolean addTimestamp = addTimestampButton.getSelection();
		// Same rule as for revocation information: the factory gets true or false, the node stores
		// only true.
		factoryArgs.put("addTimestamp", addTimestamp); //$NON-NLS-1$
		if (addTimestamp) {
			argsPrefs.put("addTimestamp", addTimestamp); //$NON-NLS-1$
		} else {
			argsPrefs.remove("addTimestamp"); //$NON-NLS-1$
		}
		// The base commit runs after the args node has been updated, and its result becomes the
		// result of this page.
		return super.pageCommit();
	}

}
