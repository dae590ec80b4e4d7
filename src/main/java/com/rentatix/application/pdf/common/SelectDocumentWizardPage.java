/*
 * A wizard page that lets the user choose a source document, either as a file path (typed or
 * browsed) or from the application's other open viewer parts. On commit it stores the chosen
 * document in the wizard arguments under a configurable key. createControl builds the widgets and
 * sends their events to handleEvent, which switches between the two options and then refreshes the
 * buttons and the message. validateSourceFile, reached through isPageComplete, sets the flag that
 * updateMessage reads, so the message shown reflects the most recent validation. pageVisible
 * resets the page to the file option each time it is shown.
 */
package com.rentatix.application.pdf.common;

import com.rentatix.claptz.application.model.ApplicationTools;
import com.rentatix.claptz.application.model.IApplicationWindow;
import com.rentatix.claptz.application.model.IViewPart;
import com.rentatix.claptz.common.ui.UITools;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.document.common.DocumentLocatorFactory;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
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

public class SelectDocumentWizardPage extends CommonWizardPage implements
		Listener {
	private static final IMessageBundle Msg = PACKAGE.Messages;
	private Button openDocRadioButton;
	private Button fileRadioButton;
	private Text fileText;
	/**
	 * Key used both to read the initial file name in getSourceFileName and to store the committed
	 * document in pageCommit; setArgNameDocument changes both.
	 */
	private String argNameDocument = "document";
	private ComboViewer documentOpenCombo;
	private Button fileButton;
	/**
	 * Written only by validateSourceFile and read by updateMessage.
	 */
	private boolean showInvalidSourceFileMessage = false;

	public SelectDocumentWizardPage(String pageName) {
		super(pageName);
		setTitle(Msg.getString("CommonPDFFileSelectionPage.title"));
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		// Six equal columns: the first row is radio (1) + text (4) + browse button (1); the
		// open-document radio and the combo each span a full row.
		layout.numColumns = 6;
		layout.makeColumnsEqualWidth = true;
		composite.setLayout(layout);

		fileRadioButton = new Button(composite, SWT.RADIO);
		fileRadioButton.setText(Msg.getString("CommonPDFFileSelectionPage.label.file")); //$NON-NLS-1$
		fileText = new Text(composite, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 4;
		fileText.setLayoutData(gridData);
		// Prefilled from the wizard arguments; an absent key yields an empty field.
		fileText.setText(getSourceFileName());
		fileButton = new Button(composite, SWT.PUSH);
		fileButton.setText(Msg.getString("CommonPDFFileSelectionPage.label.browse")); //$NON-NLS-1$
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		fileButton.setLayoutData(gridData);
		createLine(composite, 6);

		openDocRadioButton = new Button(composite, SWT.RADIO);
		openDocRadioButton.setText(Msg.getString("CommonPDFFileSelectionPage.label.openeddocument")); //$NON-NLS-1$
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 6;
		openDocRadioButton.setLayoutData(gridData);
		Combo combo = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 6;
		combo.setLayoutData(gridData);
		documentOpenCombo = new ComboViewer(combo);
		documentOpenCombo.setContentProvider(new ArrayContentProvider());
		// Collects only parts that are IViewer, excluding the window's current subject, so the
		// label provider's cast below always holds.
		List<IViewPart> handler = new ArrayList<IViewPart>();
		IApplicationWindow window = ApplicationTools.getApplicationWindow();
		IViewPart viewParts[] = window.getViewParts();
		for (int i = 0; i < viewParts.length; i++) {
			IViewPart viewPart = viewParts[i];
			if (viewPart instanceof IViewer) {
				if( viewPart != window.getSubject() ) {
					handler.add(viewPart);					
				}
			}
		}
		documentOpenCombo.setInput(handler);
		documentOpenCombo.setLabelProvider( new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IViewer)element).getLongName();
			}
		});
		// Combo changes are forwarded as a synthetic Event whose widget is the combo; no branch of
		// handleEvent matches it, so only the shared tail runs and the buttons and message are
		// re-evaluated.
		documentOpenCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				Event newEvent = new Event();
				newEvent.widget = documentOpenCombo.getCombo();
				handleEvent(newEvent);
			} 
		});
		// With no other viewers, the open-document option is hidden but still created, so the
		// select/deselect methods can use it without null checks.
		if( handler.size() == 0 ) {
			openDocRadioButton.setVisible(false);
			combo.setVisible(false);
		}
		
		// Modify fires on every edit, so the page revalidates as the user types.
		fileText.addListener(SWT.Modify, this);
		fileButton.addListener(SWT.Selection, this);
		fileRadioButton.addListener(SWT.Selection, this);
		openDocRadioButton.addListener(SWT.Selection, this);
		setControl(composite);
	}

	protected void deselectFileRadioButton() {
		fileRadioButton.setSelection(false);
		fileText.setEnabled(false);
		fileButton.setEnabled(false);
	}

	protected void deselectOpenDocRadioButton() {
		openDocRadioButton.setSelection(false);
		documentOpenCombo.getCombo().setEnabled(false);
	}

	/**
	 * @return Returns the argument name used for the document.
	 */
	public String getArgNameDocument() {
		return argNameDocument;
	}

	public String getSourceFileName() {
		return ArgTools.getString(getWizard().getArgs(),
				getArgNameDocument(), "");
	}

	/**
	 * Both queries pass null as the first and last arguments to UITools; the save variant also
	 * passes the source's absolute path, so source must not be null.
	 */
	protected String guiQueryFilenameLoad(String[] fileTypes, String[] names) {
		return UITools.queryFilenameLoad(null, fileTypes, names, null);
	}

	protected String guiQueryFilenameSave(String[] fileTypes, String[] names,
			File source) {
		return UITools.queryFilenameSave(null, fileTypes, names, null, source
				.getAbsolutePath(), false);
	}

	public void handleEvent(Event event) {
		if (event.widget == fileButton) {
			// Offers a PDF filter followed by all files; a null result (dialog cancelled) leaves
			// the field unchanged.
			String newFileName = guiQueryFilenameLoad(new String[] { "*.pdf",
					"*.*" }, new String[] {
					Msg.getString("CommonPDFFileSelectionPage.pdfFiles"), Msg.getString("CommonPDFFileSelectionPage.allFiles") });
			if (newFileName != null) {
				fileText.setText(newFileName);
			}
		} else if (event.widget == fileRadioButton) {
			selectFileRadioButton();
		} else if (event.widget == openDocRadioButton) {
			selectOpenDocRadioButton();
		}
		// updateButtons comes first so the completeness check can refresh the flag before
		// updateMessage reads it.
		getWizard().getContainer().updateButtons();
		updateMessage();
	}

	public boolean isPageComplete() {
		return validateSourceFile();
	}

	/**
	 * Stores either a locator built from the typed path or the document of the first selected open
	 * viewer, which is cast to AbstractPDFViewer. If creating the locator throws IOException, it
	 * returns false and nothing is written. If neither radio is selected, null is stored under the
	 * key.
	 */
	protected boolean pageCommit() {
		// Write document
		Object doc = null;
		if (fileRadioButton.getSelection()) {
			try {
				doc = DocumentLocatorFactory.get().createLocator(fileText.getText());				
			} catch (IOException e) {
				return false;
			}
		} else if (openDocRadioButton.getSelection()) {
			AbstractPDFViewer viewer = (AbstractPDFViewer) ((IStructuredSelection) documentOpenCombo
					.getSelection()).getFirstElement();
			doc = viewer.getDocument();
		}
		getArgs().put(getArgNameDocument(), doc);
		return super.pageCommit();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		selectFileRadioButton();
	}

	/**
	 * Replaces whatever follows the last dot: ("report.txt", "pdf") gives "report.pdf", and
	 * ("report", "pdf") gives "report.pdf".
	 */
	protected String replaceExtension(String fileName, String newExtension) {
		int p = fileName.lastIndexOf(".");
		if (p < 0) {
			return fileName + "." + newExtension; //$NON-NLS-1$
		} else {
			return fileName.substring(0, p) + "." + newExtension; //$NON-NLS-1$
		}
	}

	protected void selectFileRadioButton() {
		fileRadioButton.setSelection(true);
		fileText.setEnabled(true);
		fileButton.setEnabled(true);
		deselectOpenDocRadioButton();
	}

	/**
	 * Preselects the first entry so the page validates at once; with an empty list the selection
	 * stays empty and validation fails.
	 */
	protected void selectOpenDocRadioButton() {
		openDocRadioButton.setSelection(true);
		documentOpenCombo.getCombo().setEnabled(true);
		if( !((List<?>)documentOpenCombo.getInput()).isEmpty()) {
			documentOpenCombo.setSelection(new StructuredSelection(((List<?>)documentOpenCombo.getInput()).get(0)));
		}
		deselectFileRadioButton();
	}

	/**
	 * Allow propagating the file to a different key in the arg map.
	 * 
	 * @param propagationSourceArgumentNameSourceFile
	 *            The argument name for the document to set.
	 */
	public void setArgNameDocument(
			String propagationSourceArgumentNameSourceFile) {
		this.argNameDocument = propagationSourceArgumentNameSourceFile;
	}

	/**
	 * Clears the normal message and shows only the error text when the flag is set.
	 */
	private void updateMessage() {
		if (showInvalidSourceFileMessage) {
			setMessage(null);
			setErrorMessage(Msg.getString("CommonPDFFileSelectionPage.InvalidSourceFile")); //$NON-NLS-1$
		} else {
			setMessage(null);
			setErrorMessage(null);
		}
		getContainer().updateMessage();
	}

	/**
	 * For the open-document option the page is valid exactly when the combo has a selection. For
	 * the file option, an empty field returns false without touching the flag, so the flag keeps
	 * its previous value. Otherwise the trimmed path must name an existing, readable regular file.
	 */
	private boolean validateSourceFile() {
		if (openDocRadioButton.getSelection()) {
			if (documentOpenCombo.getSelection().isEmpty()) {
				showInvalidSourceFileMessage = true;
				return false;
			}
			showInvalidSourceFileMessage = false;
			return true;
		}
		// validate the file from fileText
		if (fileText.getText().length() == 0) {
			return false;
		}
		File source = new File(fileText.getText().trim());
		if (source.isFile() && source.canRead()) {
			showInvalidSourceFileMessage = false;
			return true;
		}
		showInvalidSourceFileMessage = true;
		return false;
	}
}
