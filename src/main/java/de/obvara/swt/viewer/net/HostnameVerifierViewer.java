/*
 * Lets the user choose between a strict and an accept-all hostname verifier with two radio buttons
 * in a labelled group. Each button's selection handler calls updateModel, which replaces the value
 * with a new verifier of the chosen kind. basicUpdateView maps the current value back onto the
 * buttons. A verifier of any other type selects neither button and disables both, so it cannot be
 * changed from here.
 */
package de.obvara.swt.viewer.net;

import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.net.AcceptAllHostnameVerifier;
import de.obvara.tools.net.StrictHostnameVerifier;
import de.obvara.tools.swt.SWTTools;

import javax.net.ssl.HostnameVerifier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class HostnameVerifierViewer extends Viewer<HostnameVerifier> {
	
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button cStrict;

	private Button cAll;

	public HostnameVerifierViewer(Composite parent, int style) {
		super(parent, style);
	}

	public HostnameVerifierViewer(Composite parent, int style, Object... args) {
		super(parent, style, args);
	}

	public HostnameVerifierViewer(Control control) {
		super(control);
	}

	@Override
	protected void basicUpdateModel() {
		// Choosing strict while the value is null leaves it null; basicUpdateView treats null as
		// strict, so the display still matches.
		if (cStrict.getSelection()) {
			if (basicGetValue() != null) {
				basicSetValue(new StrictHostnameVerifier());
			}
		} else if (cAll.getSelection()) {
			basicSetValue(new AcceptAllHostnameVerifier());
		}
	}

	@Override
	protected void basicUpdateView() {
		// A null value is shown as strict.
		if (getValue() == null || getValue() instanceof StrictHostnameVerifier) {
			cStrict.setSelection(true);
			cAll.setSelection(false);
			cStrict.setEnabled(true);
			cAll.setEnabled(true);
		} else if (getValue() instanceof AcceptAllHostnameVerifier) {
			cStrict.setSelection(false);
			cAll.setSelection(true);
			cStrict.setEnabled(true);
			cAll.setEnabled(true);
		} else {
			cStrict.setSelection(false);
			cAll.setSelection(false);
			cStrict.setEnabled(false);
			cAll.setEnabled(false);
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Group group = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, true);
		group.setLayout(layout);
		group.setText(Msg.getString("HostnameVerifierViewer.group.label", new Object[0]));

		// The caller's style bits are combined with RADIO; radio buttons sharing the group are
		// mutually exclusive.
		cStrict = new Button(group, style | SWT.RADIO);
		cStrict.setText(Msg.getString("HostnameVerifierViewer.strict.label", new Object[0]));
		cStrict.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// SWT also fires this event when a radio button loses its selection, but basicUpdateModel
		// reads both buttons' current states, so either event gives the same result.
		cStrict.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateModel();
			}
		});

		cAll = new Button(group, style | SWT.RADIO);
		cAll.setText(Msg.getString("HostnameVerifierViewer.all.label", new Object[0]));
		cAll.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		cAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateModel();
			}
		});

		return group;
	}
}
