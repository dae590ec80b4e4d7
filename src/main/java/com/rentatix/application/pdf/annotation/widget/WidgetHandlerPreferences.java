/*
 * Preference page for the widget highlight, laid out in a two-column grid. It has a fill checkbox,
 * a fill color selector and alpha scale, a border checkbox and color selector, and a combo-box
 * size text field. createControl fills the controls from the preferences under WidgetHandler's
 * attribute keys. pageCommit writes them back: the fill as four integers (the selector's RGB plus
 * the scale's alpha), the border as three, and the combo size as the text typed. It then runs the
 * base commit and refreshes the viewers. The preferences come from the WidgetHandler instance
 * returned by getPreferencesSupport.
 */
package com.rentatix.application.pdf.annotation.widget;

import de.obvara.viewer.common.ViewerTools;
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
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;

public class WidgetHandlerPreferences extends CommonPreferencesPage {

	final static private IMessageBundle Msg = PACKAGE.Messages;

	public static final String NAME = "com.rentatix.application.pdf.annotation.widget.WidgetHandlerPreferences";

	/**
	 * Its 0 to 255 selection becomes the fourth, alpha component of the stored fill color.
	 */
	private Scale alphaFillScale;

	private ColorSelector borderColorButton;

	private Button borderColorCheckBox = null;

	private ColorSelector fillColorButton;

	private Button fillColorCheckBox = null;

	private Text comboBoxSizeText = null;

	private Composite composite;

	public WidgetHandlerPreferences() {
		super(Msg.getString("WidgetHandlerPreferences.TitlePage"));
	}

	public void createControl(final Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayoutTools.applyLayout(composite, 2, false);

		// 1st row: fill enabled checkbox
		fillColorCheckBox = new Button(composite, SWT.CHECK);
		// The checkbox spans both grid columns, so it takes a row of its own.
		fillColorCheckBox.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 2, 1));
		fillColorCheckBox.setText(Msg.getString("WidgetHandlerPreferences.LabelFillEnable"));
		fillColorCheckBox.setSelection(getPreferences().getBoolean(WidgetHandler.ATTR_FILLENABLED));

		// 2nd row: fill color selection
		Label colorLabel = new Label(composite, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalIndent = LayoutConstants.getIndent();
		colorLabel.setLayoutData(gd);
		colorLabel.setText(Msg.getString("WidgetHandlerPreferences.LabelFillColor"));

		int fillColorRgb[] = Converter.asIntArray(getPreferences().get(WidgetHandler.ATTR_FILLCOLOR));
		if ((fillColorRgb == null) || (fillColorRgb.length < 4)) {
			// This fallback is opaque white, while WidgetHandler falls back to 255, 255, 128, 150
			// for rendering, so the page can show a different color from the one drawn.
			fillColorRgb = new int[] { 255, 255, 255, 255 };
		}
		RGB rgb = new RGB(fillColorRgb[0], fillColorRgb[1], fillColorRgb[2]);
		fillColorButton = new ColorSelector(composite);
		fillColorButton.setColorValue(rgb);

		// 3rd row: fill alpha selection
		Label alphaLabel = new Label(composite, SWT.NONE);
		gd = new GridData();
		gd.horizontalIndent = LayoutConstants.getIndent();
		alphaLabel.setLayoutData(gd);
		alphaLabel.setText(Msg.getString("WidgetHandlerPreferences.LabelFillAlpha"));

		alphaFillScale = new Scale(composite, SWT.HORIZONTAL);
		alphaFillScale.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// One page step moves the alpha by 32, so from 0 it takes eight steps to get near the
		// maximum of 255.
		alphaFillScale.setPageIncrement(32);
		alphaFillScale.setMinimum(0);
		alphaFillScale.setMaximum(255);
		// Index 3 exists because the length check above guarantees at least four values.
		alphaFillScale.setSelection(fillColorRgb[3]);

		// 4th row: border enabled checkbox
		borderColorCheckBox = new Button(composite, SWT.CHECK);
		borderColorCheckBox.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 2, 1));
		borderColorCheckBox.setText(Msg.getString("WidgetHandlerPreferences.LabelBorderEnable"));
		borderColorCheckBox.setSelection(getPreferences().getBoolean(WidgetHandler.ATTR_BORDERENABLED));

		// 5th row: border color selection
		Label border = new Label(composite, SWT.NONE);
		GridData gdb = new GridData();
		gdb.horizontalIndent = LayoutConstants.getIndent();
		border.setLayoutData(gdb);
		border.setText(Msg.getString("WidgetHandlerPreferences.LabelBorderColor"));

		int borderColorRgb[] = Converter.asIntArray(getPreferences().get(WidgetHandler.ATTR_BORDERCOLOR));
		if ((borderColorRgb == null) || (borderColorRgb.length < 3)) {
			// The fallback shown here is white, while WidgetHandler renders black when the
			// preference is missing.
			borderColorRgb = new int[] { 255, 255, 255 };
		}
		rgb = new RGB(borderColorRgb[0], borderColorRgb[1], borderColorRgb[2]);
		borderColorButton = new ColorSelector(composite);
		borderColorButton.setColorValue(rgb);

		// 6th row: combo box size
		Composite comboPartComposite = new Composite(composite, SWT.NONE);
		GridLayoutTools.applyLayout(comboPartComposite, 2, false);
		comboPartComposite.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, 2, 1));

		Label comboBoxSizeLabel = new Label(comboPartComposite, SWT.NONE);
		comboBoxSizeLabel.setText(Msg.getString("WidgetHandlerPreferences.ComboBoxSize"));

		// The text is not checked here; pageCommit stores exactly what was typed, and
		// WidgetHandler reads it with getInt and a default of 10.
		comboBoxSizeText = new Text(comboPartComposite, SWT.TRAIL | SWT.BORDER);
		GridData gdt = new GridData();
		gdt.widthHint = LayoutConstants.getSmallEntryFieldWidth();
		comboBoxSizeText.setLayoutData(gdt);
		comboBoxSizeText.setText(getPreferences().get(WidgetHandler.ATTR_COMBOBOXSIZE, String.valueOf(WidgetHandler.DEFAULT_COMBO_SIZE)));
	}

	protected IPreferencesSupport getPreferencesSupport() {
		// Ties this page to the preferences of the handler instance, which get creates through the
		// registry if needed.
		return WidgetHandler.get();
	}

	@Override
	protected boolean pageCommit() {
		getPreferences().put(WidgetHandler.ATTR_FILLENABLED, fillColorCheckBox.getSelection());
		RGB rgb = fillColorButton.getColorValue();
		// Joins the selector's RGB with the scale's alpha in the order that preferencesRestore
		// reads back as red, green, blue and alpha.
		int[] fillColorRgb = new int[] { rgb.red, rgb.green, rgb.blue, alphaFillScale.getSelection() };
		getPreferences().put(WidgetHandler.ATTR_FILLCOLOR, PreferencesTools.toString(fillColorRgb));
		getPreferences().put(WidgetHandler.ATTR_BORDERENABLED, borderColorCheckBox.getSelection());
		rgb = borderColorButton.getColorValue();
		int[] borderColorRgb = new int[] { rgb.red, rgb.green, rgb.blue };
		getPreferences().put(WidgetHandler.ATTR_BORDERCOLOR, PreferencesTools.toString(borderColorRgb));
		getPreferences().put(WidgetHandler.ATTR_COMBOBOXSIZE, comboBoxSizeText.getText());
		super.pageCommit();
		// Refreshing the viewers after the commit repaints widgets with the new colors and flags.
		ViewerTools.updateViewers();
		return true;
	}
}
