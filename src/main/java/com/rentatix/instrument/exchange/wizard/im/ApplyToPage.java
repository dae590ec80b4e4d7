/*
 * Wizard page that lets the user pick the target document of an import: a new document, one built
 * from the data, a document already open in the application window, or a file to load. The style
 * bitmask given to the constructor decides in createControl which options exist, which is why
 * every other method checks a button for null first. The radios, path field, browse button and
 * combo all send their events to handleEvent, which applies the matching select method, sets or
 * clears the error message and refreshes the wizard buttons. isPageComplete accepts the page once
 * one option is checked and valid, and pageCommit stores that choice under the "document"
 * argument.
 */
package com.rentatix.instrument.exchange.wizard.im;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.ui.UITools;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;
import com.rentatix.instrument.exchange.framework.IImporterFactory;

import de.obvara.document.common.NewDocumentProxy;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.message.IMessageBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * A page that allows choices where the output is to be created.
 * 
 */
public class ApplyToPage extends CommonWizardPage implements Listener {
	static private final IMessageBundle Msg = PACKAGE.Messages;

	public static final String PAGE_NAME = "ApplyTo";

	/**
	 * Style bits, each a distinct power of two so they can be combined with bitwise OR; for
	 * example STYLE_DOC_NEW | STYLE_DOC_DATA is 0x05.
	 */
	public static final int STYLE_DOC_NEW = 0x01;

	public static final int STYLE_DOC_EXISTING = 0x02;

	public static final int STYLE_DOC_DATA = 0x04;

	/**
	 * Each of these controls stays null when its style bit is not set, and the open-document radio
	 * and combo also stay null when the application has no subject.
	 */
	private Button documentFromScratchButton;

	private Button documentFromDataButton;

	private Button documentOpenButton;

	private Button documentLoadButton;

	private ComboViewer documentOpenCombo;

	private Text documentLoadFileText;

	private Button documentLoadFileButton;

	/**
	 * Bitmask from the constructor; in the code here it is read only in createControl, so changing
	 * it after the controls are built changes nothing.
	 */
	private int style = 0;

	/**
	 * Validators combined by isPageComplete; each returns false when its option was never built,
	 * and true only when its radio is checked and, for open and load, the extra input is usable.
	 */
	private boolean validateFromData() {
		if (documentFromDataButton == null) {
			return false;
		}
		return documentFromDataButton.getSelection();
	}

	private boolean validateNew() {
		if (documentFromScratchButton == null) {
			return false;
		}
		return documentFromScratchButton.getSelection();
	}

	private boolean validateOpen() {
		if (documentOpenButton == null) {
			return false;
		}
		// The open option also needs an entry chosen in the combo; documentOpenCombo is non-null
		// here because it is built in the same block as documentOpenButton.
		return documentOpenButton.getSelection()
				&& !((IStructuredSelection) documentOpenCombo.getSelection())
						.isEmpty();
	}

	private boolean validateLoad() {
		if (documentLoadButton == null) {
			return false;
		}
		// A path counts only when it is non-empty and names something that exists on disk at the
		// moment of the check.
		return documentLoadButton.getSelection()
				&& documentLoadFileText.getText().length() > 0
				&& (new File(documentLoadFileText.getText())).exists();
	}

	/**
	 * Create the page infrastructure.
	 * 
	 * @param style
	 *            A bitwise combination of STYLE_xxx
	 */
	public ApplyToPage(int style) {
		super(PAGE_NAME);
		setTitle(Msg.getString("ApplyToPage.title")); //$NON-NLS-1$
		this.style = style;
	}

	@Override
	public void createControl(Composite parent) {

		// Top level container
		Composite group = new Composite(parent, SWT.NULL);
		// Four equal columns: each radio and the combo span all four, while the path field takes
		// three and the browse button one, so those two share a row.
		GridLayout gLayout = new GridLayout();
		gLayout.numColumns = 4;
		gLayout.makeColumnsEqualWidth = true;
		group.setLayout(gLayout);

		// Document
		// ------------------------------
		if ((style & STYLE_DOC_NEW) != 0) {
			// Built only with STYLE_DOC_NEW; with style 0x03 (new plus existing) this radio is
			// made, while the from-data radio below is skipped because 0x03 & 0x04 is 0.
			documentFromScratchButton = new Button(group, SWT.RADIO);
			documentFromScratchButton.setText(Msg
					.getString("ApplyToPage.label.newdocument")); //$NON-NLS-1$
			GridData gData = new GridData(GridData.FILL_HORIZONTAL);
			gData.horizontalSpan = 4;
			documentFromScratchButton.setLayoutData(gData);
			// Registering the page itself as listener routes clicks to handleEvent.
			documentFromScratchButton.addListener(SWT.Selection, this);
		}

		if ((style & STYLE_DOC_DATA) != 0) {
			documentFromDataButton = new Button(group, SWT.RADIO);
			documentFromDataButton.setText(Msg
					.getString("ApplyToPage.label.datadocument")); //$NON-NLS-1$
			GridData gData = new GridData(GridData.FILL_HORIZONTAL);
			gData.horizontalSpan = 4;
			documentFromDataButton.setLayoutData(gData);
			documentFromDataButton.addListener(SWT.Selection, this);
		}

		// The open-document radio and combo need an application subject; the load radio, path
		// field and browse button are created under this bit either way.
		if ((style & STYLE_DOC_EXISTING) != 0) {
			// all open documents
			if (ApplicationTools.getApplicationSubject() != null) {

				documentOpenButton = new Button(group, SWT.RADIO);
				documentOpenButton.setText(Msg
						.getString("ApplyToPage.label.openeddocument")); //$NON-NLS-1$
				GridData gData = new GridData(GridData.FILL_HORIZONTAL);
				gData.horizontalSpan = 4;
				documentOpenButton.setLayoutData(gData);
				documentOpenButton.addListener(SWT.Selection, this);

				Combo openCombo = new Combo(group, SWT.READ_ONLY | SWT.BORDER);
				gData = new GridData(GridData.FILL_HORIZONTAL);
				gData.horizontalSpan = 4;
				openCombo.setLayoutData(gData);
				documentOpenCombo = new ComboViewer(openCombo);

				ArrayContentProvider contentProvider = new ArrayContentProvider();
				documentOpenCombo.setContentProvider(contentProvider);
				// Only window view parts that are IViewer instances are listed, since the label
				// provider and pageCommit cast combo entries to IViewer and show or use their long
				// name and document.
				List viewers = new ArrayList();
				IViewPart[] viewParts = ApplicationTools
						.getApplicationWindow().getViewParts();
				for (int i = 0; i < viewParts.length; i++) {
					IViewPart viewPart = viewParts[i];
					if (viewPart instanceof IViewer) {
						viewers.add(viewPart);
					}
				}
				documentOpenCombo.setInput(viewers);

				ILabelProvider labelProvider = new LabelProvider() {
					@Override
					public String getText(Object element) {
						return ((IViewer) element).getLongName();
					}
				};
				documentOpenCombo.setLabelProvider(labelProvider);
				// Combo changes are forwarded as a synthetic event whose widget is the combo; it
				// matches no button in handleEvent, so only the error check and button refresh
				// run.
				documentOpenCombo
						.addSelectionChangedListener(new ISelectionChangedListener() {
							public void selectionChanged(
									SelectionChangedEvent event) {
								Event wizardEvent = new Event();
								wizardEvent.widget = documentOpenCombo
										.getCombo();
								handleEvent(wizardEvent);
							}
						});
			}

			documentLoadButton = new Button(group, SWT.RADIO);
			documentLoadButton.setText(Msg
					.getString("ApplyToPage.label.loaddocument")); //$NON-NLS-1$
			GridData gData = new GridData(GridData.FILL_HORIZONTAL);
			gData.horizontalSpan = 4;
			documentLoadButton.setLayoutData(gData);
			documentLoadButton.addListener(SWT.Selection, this);
			documentLoadFileText = new Text(group, SWT.BORDER);
			gData = new GridData(GridData.FILL_HORIZONTAL);
			gData.horizontalSpan = 3;
			documentLoadFileText.setLayoutData(gData);
			// Each edit of the path goes through handleEvent, so the error message and page
			// completeness follow the text as it is typed.
			documentLoadFileText.addListener(SWT.Modify, this);

			documentLoadFileButton = new Button(group, SWT.PUSH);
			documentLoadFileButton.setText(Msg.getString("ApplyToPage.label.browse")); //$NON-NLS-1$
			gData = new GridData(GridData.FILL_HORIZONTAL);
			gData.horizontalSpan = 1;
			documentLoadFileButton.setLayoutData(gData);
			documentLoadFileButton.addListener(SWT.Selection, this);
		}

		setControl(group);
	}

	protected void deselectFromDataButton() {
		if (documentFromDataButton == null)
			return;
		documentFromDataButton.setSelection(false);
	}

	protected void deselectFromScratchButton() {
		if (documentFromScratchButton == null)
			return;
		documentFromScratchButton.setSelection(false);
	}

	/**
	 * Unchecking the load option also disables its path field and browse button;
	 * deselectOpenButton likewise disables the combo.
	 */
	protected void deselectLoadButton() {
		if (documentLoadButton == null)
			return;
		documentLoadButton.setSelection(false);
		documentLoadFileText.setEnabled(false);
		documentLoadFileButton.setEnabled(false);
	}

	protected void deselectOpenButton() {
		if (documentOpenButton == null)
			return;
		documentOpenButton.setSelection(false);
		documentOpenCombo.getCombo().setEnabled(false);
	}

	protected String guiQueryFilenameLoad(String[] filterExtensions,
			String[] filterNames) {
		return UITools.queryFilenameLoad(null, filterExtensions, filterNames,
				null);
	}

	/**
	 * Dispatches on the source widget, then, whatever the source, recomputes the error message
	 * from the current state of the controls rather than from the event.
	 */
	public void handleEvent(Event event) {

		if (event.widget == documentFromDataButton) {
			selectFromDataButton();
		}
		if (event.widget == documentOpenButton) {
			selectOpenButton();
		}
		if (event.widget == documentLoadButton) {
			selectLoadButton();
		}
		if (event.widget == documentFromScratchButton) {
			selectFromScratchButton();
		}

		if (event.widget == documentLoadFileButton) {
			// The two arrays pair by index: *.pdf with the PDF label and *.* with the all-files
			// label.
			String filename = guiQueryFilenameLoad(
					new String[] { "*.pdf", "*.*" }, //$NON-NLS-1$ //$NON-NLS-2$
					new String[] { Msg.getString("ApplyToPage.pdfFiles"), //$NON-NLS-1$
							Msg.getString("ApplyToPage.allFiles") }); //$NON-NLS-1$
			// A null result is treated as no choice and leaves the path field unchanged.
			if (filename != null) {
				documentLoadFileText.setText(filename);
			}

		}
		// msg stays null when neither check below holds, which clears any earlier error; if both
		// held, the later load message would win.
		String msg = null;
		if (documentOpenButton != null && documentOpenButton.getSelection()
				&& ((IStructuredSelection) documentOpenCombo.getSelection())
						.size() == 0) {
			msg = Msg.getString("ApplyToPage.error.nodoc"); //$NON-NLS-1$
		}
		if (documentLoadButton != null && documentLoadButton.getSelection()
				&& !(new File(documentLoadFileText.getText())).exists()) {
			msg = Msg.getString("ApplyToPage.error.docnotexists"); //$NON-NLS-1$
		}

		this.setErrorMessage(msg);

		// The button refresh is skipped while the page's control does not exist yet.
		if (isControlCreated()) {
			getWizard().getContainer().updateButtons();
		}

	}

	/**
	 * Default option by priority: open document, then from data, then load file, then new
	 * document; the first one built is checked.
	 */
	protected void initSelection() {
		// try to set default
		if (documentOpenButton != null) {
			selectOpenButton();
		} else if (documentFromDataButton != null) {
			selectFromDataButton();
		} else if (documentLoadButton != null) {
			selectLoadButton();
		} else if (documentFromScratchButton != null) {
			selectFromScratchButton();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizardPage#isPageComplete()
	 */
	public boolean isPageComplete() {
		// Complete as soon as any one option passes its validator; with no option built all four
		// return false and the page stays incomplete.
		return validateNew() || validateOpen() || validateLoad()
				|| validateFromData();
	}

	/**
	 * Casts the wizard's factory, so a factory of another type raises ClassCastException.
	 */
	protected IImporterFactory myImporter() {
		return (IImporterFactory) getWizard().getFactory();
	}

	@Override
	protected boolean pageCommit() {
		// Only the first checked option in the order data, new, open, load is stored: null for
		// from-data, a new-document proxy naming the PDF document type, the chosen viewer's
		// document, or the path text as a plain string.
		if (documentFromDataButton != null && documentFromDataButton.getSelection()) {
			getArgs().put("document", null); //$NON-NLS-1$
		} else if (documentFromScratchButton != null
				&& documentFromScratchButton.getSelection()) {
			getArgs().put("document", //$NON-NLS-1$
					new NewDocumentProxy(
							"com.rentatix.document.pdf.PDFDocumentType")); //$NON-NLS-1$
		} else if (documentOpenButton != null
				&& documentOpenButton.getSelection()) {
			// getFirstElement is non-null only when a combo entry is chosen, which validateOpen
			// requires before the page counts as complete.
			IViewer viewer = (IViewer) ((IStructuredSelection) documentOpenCombo
					.getSelection()).getFirstElement();
			getArgs().put("document", viewer.getDocument()); //$NON-NLS-1$
		} else if (documentLoadButton != null
				&& documentLoadButton.getSelection()) {
			getArgs()
					.put("document", documentLoadFileText.getText()); //$NON-NLS-1$
		}
		return super.pageCommit();
	}

	@Override
	protected void pageVisibleFirstTime() {
		// Defaults are applied once, the first time the page is shown.
		initSelection();
	}

	/**
	 * Select the document from data option
	 * 
	 */
	protected void selectFromDataButton() {
		// Unlike the deselect helpers, the select methods use their button without a null check,
		// so callers must only pick options that were built.
		documentFromDataButton.setSelection(true);
		deselectOpenButton();
		deselectLoadButton();
		deselectFromScratchButton();
	}

	/**
	 * Select the new document option
	 * 
	 */
	protected void selectFromScratchButton() {
		documentFromScratchButton.setSelection(true);
		deselectOpenButton();
		deselectLoadButton();
		deselectFromDataButton();
	}

	/**
	 * Select the document load option
	 * 
	 */
	protected void selectLoadButton() {
		// Re-enables the path field and browse button that deselectLoadButton disables.
		documentLoadButton.setSelection(true);
		documentLoadFileText.setEnabled(true);
		documentLoadFileButton.setEnabled(true);
		deselectFromDataButton();
		deselectOpenButton();
		deselectFromScratchButton();
	}

	/**
	 * Select the document open option
	 * 
	 */
	protected void selectOpenButton() {
		documentOpenButton.setSelection(true);
		documentOpenCombo.getCombo().setEnabled(true);
		// Preselects the current application subject in the combo, so the open option starts with
		// a document chosen when that subject is among the listed viewers.
		documentOpenCombo.setSelection(new StructuredSelection(
				ApplicationTools.getApplicationSubject()));
		deselectFromDataButton();
		deselectLoadButton();
		deselectFromScratchButton();
	}

}
