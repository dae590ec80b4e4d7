/*
 * Preferences page for link annotation borders, with a check box that enables borders and a colour
 * selector for the border colour in a two-column grid. createControl seeds both widgets from the
 * preferences of LinkAnnotationHandler, which getPreferencesSupport supplies. pageCommit writes
 * the check box state and the chosen colour back under the same keys the handler reads in
 * preferencesRestore. createControl must run before pageCommit, because pageCommit reads the
 * widgets that createControl creates.
 */
package com.rentatix.application.pdf.annotation.common;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.string.Converter;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.LayoutConstants;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class LinkAnnotationHandlerPreferences extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages; //$NON-NLS-1$
	public final static String NAME = "com.rentatix.application.pdf.annotation.common.LinkAnnotationHandlerPreferences";

	private Composite composite;

	/**
	 * Created in createControl and read in pageCommit; null before the page control exists.
	 */
	private Button borderColorCheckBox = null;

	public LinkAnnotationHandlerPreferences() {
		super(Msg.getString(
				"LinkAnnotationHandlerPreferencePage.TitlePage", new Object[0])); //$NON-NLS-1$ 
	}

	/**
	 * Colour widget whose RGB value is committed as three integers.
	 */
	private ColorSelector borderColorButton;

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayoutTools.applyLayout(composite, 2, false);

		{
			borderColorCheckBox = new Button(composite, SWT.CHECK);
			// The check box spans both grid columns, so it sits on its own row above the colour
			// row.
			GridData checkSettings = new GridData(SWT.NONE, SWT.NONE, false,
					false, 2, 1);
			borderColorCheckBox.setLayoutData(checkSettings);
			borderColorCheckBox
					.setText(Msg
							.getString(
									"LinkAnnotationHandlerPreferencePage.LabelBorderEnableView", new Object[0])); //$NON-NLS-1$ 
			borderColorCheckBox.setSelection(getPreferences().getBoolean(
					LinkAnnotationHandler.ATTR_BORDERENABLED));
		}
		{
			Label label = new Label(composite, SWT.NONE);
			GridData labelSettings = new GridData();
			// The label is indented in the first column, with the colour selector beside it in the
			// second.
			labelSettings.horizontalIndent = LayoutConstants.getIndent();
			label.setLayoutData(labelSettings);
			label
					.setText(Msg
							.getString(
									"LinkAnnotationHandlerPreferencePage.LabelBorderColorView", new Object[0])); //$NON-NLS-1$ 

			int[] rgbInt = Converter.asIntArray(getPreferences().get(
					LinkAnnotationHandler.ATTR_BORDERCOLOR));
			// A missing or short stored colour shows as white {255,255,255} in the selector.
			if (rgbInt == null || rgbInt.length < 3) {
				rgbInt = new int[] { 255, 255, 255 };
			}
			RGB rgb = new RGB(rgbInt[0], rgbInt[1], rgbInt[2]);

			borderColorButton = new ColorSelector(composite);
			borderColorButton.setColorValue(rgb);

		}
	}

	protected IPreferencesSupport getPreferencesSupport() {
		// get() first makes the registry realize its handlers, so the handler instance is looked
		// up before its preferences are used.
		return LinkAnnotationHandler.get();
	}

	@Override
	protected boolean pageCommit() {
		getPreferences().put(LinkAnnotationHandler.ATTR_BORDERENABLED,
				borderColorCheckBox.getSelection());
		RGB rgb = borderColorButton.getColorValue();
		// Stored in red, green, blue order, which matches the rgb[0], rgb[1], rgb[2] order the
		// handler reads back.
		int[] rgbInt = new int[] { rgb.red, rgb.green, rgb.blue };
		getPreferences().put(LinkAnnotationHandler.ATTR_BORDERCOLOR,
				PreferencesTools.toString(rgbInt));

		// The parent commit runs after both puts, so it sees the new values.
		return super.pageCommit();
	}
}
