/*
 * Preference page that shows the resolved file path of two native libraries, "pkcs11" and
 * "pkcs11l", each in its own group with a description and a copy button. The path is built from
 * the file environment's base dir. That dir is stepped up once for each segment of SystemTools'
 * relative base dir, then joined with the lib dir and the mapped library name. If the file does
 * not exist, or its canonical path cannot be read, the group shows an "unavailable" text and the
 * copy button is disabled.
 */
package de.obvara.stage.jnicallin.cryptoki.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.system.SystemTools;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CryptokiPreferences extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String NAME = CryptokiPreferences.class.getName();

	public CryptokiPreferences() {
		super(Msg.getString("CryptokiPreferences.title")); //$NON-NLS-1$
	}

	/**
	 * Puts the field's text on the clipboard as plain text; a new Clipboard is created on each
	 * call and disposed as soon as the contents are set.
	 */
	protected void copyToClipboard(Text text) {
		Clipboard clipboard = new Clipboard(this.getControl().getDisplay());
		clipboard
				.setContents(
						new Object[] { text.getText() },
						new Transfer[] { TextTransfer.getInstance() });
		clipboard.dispose();
	}

	@Override
	public void createControl(Composite parent) {
		// A single column, so the two library groups are stacked vertically.
		Composite panel = createControlScrolledPanel(parent, 1);
		createLibraryControl(
				panel,
				Msg.getString("CryptokiPreferences.nologin.title"), //$NON-NLS-1$
				Msg.getString("CryptokiPreferences.nologin.description"), //$NON-NLS-1$
				"pkcs11"); //$NON-NLS-1$
		createLibraryControl(
				panel,
				Msg.getString("CryptokiPreferences.login.title"), //$NON-NLS-1$
				Msg.getString("CryptokiPreferences.login.description"), //$NON-NLS-1$
				"pkcs11l"); //$NON-NLS-1$
	}

	protected void createLibraryControl(Composite parent, String title,
			String description, String name) {

		Group group = new Group(parent, SWT.NONE);
		// Two columns: the description spans both, then the label sits beside the path, then a
		// spacer sits beside the copy button.
		GridLayout layout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(layout, true);
		group.setLayout(layout);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		group.setText(title);

		// message
		final Label label = GridLayoutTools.createWrappingLabel(group, SWT.NONE);
		label.setText(description);
		GridData gdMessage = (GridData) label.getLayoutData();
		// The description spans both columns so it wraps across the full width of the group.
		gdMessage.horizontalSpan = 2;
		label.setLayoutData(gdMessage);

		// the library name
		Label labelLibName = new Label(group, SWT.NONE);
		labelLibName.setText(Msg.getString("CryptokiPreferences.libname.label")); //$NON-NLS-1$
		// Read-only, so the path can be selected but not edited.
		final Text libnameText = new Text(group, SWT.WRAP | SWT.BORDER
				| SWT.READ_ONLY);
		GridLayoutTools.applyHorizontalFill(libnameText);

		// step up from the base dir once for each segment of the relative base dir
		File baseDirCandidate = FileEnvironment.get().getBaseDir();
		File dir = new File(SystemTools.getBasedir());
		// Example: a base dir of "app/bin" runs the loop twice ("app/bin", then "app", then null),
		// giving base/../..; an empty base dir runs it zero times.
		while (dir != null && !StringTools.isEmpty(dir.getPath())) {
			baseDirCandidate = new File(baseDirCandidate, ".."); //$NON-NLS-1$
			dir = dir.getParentFile();
		}
		File libDir = new File(baseDirCandidate, SystemTools.getLibdir());
		String libName = SystemTools.mapLibraryName(name);
		File libFile = new File(libDir, libName);
		// A library file that does not exist is treated the same as a path that cannot be
		// resolved.
		if (!libFile.exists()) {
			libFile = null;
		}
		if (libFile != null) {
			try {
				String libPath = libFile.getCanonicalPath();
				libnameText.setText(libPath);
			} catch (IOException e) {
				// If the canonical path fails, the library counts as unavailable, so the
				// unavailable text is shown and the button is disabled below.
				libFile = null;
			}
		}
		if (libFile == null) {
			libnameText.setText(Msg
					.getString("CryptokiPreferences.libname.unavailable")); //$NON-NLS-1$
		}

		// spacer
		new Label(group, SWT.NONE);

		// copy to clipboard button
		Button libnameCopyToClipButton = new Button(group, SWT.NONE);
		// Keeps the "unavailable" text from being copied as if it were a path.
		if (libFile == null) {
			libnameCopyToClipButton.setEnabled(false);
		}
		libnameCopyToClipButton
				.setText(Msg
						.getString("CryptokiPreferences.libname.copytoclip")); //$NON-NLS-1$
		libnameCopyToClipButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Copies whatever the field holds at the moment of the click.
				copyToClipboard(libnameText);
			}
		});
	}
}
