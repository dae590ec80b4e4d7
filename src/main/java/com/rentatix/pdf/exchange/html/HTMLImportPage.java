/*
 * Shows a wizard page where the user edits the four page borders (top, left, right, bottom) used
 * when an HTML file is imported. createControl builds a nested grid of labelled text fields and
 * fills each one from stored preferences, using 20 for any value that is not stored. handleEvent
 * validates every edit through handleEventInput, which puts back the default when the text is not
 * a number. pageCommit then copies the four texts into the wizard arguments under the HTMLImporter
 * border keys, where HTMLImporterFactory reads them again when it builds the importer.
 */
package com.rentatix.pdf.exchange.html;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * This is the page for all the html specific settings.
 * 
 * 
 */
public class HTMLImportPage extends CommonWizardPage implements Listener {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String PAGE_NAME = "HTMLImportPage";

	/**
	 * The four border fields are null until createControl has run. handleEvent tells them apart by
	 * identity, and pageCommit reads them, so both rely on createControl having been called first.
	 */
	protected Text borderTextBottom;

	protected Text borderTextLeft;

	protected Text borderTextRight;

	protected Text borderTextTop;

	protected Composite composite;

	/**
	 * Simple constructor
	 */
	public HTMLImportPage() {
		super(PAGE_NAME);
		setTitle(Msg.getString("HTMLImportPage.title"));
	}

	public void createControl(Composite parent) {
		// Start from the "args" node of the wizard factory's own preferences.
		IPreferences prefs = getPreferences().node("args");
		// get it from the factory as backup default
		if (this.getWizard().getFactory().getTargetFactory() instanceof HTMLImporterFactory) {
			prefs = ((HTMLImporterFactory)this.getWizard().getFactory().getTargetFactory()).getPreferences().node(
					"args");
		}

		composite = new Composite(parent, SWT.NONE);
		initializeDialogUnits(composite);
		// The outer grid has two columns. The heading label fills the first cell of the first row.
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		Label label = new Label(composite, SWT.NONE);
		label.setText(Msg.getString("HTMLImportPage.label.borders"));

		Composite borders = new Composite(composite, SWT.NONE);
		GridLayout border = new GridLayout(2, false);
		SWTTools.configureLayout(border, false);
		borders.setLayout(border);

		// The borders composite spans two columns, so it cannot fit beside the label and moves to
		// its own row, indented by 21 dialog units.
		GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1);
		gridData.horizontalIndent = convertHorizontalDLUsToPixels(21);
		borders.setLayoutData(gridData);

		Composite borderTopComp = new Composite(borders, SWT.NONE);
		GridLayout topLayout = new GridLayout(3, false);
		SWTTools.configureLayout(topLayout, false);
		borderTopComp.setLayout(topLayout);
		// Top and bottom each span both columns of the borders grid and are centered, while left
		// and right sit side by side between them, so the four fields form a cross.
		borderTopComp.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, false, false, 2, 1));

		label = new Label(borderTopComp, SWT.RIGHT);
		label.setText(Msg.getString("HTMLImportPage.label.borderTop"));

		borderTextTop = new Text(borderTopComp, SWT.BORDER);
		GridData textGridData = new GridData();
		// The width is a fifth of 200 dialog units. For example, if 200 units convert to 300
		// pixels, the field is 60 pixels wide.
		textGridData.widthHint = convertHorizontalDLUsToPixels(200) / 5;
		borderTextTop.setLayoutData(textGridData);
		// When no value is stored, Float.toString(20f) shows "20.0" in the field.
		borderTextTop.setText(Float.toString(prefs.getFloat(HTMLImporter.ARG_BORDER_TOP, 20)));

		label = new Label(borderTopComp, SWT.NONE);
		label.setText(Msg.getString("HTMLImportPage.label.units"));
		// The listener is added only after the initial setText, so filling the field does not run
		// the validation in handleEvent.
		borderTextTop.addListener(SWT.Modify, this);

		Composite borderLeftComp = new Composite(borders, SWT.NONE);
		GridLayout leftLayout = new GridLayout(3, false);
		SWTTools.configureLayout(leftLayout, false);
		borderLeftComp.setLayout(leftLayout);

		label = new Label(borderLeftComp, SWT.RIGHT);
		label.setText(Msg.getString("HTMLImportPage.label.borderLeft"));

		borderTextLeft = new Text(borderLeftComp, SWT.BORDER);
		textGridData = new GridData();
		textGridData.widthHint = convertHorizontalDLUsToPixels(200) / 5;
		borderTextLeft.setLayoutData(textGridData);
		borderTextLeft.setText(Float.toString(prefs.getFloat(HTMLImporter.ARG_BORDER_LEFT, 20)));

		label = new Label(borderLeftComp, SWT.NONE);
		label.setText(Msg.getString("HTMLImportPage.label.units"));
		borderTextLeft.addListener(SWT.Modify, this);

		Composite borderRightComp = new Composite(borders, SWT.NONE);
		GridLayout rightLayout = new GridLayout(3, false);
		SWTTools.configureLayout(rightLayout, false);
		borderRightComp.setLayout(rightLayout);

		label = new Label(borderRightComp, SWT.RIGHT);
		label.setText(Msg.getString("HTMLImportPage.label.borderRight"));

		borderTextRight = new Text(borderRightComp, SWT.BORDER);
		textGridData = new GridData();
		textGridData.widthHint = convertHorizontalDLUsToPixels(200) / 5;
		borderTextRight.setLayoutData(textGridData);
		borderTextRight.setText(Float.toString(prefs.getFloat(HTMLImporter.ARG_BORDER_RIGHT, 20)));

		label = new Label(borderRightComp, SWT.NONE);
		label.setText(Msg.getString("HTMLImportPage.label.units"));
		borderTextRight.addListener(SWT.Modify, this);

		Composite borderBottomComp = new Composite(borders, SWT.NONE);
		GridLayout bottomLayout = new GridLayout(3, false);
		SWTTools.configureLayout(bottomLayout, false);
		borderBottomComp.setLayout(bottomLayout);
		borderBottomComp.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, false, false, 2, 1));

		label = new Label(borderBottomComp, SWT.NONE);
		label.setText(Msg.getString("HTMLImportPage.label.borderBottom"));

		borderTextBottom = new Text(borderBottomComp, SWT.BORDER);
		textGridData = new GridData();
		textGridData.widthHint = convertHorizontalDLUsToPixels(200) / 5;
		borderTextBottom.setLayoutData(textGridData);
		borderTextBottom.setText(Float.toString(prefs.getFloat(HTMLImporter.ARG_BORDER_BOTTOM, 20)));

		label = new Label(borderBottomComp, SWT.NONE);
		label.setText(Msg.getString("HTMLImportPage.label.units"));
		borderTextBottom.addListener(SWT.Modify, this);

		setControl(composite);
	}

	/**
	 * @return The factories preferences
	 */
	private IPreferences getPreferences() {
		// The wizard's factory must implement IPreferencesSupport; otherwise this cast throws
		// ClassCastException.
		return ((IPreferencesSupport)getWizard().getFactory()).getPreferences();
	}

	/**
	 * Finds the edited field by comparing widget identity. Each field is reset to 20, the same
	 * value as the importer's DEFAULT_BORDER_* constants.
	 */
	public void handleEvent(Event event) {
		if (event.widget == borderTextBottom) {
			handleEventInput(borderTextBottom, 20);
		} else if (event.widget == borderTextTop) {
			handleEventInput(borderTextTop, 20);
		} else if (event.widget == borderTextLeft) {
			handleEventInput(borderTextLeft, 20);
		} else if (event.widget == borderTextRight) {
			handleEventInput(borderTextRight, 20);
		}
	}

	/**
	 * Resets the text to the default value if it is not empty and not a valid number.
	 */
	private void handleEventInput(Text text, float defaultInput) {
		String input = text.getText();
		// An empty field is accepted as it is, so the user can clear the text before typing a new
		// value.
		if (input.length() == 0) {
			return;
		}
		try {
			// Float.parseFloat ignores surrounding whitespace and also accepts forms such as
			// "NaN", "Infinity" or "3f", so input like that stays in the field.
			Float.parseFloat(input);
		} catch (NumberFormatException e) {
			// This setText fires another Modify event. On that pass the text "20.0" parses, so the
			// handler stops after one reset. For example, typing "1x" gives "20.0".
			text.setText(Float.toString(defaultInput));
		}
	}

	/**
	 * Always complete: handleEventInput keeps every non-empty field holding parseable text, and
	 * an empty field leaves the importer's default.
	 */
	public boolean isPageComplete() {
		return true;
	}

	protected boolean pageCommit() {
		// The raw field texts are stored as strings, and HTMLImporterFactory converts them with
		// ArgTools.getFloat. All four arguments are filled before the superclass commit runs.
		getArgs().put(HTMLImporter.ARG_BORDER_BOTTOM, borderTextBottom.getText());
		getArgs().put(HTMLImporter.ARG_BORDER_TOP, borderTextTop.getText());
		getArgs().put(HTMLImporter.ARG_BORDER_LEFT, borderTextLeft.getText());
		getArgs().put(HTMLImporter.ARG_BORDER_RIGHT, borderTextRight.getText());

		return super.pageCommit();
	}
}
