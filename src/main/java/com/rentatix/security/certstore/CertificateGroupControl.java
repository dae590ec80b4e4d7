/*
 * Builds a small form for a container node, a name field and its number of entries, and writes an
 * edited name back to the node when save is called. The name field is read-only for immutable
 * containers.
 */
package com.rentatix.security.certstore;

import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Shows a certificate library container: its name (editable unless immutable) and the number of
 * entries.
 */
public class CertificateGroupControl implements ICertificateControl {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final Composite composite;

	private final ICertificateContainerNode node;

	private Text nameText;

	public CertificateGroupControl(Composite parent, ICertificateContainerNode node) {
		this.node = node;
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		Label label = new Label(composite, SWT.NONE);
		label.setText(Msg.getString("CertificateGroupControl.LabelName")); //$NON-NLS-1$
		// The read-only style is fixed at creation; save checks immutability again on its own.
		nameText = new Text(composite, SWT.BORDER | (node.isImmutable() ? SWT.READ_ONLY : 0));
		nameText.setText(node.getName() == null ? "" : node.getName()); //$NON-NLS-1$
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		label = new Label(composite, SWT.NONE);
		label.setText(Msg.getString("CertificateGroupControl.LabelEntries")); //$NON-NLS-1$
		label = new Label(composite, SWT.NONE);
		// The count is read once here and not refreshed.
		label.setText(String.valueOf(node.size()));
	}

	@Override
	public Control getControl() {
		return composite;
	}

	@Override
	public ICertificateNode getNode() {
		return node;
	}

	@Override
	public void save() {
		// Skipped when the widget is already disposed, since reading a disposed Text throws.
		if (node.isImmutable() || nameText.isDisposed()) {
			return;
		}
		String name = nameText.getText().trim();
		// Blank and unchanged names are ignored, e.g. input of two spaces trims to empty and
		// leaves the old name.
		if (name.length() > 0 && !name.equals(node.getName())) {
			node.setName(name);
		}
	}
}
