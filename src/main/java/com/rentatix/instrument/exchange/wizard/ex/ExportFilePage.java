/*
 * Wizard page where the user picks the export target, either a single file or a folder depending
 * on the target exporter factory's isExportToSingleFile. Each time it is shown, it presets the
 * path field and adjusts earlier input to the current mode and file extension. Browsing opens a
 * save dialog filtered by the factory's extension or a directory dialog, and every edit or browse
 * refreshes the wizard buttons, which consult isPageComplete. On commit the entered path is stored
 * as a FileLocator under "exportLocator".
 */
package com.rentatix.instrument.exchange.wizard.ex;

import com.rentatix.application.common.ApplicationLocatorFactory;
import com.rentatix.claptz.common.ui.UITools;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;
import com.rentatix.instrument.exchange.framework.IStreamExporterFactory;

import de.obvara.document.model.IDocument;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ExportFilePage extends CommonWizardPage implements Listener {

	static private final IMessageBundle Msg = PACKAGE.Messages;

	public static final String PAGE_NAME = "ExportFile"; //$NON-NLS-1$

	private Button fileButton;

	private Text fileText;

	/**
	 * Last path chosen by browsing or computed by presetFileText; it stays null until the page is
	 * first shown, and null selects the fresh-preset branch there.
	 */
	private String filePresetText = null;

	private Label fileLabel;

	public ExportFilePage() {
		super(PAGE_NAME);
		setTitle(Msg.getString("ExportFilePage.title", new Object[0])); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));

		fileLabel = new Label(composite, SWT.NONE);
		// Blank text gives the label a width until pageVisible sets the localized file or folder
		// caption.
		fileLabel.setText("                     "); //$NON-NLS-1$

		fileText = new Text(composite, SWT.BORDER);
		fileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Typing reaches handleEvent, which refreshes the buttons so completeness is rechecked on
		// each change.
		fileText.addListener(SWT.Modify, this);

		fileButton = new Button(composite, SWT.PUSH);
		fileButton.setText(Msg.getString("ExportFilePage.label.browse", new Object[0])); //$NON-NLS-1$
		fileButton.addListener(SWT.Selection, this);

		setControl(composite);
	}

	/**
	 * Fills parallel lists whose entries match by index; for example extension csv yields "*.csv"
	 * with the factory's description, followed by "*.*" for all files.
	 */
	protected void fillFileFilter(List extensions, List descriptions) {
		IStreamExporterFactory factory = getTargetFactory();
		extensions.add("*." + factory.getFileExtension());
		descriptions.add(factory.getFileDescription());
		extensions.add("*.*");
		descriptions.add(Msg.getString("ExportFilePage.allFiles", new Object[0])); //$NON-NLS-1$
	}

	protected IDocument getArgDocument(IArgs args) {
		Object obj = args.get("document");
		if (obj instanceof IDocument) {
			return (IDocument) obj;
		}
		return null;
	}

	public IStreamExporterFactory getTargetFactory() {
		// The wizard factory's target factory must be an IStreamExporterFactory, or the cast
		// throws ClassCastException.
		return (IStreamExporterFactory) getWizard().getFactory()
				.getTargetFactory();
	}

	protected String guiQueryDirectory(File preset) {
		return UITools.queryDirectory(null, null, preset.getAbsolutePath());
	}

	protected String guiQueryFilenameSave(String[] filters,
			String[] filterNames, File preset) {
		return UITools.queryFilenameSave(null, filters, filterNames, null,
				preset.getAbsolutePath(), false);
	}

	@Override
	public void handleEvent(Event event) {
		// Modify events from the field and Selection events from the button both arrive here; only
		// the button opens a dialog.
		if (event.widget == fileButton) {
			if (getTargetFactory().isExportToSingleFile()) {
				List extensionList = new ArrayList();
				List descList = new ArrayList();
				fillFileFilter(extensionList, descList);
				String[] extensions = (String[]) extensionList
						.toArray(new String[extensionList.size()]);
				String[] descs = (String[]) descList
						.toArray(new String[descList.size()]);
				// The current field text, made absolute, seeds the dialog; an empty field resolves
				// to the working directory.
				String result = guiQueryFilenameSave(extensions, descs,
						new File(fileText.getText()).getAbsoluteFile());
				if (result != null) {
					// Only a browse result is copied into filePresetText; typed text is not, so
					// the next pageVisible rebuilds the field from filePresetText.
					filePresetText = result;
					fileText.setText(result);
				}

			} else {
				String result = guiQueryDirectory(new File(fileText.getText())
						.getAbsoluteFile());
				if (result != null) {
					filePresetText = result;
					fileText.setText(result);
				}

			}
		}
		// Runs for every event so the container's buttons follow the current field content.
		getWizard().getContainer().updateButtons();
	}

	@Override
	public boolean isPageComplete() {
		// Before createControl the field does not exist, so the page reports incomplete instead of
		// reading it.
		if (!isControlCreated()) {
			return false;
		}
		return validateExportFile();
	}

	@Override
	protected boolean pageCommit() {
		// Same key that presetFileText reads first, so revisiting the page presets the committed
		// path.
		getArgs().put("exportLocator", new FileLocator(fileText.getText()));
		return super.pageCommit();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();

		// preset the file text, then adjust label and title to the export mode
		presetFileText();

		if (getTargetFactory().isExportToSingleFile()) {
			fileLabel.setText(Msg.getString(
					"ExportFilePage.label.file", new Object[0])); //$NON-NLS-1$
			setTitle(Msg.getString("ExportFilePage.title", new Object[0])); //$NON-NLS-1$
		} else {
			fileLabel.setText(Msg.getString(
					"ExportFilePage.label.folder", new Object[0])); //$NON-NLS-1$
			setTitle(Msg.getString("ExportFilePage.title.dir", new Object[0])); //$NON-NLS-1$
		}
	}

	/**
	 * Preset directory order: exportLocator, then the document's parent, then the base dir of
	 * FileEnvironment. Without a "document" argument the local name stays "export" and the
	 * document's parent is skipped.
	 */
	protected void presetFileText() {
		// check the locator first
		ILocator locator = ArgTools.getLocator(getArgs(),
				"exportLocator", null, ApplicationLocatorFactory.get());
		String presetDir = null;
		if (locator != null) {
			presetDir = locator.getFullName();
		}
		String localName = "export"; //$NON-NLS-1$
		// if no locator present, use input document instead
		IDocument document = getArgDocument(getArgs());
		ILocator docLocator = document == null ? null : document.getLocator();
		if (docLocator != null) {
			localName = docLocator.getLocalName();
			// The document's local name is used even when the locator already supplied the
			// directory.
			if ((presetDir == null || presetDir.equals("")) && docLocator.getParent() != null) { //$NON-NLS-1$
				presetDir = docLocator.getParent().getFullName();
			}
		}
		if (presetDir == null || presetDir.equals("")) { //$NON-NLS-1$
			presetDir = FileEnvironment.get().getBaseDir().getAbsolutePath();
		}
		// First display builds a fresh preset; for example directory /work, local name report and
		// extension xml give /work/report.xml in file mode, or just /work in folder mode.
		if (filePresetText == null) {
			if (getTargetFactory().isExportToSingleFile()) {
				filePresetText = new File(presetDir, localName
						+ "." + getTargetFactory().getFileExtension()).getAbsolutePath(); //$NON-NLS-1$
			} else {
				filePresetText = presetDir;
			}
		} else {
			// we have some user input already
			File file = new File(filePresetText);
			// Mode and extension are read from the factory again on every showing, so earlier
			// input is reshaped to match them.
			if (file.exists() && file.isFile()) {
				// existing file
				if (!getTargetFactory().isExportToSingleFile()) {
					filePresetText = file.getParentFile().getAbsolutePath();
				} else if (getTargetFactory().isExportToSingleFile()
						&& !filePresetText.endsWith("." //$NON-NLS-1$
								+ getTargetFactory().getFileExtension())) {
					// the file extension doesn't match
					// strip the existing one
					int pos = filePresetText.lastIndexOf("."); //$NON-NLS-1$
					if (pos != -1) {
						filePresetText = filePresetText.substring(0, pos);
					}
					filePresetText = filePresetText + "." //$NON-NLS-1$
							+ getTargetFactory().getFileExtension();
				}
			} else if (file.exists() && file.isDirectory()) {
				if (getTargetFactory().isExportToSingleFile()) {
					// In file mode a folder gets localName and the extension appended, with a
					// backslash added first when it is missing.
					if (!filePresetText.endsWith("\\")) { //$NON-NLS-1$
						filePresetText = filePresetText + "\\"; //$NON-NLS-1$
					}
					filePresetText = filePresetText + localName
							+ "." + getTargetFactory().getFileExtension(); //$NON-NLS-1$
				}
			} else {
				// invalid path, make some valid one
				if (getTargetFactory().isExportToSingleFile()) {
					int pos = filePresetText.lastIndexOf("."); //$NON-NLS-1$
					if (pos != -1) {
						filePresetText = filePresetText.substring(0, pos);
					}
					filePresetText = filePresetText + "." //$NON-NLS-1$
							+ getTargetFactory().getFileExtension();
				} else {
					filePresetText = file.getParentFile().getAbsolutePath();
				}
			}

		}
		fileText.setText(filePresetText);
	}

	private boolean validateExportFile() {
		if (getTargetFactory().isExportToSingleFile()) {
			// File mode only needs non-empty text; the file need not exist, while folder mode
			// requires an existing directory.
			return fileText.getText().length() > 0;
		} else {
			return fileText.getText().length() > 0
					&& new File(fileText.getText()).isDirectory();
		}
	}

}
