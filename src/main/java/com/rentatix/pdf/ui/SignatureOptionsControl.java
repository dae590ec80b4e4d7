/*
 * Lets the user choose what happens to form fields after signing: either no action, or locking
 * fields chosen through a FormFilterControl over the document's fields. selectNoAction and
 * selectMarkReadonly keep the two radio buttons and the filter control's enabled state in step.
 * initializeValues loads an existing PDSignatureLock into the controls. createLock builds a new
 * lock from them, or returns null when no action is chosen. The filter values and the lock's
 * action names map onto each other the same way in both directions.
 */
package com.rentatix.pdf.ui;

import com.rentatix.document.pdf.FormFilter;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignatureLock;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SignatureOptionsControl extends Composite {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button execScriptButton;

	private Button markReadonlyButton;

	private Button noActionButton;

	private PDDocument doc;

	private FormFilterControl filterControl;

	public SignatureOptionsControl(Composite parent, int style, PDDocument doc) {
		super(parent, style);
		this.doc = doc;
		init();
	}

	/**
	 * The result depends only on markReadonlyButton; the filter and its field list are read only
	 * when that button is selected.
	 */
	public PDSignatureLock createLock() {
		if (this.markReadonlyButton.getSelection()) {
			// makes the field readonly after signing
			PDSignatureLock lock = (PDSignatureLock) PDSignatureLock.META
					.createNew();
			// Defaults to CN_All, so a filter that is none of the three values, such as a null
			// combo selection, still gives CN_All. For example, INCLUDE maps to CN_Include.
			COSName action = PDSignatureLock.CN_All;
			FormFilter filter = this.filterControl.getFilter();
			if (filter == FormFilter.ALL) {
				action = PDSignatureLock.CN_All;
			} else if (filter == FormFilter.INCLUDE) {
				action = PDSignatureLock.CN_Include;
			} else if (filter == FormFilter.EXCLUDE) {
				action = PDSignatureLock.CN_Exclude;
			}
			lock.cosSetAction(action);
			// Uses the filter control's names, which leave out new field references.
			lock.setFields(this.filterControl.getFieldNames());
			return lock;
		} else {
			return null;
		}
	}

	/**
	 * Disables the whole filter control, including its combo, list and edit button.
	 */
	protected void deselectMarkReadonly() {
		this.markReadonlyButton.setSelection(false);
		this.filterControl.setEnabled(false);
	}

	protected void deselectNoAction() {
		this.noActionButton.setSelection(false);
	}

	public PDDocument getDoc() {
		return this.doc;
	}

	/**
	 * The filter control is created after markReadonlyButton because its FormData attaches to that
	 * button. Each label has a mouse listener, so a click on its text selects the matching option.
	 * init selects neither radio button; initializeValues sets one.
	 */
	private void init() {
		{
			FormLayout layout = new FormLayout();
			SWTTools.configureLayout(layout, false);
			setLayout(layout);
		}
		{
			this.noActionButton = new Button(this, SWT.RADIO);
			FormData data = new FormData();
			data.top = new FormAttachment(0, 10);
			data.left = new FormAttachment(0, 10);
			this.noActionButton.setLayoutData(data);
			this.noActionButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					selectNoAction();
				}
			});
			Label label = new Label(this, SWT.NULL);
			label.setText(Msg.getString("SignatureOptionsControl.LabelNoAction")); //$NON-NLS-1$
			data = new FormData();
			data.top = new FormAttachment(0, 10);
			data.left = new FormAttachment(this.noActionButton, 0);
			label.setLayoutData(data);
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					selectNoAction();
				}
			});
		}
		{
			this.markReadonlyButton = new Button(this, SWT.RADIO);
			FormData data = new FormData();
			data.top = new FormAttachment(this.noActionButton, 5);
			data.left = new FormAttachment(0, 10);
			this.markReadonlyButton.setLayoutData(data);
			this.markReadonlyButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					selectMarkReadonly();
				}
			});
			Label label = new Label(this, SWT.NULL);
			label.setText(Msg.getString("SignatureOptionsControl.LabelLockFields")); //$NON-NLS-1$
			data = new FormData();
			data.top = new FormAttachment(this.noActionButton, 5);
			data.left = new FormAttachment(this.markReadonlyButton, 0);
			label.setLayoutData(data);
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					selectMarkReadonly();
				}
			});
			// getDoc must already return the document, which holds because the constructor assigns
			// doc before calling init.
			this.filterControl = new FormFilterControl(this, SWT.NULL, getDoc());
			data = new FormData();
			data.top = new FormAttachment(this.markReadonlyButton, 5);
			data.left = new FormAttachment(this.markReadonlyButton, 0);
			data.right = new FormAttachment(100);
			data.bottom = new FormAttachment(100, -10);
			this.filterControl.setLayoutData(data);
			// Starting with ALL disables the field list and the edit button through
			// updateEditArea.
			this.filterControl.setFilter(FormFilter.ALL);
		}
	}

	/**
	 * A null value selects no action and leaves the filter and the field list as they were. Any
	 * other value selects the lock option.
	 */
	public void initializeValues(PDSignatureLock value) {
		if (value == null) {
			selectNoAction();
		} else {
			selectMarkReadonly();
			FormFilter filter = FormFilter.ALL;
			// An action matching none of the three names falls back to ALL.
			if (PDSignatureLock.CN_All.equals(value.cosGetAction())) {
				filter = FormFilter.ALL;
			} else if (PDSignatureLock.CN_Include.equals(value.cosGetAction())) {
				filter = FormFilter.INCLUDE;
			} else if (PDSignatureLock.CN_Exclude.equals(value.cosGetAction())) {
				filter = FormFilter.EXCLUDE;
			}
			// The filter is set before the field names, so the list's enabled state already
			// matches the loaded action.
			this.filterControl.setFilter(filter);
			// Names not found in the document's field set are skipped.
			this.filterControl.setFieldNames(value.getFields());
		}
	}

	/**
	 * Enabling the filter control runs updateEditArea, so the list and the edit button are enabled
	 * only when the filter is not ALL.
	 */
	protected void selectMarkReadonly() {
		this.markReadonlyButton.setSelection(true);
		this.filterControl.setEnabled(true);
		deselectNoAction();
	}

	/**
	 * Also clears the lock option and disables the filter control through deselectMarkReadonly.
	 */
	protected void selectNoAction() {
		this.noActionButton.setSelection(true);
		deselectMarkReadonly();
	}
}
