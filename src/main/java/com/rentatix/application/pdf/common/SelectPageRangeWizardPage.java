/*
 * A wizard page for choosing which pages to process: all, first, last, current, or a typed page
 * number. Which of these options appear is set by a bit mask given to the constructor.
 * createControl builds only the selected options and preselects one from the stored "pageRange"
 * argument, prefixed with id. It then registers handleEvent, which enables the number field,
 * tracks focus for an explanatory message, and refreshes the buttons and the message.
 * isPageComplete checks that a typed number parses. pageCommit writes the selection back under the
 * same key, converting a typed number with PageProcessorTools.convertBase1to0, the reverse of the
 * convertBase0to1 applied when the value is read back.
 */
package com.rentatix.application.pdf.common;

import com.rentatix.claptz.common.wizard.IProcessorWizard;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;
import com.rentatix.document.pdf.PageProcessorTools;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.number.NumberParser;
import de.obvara.tools.string.StringTools;
import de.obvara.viewer.model.IPagedViewer;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class SelectPageRangeWizardPage extends CommonWizardPage implements
		Listener {
	/**
	 * Put into the number field when the range option is chosen and the field is blank, and used
	 * when range is the only option.
	 */
	protected static final String DEFAULT_PAGENUMBER = "1"; //$NON-NLS-1$
	/**
	 * Each bit maps to one slot of radioButtons: 0x1→[0], 0x2→[1], 0x4→[2], 0x8→[3], 0x10→[4]. For
	 * example, SHOW_FIRST|SHOW_RANGE = 0x12 builds only the first-page and range options, and
	 * SHOW_ALL = 0x1f builds all five.
	 */
	public static final int SHOW_SELECT_ALL = 0x1;
	public static final int SHOW_FIRST = 0x2;
	public static final int SHOW_LAST = 0x4;
	public static final int SHOW_CURRENT = 0x8;
	public static final int SHOW_RANGE = 0x10;
	public static final int SHOW_ALL = 0x1f;

	private static final IMessageBundle Msg = PACKAGE.Messages;
	private int style;
	/**
	 * Prefix passed to ArgTools.prefix to form the argument key, letting several pages in one
	 * wizard keep separate ranges.
	 */
	private String id;
	/**
	 * Slots for options not present in style stay null; code either checks the style bit or tests
	 * for null before using a slot.
	 */
	private Button[] radioButtons = new Button[5];
	private Text pagesText;
	/**
	 * Set by validatePageSelection and shown by updateMessage unless the info message takes
	 * priority.
	 */
	private boolean showInvalidPagesSelectionMessage;
	/**
	 * True only while the number field has focus.
	 */
	private boolean showPagesSelectionInfo;

	public SelectPageRangeWizardPage(String pageName, int style) {
		this(pageName, style, "");
	}

	public SelectPageRangeWizardPage(String pageName, int style, String id) {
		super(pageName);
		setTitle(Msg.getString("CommonPageSelectionWizardPage.title")); //$NON-NLS-1$
		this.style = style;
		this.id = id;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout();
		// Two columns: each plain option spans both columns, while the range radio and its
		// 75-pixel-wide text share one row.
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;		
		composite.setLayout(layout);
		
		if ((style & SHOW_SELECT_ALL) != 0) {
			radioButtons[0] = new Button(composite, SWT.RADIO);
			radioButtons[0].setText(Msg.getString("CommonPageSelectionWizardPage.All")); //$NON-NLS-1$
			GridData gd = new GridData();
			gd.horizontalSpan = 2;
			radioButtons[0].setLayoutData(gd);
		}
		if ((style & SHOW_FIRST) != 0) {
			radioButtons[1] = new Button(composite, SWT.RADIO);
			radioButtons[1].setText(Msg.getString("CommonPageSelectionWizardPage.First")); //$NON-NLS-1$
			GridData gd = new GridData();
			gd.horizontalSpan = 2;
			radioButtons[1].setLayoutData(gd);
		}
		if ((style & SHOW_LAST) != 0) {
			radioButtons[2] = new Button(composite, SWT.RADIO);
			radioButtons[2].setText(Msg.getString("CommonPageSelectionWizardPage.Last")); //$NON-NLS-1$
			GridData gd = new GridData();
			gd.horizontalSpan = 2;
			radioButtons[2].setLayoutData(gd);
		}
		if ((style & SHOW_CURRENT) != 0) {
			radioButtons[3] = new Button(composite, SWT.RADIO);
			radioButtons[3].setText(Msg.getString("CommonPageSelectionWizardPage.Current")); //$NON-NLS-1$
			GridData gd = new GridData();
			gd.horizontalSpan = 2;
			radioButtons[3].setLayoutData(gd);
		}
		if ((style & SHOW_RANGE) != 0) {
			radioButtons[4] = new Button(composite, SWT.RADIO);
			radioButtons[4].setText(Msg.getString("CommonPageSelectionWizardPage.Range")); //$NON-NLS-1$
			pagesText = new Text(composite, SWT.BORDER);
			GridData gd = new GridData();
			gd.widthHint = 75;
			pagesText.setLayoutData(gd);
		}

		String pageRange = getPageRange(id);
		// The number field starts disabled and is enabled only when the range option ends up
		// selected.
		if (pagesText != null)
			pagesText.setEnabled(false);

		// The first branch whose option exists and matches the stored value wins. A stored numeric
		// value selects the range option and is shown converted by convertBase0to1.
		if ((style & SHOW_SELECT_ALL) != 0 && pageRange.equals("all")) {
			radioButtons[0].setSelection(true);
		} else if ((style & SHOW_FIRST) != 0 && pageRange.equals("first")) {
			radioButtons[1].setSelection(true);
		} else if ((style & SHOW_LAST) != 0 && pageRange.equals("last")) {
			radioButtons[2].setSelection(true);
		} else if ((style & SHOW_CURRENT) != 0 && pageRange.equals("current")) {
			radioButtons[3].setSelection(true);
		} else if ((style & SHOW_RANGE) != 0 && StringTools.isNumeric(pageRange)) {
			radioButtons[4].setSelection(true);
			pagesText.setEnabled(true);
			String newRange;
			if( StringTools.isNumeric(pageRange) ) {
				newRange = PageProcessorTools.convertBase0to1(pageRange);				
			} else {
				newRange = DEFAULT_PAGENUMBER;
			}
			pagesText.setText(newRange);
		} else {
			// Fallback when the stored value matches no present option: the first created option
			// in the order all, first, last, current, range. With style 0, nothing is selected.
			if (radioButtons[0] != null) {
				radioButtons[0].setSelection(true);
			} else if (radioButtons[1] != null) {
				radioButtons[1].setSelection(true);
			} else if (radioButtons[2] != null) {
				radioButtons[2].setSelection(true);
			} else if (radioButtons[3] != null) {
				radioButtons[3].setSelection(true);
			} else if (radioButtons[4] != null) {
				radioButtons[4].setSelection(true);
				pagesText.setEnabled(true);
				pagesText.setText(DEFAULT_PAGENUMBER);
			}
		}


		// Listeners are added only after preselection and setText, so building the page does not
		// call handleEvent, which needs the wizard container.
		for (int i = 0; i < radioButtons.length; i++) {
			if (radioButtons[i] != null) {
				radioButtons[i].addListener(SWT.Selection, this);
			}
		}
		if (pagesText != null) {
			pagesText.addListener(SWT.Modify, this);
			pagesText.addListener(SWT.FocusIn, this);
			pagesText.addListener(SWT.FocusOut, this);
		}
		setControl(composite);
	}

	/**
	 * Maps the selected option to the string that is stored; checking the style bit first avoids
	 * null slots. "Current" is stored as the processor's numeric page index rather than "current",
	 * so on the next visit it reads back as a numeric value and selects the range option if one is
	 * shown. With no selection, "all" is returned.
	 */
	private String getPageRange() {
		if ((style & SHOW_SELECT_ALL) != 0 && radioButtons[0].getSelection()) {
			return "all";
		}
		if ((style & SHOW_FIRST) != 0 && radioButtons[1].getSelection()) {
			return "first";
		}
		if ((style & SHOW_LAST) != 0 && radioButtons[2].getSelection()) {
			return "last";
		}
		if ((style & SHOW_CURRENT) != 0 && radioButtons[3].getSelection()) {
			return String.valueOf(getProcessorPageIndex());
		}
		if ((style & SHOW_RANGE) != 0 && radioButtons[4].getSelection()) {
			return PageProcessorTools.convertBase1to0(pagesText.getText().trim());
		}
		return "all";
	}

	/**
	 * Same key as pageCommit writes; "all" is the default when the key is absent.
	 */
	protected String getPageRange(String id) {
		String name = ArgTools.prefix(id, "pageRange");
		return ArgTools.getString(getArgs(), name, "all");
	}

	/**
	 * Page count of the wizard's processor when it is an IPagedViewer; otherwise 1.
	 */
	public int getProcessorPageCount() {
		if (getWizard() instanceof IProcessorWizard) {
			IProcessor processor = ((IProcessorWizard) getWizard())
					.getProcessor();
			if (processor instanceof IPagedViewer) {
				IPagedViewer viewer = (IPagedViewer) processor;
				return viewer.getPageCount();
			}
		}
		return 1;
	}

	/**
	 * Index of the processor's current page when it is an IPagedViewer; otherwise 0.
	 */
	protected int getProcessorPageIndex() {
		if (getWizard() instanceof IProcessorWizard) {
			IProcessor processor = ((IProcessorWizard) getWizard())
					.getProcessor();
			if (processor instanceof IPagedViewer) {
				IPagedViewer viewer = (IPagedViewer) processor;
				return viewer.getCurrentPage().getIndex();
			}
		}
		return 0;
	}

	/**
	 * Modify events from the number field match no branch and only re-run the shared tail,
	 * revalidating on each edit.
	 */
	public void handleEvent(Event event) {
		if (event.widget == radioButtons[0] || event.widget == radioButtons[1]
				|| event.widget == radioButtons[2]
				|| event.widget == radioButtons[3]) {
			if (pagesText != null) {
				pagesText.setEnabled(false);
			}
		} else if (event.widget == radioButtons[4]) {
			pagesText.setEnabled(true);
			// Filling in "1" makes the range option valid right away instead of showing an error
			// for a blank field.
			if (pagesText.getText().trim().equals("")) {
				pagesText.setText(DEFAULT_PAGENUMBER);
			}
		} else if (event.widget == pagesText && event.type == SWT.FocusIn) {
			showPagesSelectionInfo = true;
		} else if (event.widget == pagesText && event.type == SWT.FocusOut) {
			showPagesSelectionInfo = false;
		}
		getWizard().getContainer().updateButtons();
		updateMessage();
	}

	public boolean isPageComplete() {
		return validatePageSelection();
	}

	@Override
	protected boolean pageCommit() {
		getArgs().put(ArgTools.prefix(id, "pageRange"), getPageRange());
		return super.pageCommit();
	}

	private void updateMessage() {
		// While the field has focus, the explanation is shown as a warning and hides any
		// invalid-selection error.
		if (showPagesSelectionInfo) {
			setErrorMessage(null);
			setMessage(Msg.getString("CommonPageSelectionWizardPage.PageSelectionExplanation"),
					IMessageProvider.WARNING); //$NON-NLS-1$
		} else if (showInvalidPagesSelectionMessage) {
			setMessage(null);
			setErrorMessage(Msg.getString("CommonPageSelectionWizardPage.InvalidPagesSelection")); //$NON-NLS-1$
		} else {
			setMessage(null);
			setErrorMessage(null);
		}
		getContainer().updateMessage();
	}

	/**
	 * Any option other than range is valid. Range requires trimmed text that
	 * NumberParser.parseInteger accepts; blank text or any exception marks the page invalid. With
	 * no option selected, the page counts as complete.
	 */
	private boolean validatePageSelection() {
		if (radioButtons[0] != null && radioButtons[0].getSelection()) {
			showInvalidPagesSelectionMessage = false;
			return true;
		}
		if (radioButtons[1] != null && radioButtons[1].getSelection()) {
			showInvalidPagesSelectionMessage = false;
			return true;
		}
		if (radioButtons[2] != null && radioButtons[2].getSelection()) {
			showInvalidPagesSelectionMessage = false;
			return true;
		}
		if (radioButtons[3] != null && radioButtons[3].getSelection()) {
			showInvalidPagesSelectionMessage = false;
			return true;
		}
		if (radioButtons[4] != null && radioButtons[4].getSelection()) {
			if (pagesText.getText().trim().length() == 0) {
				showInvalidPagesSelectionMessage = true;
				return false;
			}
			try {
				NumberParser.parseInteger(pagesText.getText().trim());
				showInvalidPagesSelectionMessage = false;
				return true;
			} catch (Exception ex) {
				showInvalidPagesSelectionMessage = true;
			}
			return false;
		}
		return true;
	}
}
