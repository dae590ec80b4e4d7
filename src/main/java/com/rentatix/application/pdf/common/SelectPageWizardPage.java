/*
 * Lets the user pick where something goes relative to a page of the current processor: before or
 * after, and the first, last, current or a numbered page. The choices are read from and written to
 * the wizard's argument map under keys prefixed with the page id, so createControl seeds the
 * widgets from stored values and pageCommit writes them back. The page value is stored as "first",
 * "last" or a zero-based index, while the text field shows one-based numbers. The radio and text
 * listeners call updateButtons so the container re-checks isPageComplete, which bounds the typed
 * number by the processor's page count.
 */
package com.rentatix.application.pdf.common;

import com.rentatix.claptz.common.wizard.IProcessorWizard;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.IntegerVerifyListener;
import de.obvara.viewer.model.IPagedViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SelectPageWizardPage extends CommonWizardPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Combo beforeAfterSelectionCombo;

	/**
	 * Prefix for both argument keys, so pages with different ids can share one argument map
	 * without their values colliding.
	 */
	private String id;

	private Text pageText;

	/**
	 * Positions are fixed: 0 first, 1 last, 2 current, 3 numbered page; isPageComplete, pageCommit
	 * and the selection listener all test these indices.
	 */
	private Button[] radioButtons;

	public SelectPageWizardPage(String pageName, String id) {
		super(pageName);
		setTitle(Msg.getString("CommonPageLocationWizardPage.title",
				new Object[0])); //$NON-NLS-1$
		this.id = id;
	}

	public void createControl(Composite parent) {
		Composite rootComposite = new Composite(parent, SWT.NONE);
		GridLayout rootCompositeLayout = new GridLayout();
		rootCompositeLayout.numColumns = 2;
		rootCompositeLayout.makeColumnsEqualWidth = false;
		rootComposite.setLayout(rootCompositeLayout);

		Label beforeAfterLabel = new Label(rootComposite, SWT.NONE);
		beforeAfterLabel.setText(Msg.getString(
				"CommonPageLocationWizardPage.location", new Object[0])); //$NON-NLS-1$

		beforeAfterSelectionCombo = new Combo(rootComposite, SWT.DROP_DOWN
				| SWT.READ_ONLY);
		GridData beforeAfterSelectionComboGD = new GridData(SWT.FILL,
				0, true, false);
		beforeAfterSelectionCombo.setLayoutData(beforeAfterSelectionComboGD);
		beforeAfterSelectionCombo.add(Msg.getString(
				"CommonPageLocationWizardPage.Before", new Object[0])); //$NON-NLS-1$
		beforeAfterSelectionCombo.add(Msg.getString(
				"CommonPageLocationWizardPage.After", new Object[0])); //$NON-NLS-1$

		// Any stored value other than "before", including the default "after", selects the After
		// entry at index 1.
		if ("before".equals(getBeforeAfter())) {
			beforeAfterSelectionCombo.select(0);
		} else {
			beforeAfterSelectionCombo.select(1);
		}

		Composite pageComposite = new Composite(rootComposite, SWT.NONE);
		GridLayout pageCompositeLayout = new GridLayout();
		pageCompositeLayout.numColumns = 3;
		pageComposite.setLayout(pageCompositeLayout);
		// Spans both root columns so the radio group gets its own row below the label and combo.
		GridData locationCompositeGD = new GridData();
		locationCompositeGD.horizontalSpan = 2;
		pageComposite.setLayoutData(locationCompositeGD);

		radioButtons = new Button[4];
		for (int i = 0; i < radioButtons.length; i++) {
			radioButtons[i] = new Button(pageComposite, SWT.RADIO);
		}

		radioButtons[0].setText(Msg.getString(
				"CommonPageLocationWizardPage.First", new Object[0])); //$NON-NLS-1$
		// The first three radios span all three columns, one per row; the fourth stays one cell
		// wide so the page field and the "of N" label share its row.
		GridData radioButton0GD = new GridData();
		radioButton0GD.horizontalSpan = 3;
		radioButtons[0].setLayoutData(radioButton0GD);

		radioButtons[1].setText(Msg.getString(
				"CommonPageLocationWizardPage.Last", new Object[0])); //$NON-NLS-1$
		GridData radioButton1GD = new GridData();
		radioButton1GD.horizontalSpan = 3;
		radioButtons[1].setLayoutData(radioButton1GD);

		radioButtons[2].setText(Msg.getString(
				"CommonPageLocationWizardPage.Current", new Object[0])); //$NON-NLS-1$
		GridData radioButton2GD = new GridData();
		radioButton2GD.horizontalSpan = 3;
		radioButtons[2].setLayoutData(radioButton2GD);

		radioButtons[3].setText(Msg.getString(
				"CommonPageLocationWizardPage.Page", new Object[0])); //$NON-NLS-1$
		pageText = new Text(pageComposite, SWT.BORDER);
		// Four characters cap typed page numbers at 9999.
		pageText.setTextLimit(4);
		GridData pageTextGD = new GridData();
		pageTextGD.widthHint = 35;
		pageText.setLayoutData(pageTextGD);

		Label ofLabel = new Label(pageComposite, SWT.NONE);
		ofLabel.setText(Msg.getString("CommonPageLocationWizardPage.Of",
				new Object[0]) + " " + getProcessorPageCount()); //$NON-NLS-1$

		// The stored page is zero-based and the field one-based, so a stored "4" shows "5";
		// non-numeric values such as "last" leave the field at "1".
		String selectedPage = getPage();
		String limit = "1"; //$NON-NLS-1$
		if (StringTools.isNumeric(selectedPage)) {
			try {
				limit = "" + (Integer.parseInt(selectedPage) + 1); //$NON-NLS-1$
			} catch (NumberFormatException e) {
			}
		}
		pageText.setText(limit);

		if ("first".equals(selectedPage)) {
			radioButtons[0].setSelection(true);
			pageText.setEnabled(false);
		} else if ("last".equals(selectedPage)) {
			radioButtons[1].setSelection(true);
			pageText.setEnabled(false);
		} else if ("current".equals(selectedPage)) {
			radioButtons[2].setSelection(true);
			pageText.setEnabled(false);
		} else {
			// A numeric or unrecognised stored value selects the numbered-page radio and enables
			// the field.
			radioButtons[3].setSelection(true);
			pageText.setEnabled(true);
		}

		for (int i = 0; i < radioButtons.length; i++) {
			radioButtons[i].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// determine if the page is completed
					if (pageText != null) {
						if (e.widget == radioButtons[3]) {
							pageText.setEnabled(true);
						} else {
							pageText.setEnabled(false);
						}
					}
					// Asks the container to refresh its buttons, which re-runs isPageComplete for
					// the new choice.
					getContainer().updateButtons();
				}
			});
		}
		pageText.addVerifyListener(new IntegerVerifyListener());
		pageText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				getContainer().updateButtons();
			}
		});

		setControl(rootComposite);
	}

	/**
	 * Falls back to "after" when the argument map has no prefixed key.
	 */
	public String getBeforeAfter() {
		String key = ArgTools.prefix(id, "beforeAfter");
		return ArgTools.getString(getArgs(), key, "after");
	}

	/**
	 * Defaults to "last"; otherwise holds "first", "last" or a zero-based index as written by
	 * pageCommit.
	 */
	public String getPage() {
		String key = ArgTools.prefix(id, "page");
		return ArgTools.getString(getArgs(), key, "last");
	}

	/**
	 * Returns 1 when the wizard is not an IProcessorWizard or its processor is not a paged viewer,
	 * so the "of N" label and the upper bound still have a value.
	 */
	public int getProcessorPageCount() {
		if (getWizard() instanceof IProcessorWizard) {
			IProcessor processor = ((IProcessorWizard) getWizard())
					.getProcessor();
			if (processor instanceof IPagedViewer) {
				return ((IPagedViewer) processor).getPageCount();
			}
		}
		return 1;
	}

	/**
	 * Zero-based index of the viewer's current page, or 0 under the same fallback conditions.
	 */
	protected int getProcessorPageIndex() {
		if (getWizard() instanceof IProcessorWizard) {
			IProcessor processor = ((IProcessorWizard) getWizard())
					.getProcessor();
			if (processor instanceof IPagedViewer) {
				return ((IPagedViewer) processor).getCurrentPage().getIndex();
			}
		}
		return 0;
	}

	/**
	 * Any of the first three radios completes the page; for the numbered one the trimmed text must
	 * lie in 1..page count, so with 10 pages "11" and "0" are rejected.
	 */
	public boolean isPageComplete() {
		if (!radioButtons[3].getSelection()) {
			return true;
		}
		if (pageText == null) {
			return false;
		}
		if (pageText.getText().trim().length() == 0) {
			return false;
		}
		int pageNumber = Integer.parseInt(pageText.getText().trim());
		return pageNumber <= getProcessorPageCount() && pageNumber > 0;
	}

	@Override
	protected boolean pageCommit() {
		String beforeAfter;
		if (beforeAfterSelectionCombo.getSelectionIndex() == 0) {
			beforeAfter = "before";
		} else {
			beforeAfter = "after";
		}
		getArgs().put(ArgTools.prefix(id, "beforeAfter"), beforeAfter); //$NON-NLS-1$

		// Stays "last" if no radio is selected.
		String page = "last";
		if (radioButtons[0].getSelection()) {
			page = "first";
		} else if (radioButtons[1].getSelection()) {
			page = "last";
		} else if (radioButtons[2].getSelection()) {
			// The current page is saved as its index at commit time, so reopening the wizard
			// selects the numbered radio instead of Current.
			page = String.valueOf(getProcessorPageIndex());
		} else if (radioButtons[3].getSelection()) {
			// Converts the one-based input back to zero-based: entering "5" stores "4".
			page = String.valueOf(Integer.parseInt(pageText.getText()) - 1);
		}
		getArgs().put(ArgTools.prefix(id, "page"), page); //$NON-NLS-1$
		// Both arguments are written before the superclass commit runs.
		return super.pageCommit();
	}

}
