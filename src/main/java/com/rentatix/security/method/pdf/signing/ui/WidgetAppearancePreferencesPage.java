/*
 * Builds a preferences page for the look of a signature widget in a PDF: background color, border
 * color and border width, plus font family, bold and italic style, text color and font size.
 * createControl must run first, because it creates every control that basicUpdateView and
 * pageCommit use. basicUpdateView reads the appearance args from the wizard factory and loads them
 * into the controls. pageCommit writes the control values under an "appearanceArgs" preferences
 * node. Any value equal to its default is removed rather than stored, so a missing key means "use
 * the default" on the next load.
 */
package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.application.swt.control.ColorSelector;
import com.rentatix.application.swt.control.WidthSelector;
import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.claptz.common.wizard.WizardTools;

import de.obvara.cwt.font.FontRegistry;
import de.obvara.cwt.font.FontStyle;
import de.obvara.cwt.font.IFontFamily;
import de.obvara.pdf.font.PDFontType1;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.CommonMessages;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.SWTTools;

import java.awt.Color;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class WidgetAppearancePreferencesPage extends CommonPreferencesPage {

	/**
	 * A border width of 0 counts as "not set": pageCommit removes the key when the selector
	 * reports exactly this value.
	 */
	static final private float DEFAULT_BORDERWIDTH = 0;

	/**
	 * A font size of 0 counts as "not set" when loading and when saving, so no real size of 0 can
	 * be stored.
	 */
	static final private float DEFAULT_FONTSIZE = 0;

	/**
	 * Black as RGB float components; pageCommit compares the text color to this array with
	 * Arrays.equals.
	 */
	static final private float[] DEFAULT_TEXTCOLOR = Color.black
			.getRGBColorComponents(null);

	/**
	 * Sentinel entry meaning "no choice made"; it is compared by identity, and both combos put it
	 * first in their input.
	 */
	static final private Object UNDEFINED = new Object();

	/**
	 * Shows the sentinel as the shared "no selection" text and casts every other element to
	 * String, so the combo inputs may hold only Strings besides the sentinel.
	 */
	private static class StringLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			if (element == UNDEFINED) {
				return CommonMessages.NoSelection;
			}
			return (String) element;
		}
	}

	private ColorSelector backgroundColorSelector;

	private ColorSelector borderColorSelector;

	private WidthSelector borderWidthSelector;

	private ComboViewer fontFamilyComboViewer;

	private ComboViewer fontSizeComboViewer;

	private ColorSelector textColorSelector;

	private Button styleBoldButton;

	private Button styleItalicButton;

	/**
	 * Combines the registered font family names with the built-in Type1 font names whose style is
	 * regular, then sorts them by natural order. Bold and italic variants are left out because
	 * style is chosen with the toggle buttons. A name present in both sources appears twice.
	 */
	static private List<Object> getFontFamilyNames() {
		IFontFamily[] families = FontRegistry.get().getFontFamilies();
		List<Object> rc = new ArrayList<>();
		for (IFontFamily family : families) {
			rc.add(family.getFamilyName());
		}
		for (String name : PDFontType1.FONT_BUILTINS) {
			if (FontStyle.getFontStyle(name) == FontStyle.REGULAR) {
				rc.add(name);
			}
		}
		rc.sort(null);
		return rc;
	}

	@Override
	protected void basicUpdateView() {
		// Each control changes only when its group or key is present, so anything missing keeps
		// the value set in createControl.
		IArgs args = getPreferencesSupport().getAppearanceArgs();

		IArgs backgroundArgs = ArgTools.getArgs(args, "background", null);
		if (backgroundArgs != null) {
			java.awt.Color backgroudColor = ArgTools.getColor(backgroundArgs,
					"backgroundColor", null);
			backgroundColorSelector
					.setColorValues(backgroudColor == null ? null
							: backgroudColor.getRGBColorComponents(null));

			java.awt.Color borderColor = ArgTools.getColor(backgroundArgs,
					"borderColor", null);
			borderColorSelector.setColorValues(borderColor == null ? null
					: borderColor.getRGBColorComponents(null));

			float borderWidth = ArgTools.getFloat(backgroundArgs,
					"borderWidth", DEFAULT_BORDERWIDTH);
			borderWidthSelector.setValue(borderWidth);
		}

		IArgs fontArgs = ArgTools.getArgs(args, "font", null);
		if (fontArgs != null) {
			String fontFamilyName = ArgTools.getString(fontArgs,
					"fontFamilyName", null);
			// Any name not in the font list gives a selection the viewer cannot show, so the combo
			// keeps its current entry.
			if (!StringTools.isEmpty(fontFamilyName)) {
				fontFamilyComboViewer
						.setSelection(new StructuredSelection(fontFamilyName));
			}
			String fontStyle = ArgTools.getString(fontArgs, "fontStyle", null);
			if (!StringTools.isEmpty(fontStyle)) {
				// The stored style id drives both toggles, for example a bold-italic id sets both
				// to selected.
				styleBoldButton.setSelection(FontStyle.getFontStyle(fontStyle)
						.isBold());
				styleItalicButton
						.setSelection(FontStyle.getFontStyle(fontStyle)
								.isItalic());
			}
			float fontSize = ArgTools.getFloat(fontArgs, "fontSize",
					DEFAULT_FONTSIZE);
			// Sizes are formatted with the default locale so they match the list strings, for
			// example 12.0f becomes "12" and selects that entry.
			if (fontSize != DEFAULT_FONTSIZE) {
				String s = NumberFormat.getNumberInstance().format(fontSize);
				List<Object> inputList = (List<Object>) fontSizeComboViewer
						.getInput();
				// A size not in the list, such as 10.5, clears the selection and is typed into the
				// editable combo text; pageCommit later parses that text back.
				if (!inputList.contains(s)) {
					fontSizeComboViewer.setSelection(new StructuredSelection());
					fontSizeComboViewer.getCombo().setText(s);
				} else {
					fontSizeComboViewer.setSelection(new StructuredSelection(s));
				}
			}
		}

		// Text color lives directly in the appearance args and not in a sub-group, matching where
		// pageCommit writes it.
		java.awt.Color textColor = ArgTools.getColor(args, "textColor", null);
		if (textColor != null) {
			textColorSelector.setColorValues(textColor.getRGBColorComponents(
					null));
		}
	}

	protected void createBackgroundGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(PACKAGE.Messages.getString(
				"WidgetAppearancePreferencesPage.backgroundGroup.text"));
		// Two equal columns hold label and control pairs, so each Label must be followed by
		// exactly one control.
		GridLayoutTools.applyLayout(group, 2, true);
		group.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		new Label(group, SWT.NONE).setText(PACKAGE.Messages.getString(
				"WidgetAppearancePreferencesPage.backgroundColorLabel.text"));
		backgroundColorSelector = new ColorSelector(group);
		// Allowing null lets the user pick "no color", which pageCommit saves by removing the key.
		backgroundColorSelector.setNullAllowed(true);
		backgroundColorSelector.setColorValues(null);

		new Label(group, SWT.NONE).setText(PACKAGE.Messages.getString(
				"WidgetAppearancePreferencesPage.borderColorLabel.text"));
		borderColorSelector = new ColorSelector(group);
		borderColorSelector.setNullAllowed(true);
		borderColorSelector.setColorValues(null);

		new Label(group, SWT.NONE).setText(PACKAGE.Messages.getString(
				"WidgetAppearancePreferencesPage.borderWidthLabel.text"));
		borderWidthSelector = new WidthSelector(group);
		borderWidthSelector.setValue(DEFAULT_BORDERWIDTH);
	}

	protected void createControl(Composite parent) {
		// Background group first and text group second, stacked in one column.
		Composite root = new Composite(parent, SWT.NULL);
		GridLayoutTools.applyLayout(root, 1, false);
		createBackgroundGroup(root);
		createTextGroup(root);
		setControl(root);
	}

	protected void createTextGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(PACKAGE.Messages
				.getString("WidgetAppearancePreferencesPage.textGroup.text"));
		GridLayoutTools.applyLayout(group, 2, true);
		group.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		new Label(group, SWT.NONE).setText(PACKAGE.Messages.getString(
				"WidgetAppearancePreferencesPage.fontFamilyLabel.text"));
		// Read-only, so the family can only come from the list, with the sentinel at index 0
		// selected at start.
		Combo c1 = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		fontFamilyComboViewer = new ComboViewer(c1);
		fontFamilyComboViewer.setContentProvider(ArrayContentProvider
				.getInstance());
		fontFamilyComboViewer.setLabelProvider(new StringLabelProvider());
		List<Object> fontFamilies = getFontFamilyNames();
		fontFamilies.add(0, UNDEFINED);
		fontFamilyComboViewer.setInput(fontFamilies);
		c1.select(0);

		new Label(group, SWT.NONE).setText(PACKAGE.Messages.getString(
				"WidgetAppearancePreferencesPage.fontStyleLabel.text"));
		Composite fontStyle = new Composite(group, SWT.NONE);
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		SWTTools.configureLayout(rowLayout, false);
		fontStyle.setLayout(rowLayout);

		styleBoldButton = new Button(fontStyle, SWT.TOGGLE);
		// The button's font data is copied with its style changed to bold, so the button shows its
		// own style.
		FontData[] fds = styleBoldButton.getFont().getFontData();
		fds[0].setStyle(SWT.BOLD);
		// This Font is created here and must be disposed; the dispose listener below frees it
		// along with the button.
		final Font boldFont = new Font(styleBoldButton.getDisplay(), fds[0]);
		styleBoldButton.setFont(boldFont);
		styleBoldButton.setText(PACKAGE.Messages
				.getString("WidgetAppearancePreferencesPage.styleBoldButton.text"));
		// Each toggle is made a square whose side is its natural height.
		Point boldSize = styleBoldButton.computeSize(-1, -1);
		styleBoldButton.setLayoutData(new RowData(boldSize.y, boldSize.y));
		styleBoldButton.addDisposeListener(event -> {
			boldFont.dispose();
		});

		styleItalicButton = new Button(fontStyle, SWT.TOGGLE);
		fds = styleItalicButton.getFont().getFontData();
		fds[0].setStyle(SWT.ITALIC);
		final Font italicFont = new Font(styleItalicButton.getDisplay(), fds[0]);
		styleItalicButton.setFont(italicFont);
		styleItalicButton.setText(PACKAGE.Messages
				.getString("WidgetAppearancePreferencesPage.styleItalicButton.text"));
		Point italicSize = styleItalicButton.computeSize(-1, -1);
		styleItalicButton.setLayoutData(new RowData(italicSize.y, italicSize.y));
		styleItalicButton.addDisposeListener(event -> {
			italicFont.dispose();
		});

		new Label(group, SWT.NONE).setText(PACKAGE.Messages.getString(
				"WidgetAppearancePreferencesPage.textColorLabel.text"));
		textColorSelector = new ColorSelector(group);
		textColorSelector.setColorValues(DEFAULT_TEXTCOLOR);

		new Label(group, SWT.NONE).setText(PACKAGE.Messages.getString(
				"WidgetAppearancePreferencesPage.fontSizeLabel.text"));
		// Editable, so the user can type a size not in the preset list; basicUpdateView casts this
		// input back to a List.
		Combo c2 = new Combo(group, SWT.DROP_DOWN);
		fontSizeComboViewer = new ComboViewer(c2);
		fontSizeComboViewer.setContentProvider(ArrayContentProvider
				.getInstance());
		fontSizeComboViewer.setLabelProvider(new StringLabelProvider());
		fontSizeComboViewer.setInput(Arrays.asList(
				UNDEFINED, "8", "9", "10", "11", "12", "14", "16", "18", "20",
				"24", "28", "36", "48", "72"));
		c2.select(0);
	}

	@Override
	protected PDFDocumentSignerWizardFactory getPreferencesSupport() {
		// The factory is found by its class name; a lookup that gives another type fails with a
		// ClassCastException.
		return (PDFDocumentSignerWizardFactory) WizardTools
				.lookupWizardFactory(
						"com.rentatix.security.method.pdf.signing.ui.PDFDocumentSignerWizardFactory");
	}

	@Override
	protected boolean pageCommit() {
		IPreferences appearancePrefs = getPreferences().node("appearanceArgs");

		IPreferences backgroundPrefs = appearancePrefs.node("background");
		float[] backgroundColorValues = backgroundColorSelector
				.getColorValues();
		if (backgroundColorValues == null) {
			backgroundPrefs.remove("backgroundColor");
		} else {
			backgroundPrefs.put("backgroundColor", PreferencesTools.toString(
					backgroundColorValues));
		}
		float[] borderColorValues = borderColorSelector.getColorValues();
		if (borderColorValues == null) {
			backgroundPrefs.remove("borderColor");
		} else {
			backgroundPrefs.put("borderColor", PreferencesTools.toString(
					borderColorValues));
		}
		float borderWidth = borderWidthSelector.getValue();
		if (borderWidth == DEFAULT_BORDERWIDTH) {
			backgroundPrefs.remove("borderWidth");
		} else {
			backgroundPrefs.put("borderWidth", String.valueOf(borderWidth));
		}

		IPreferences fontPrefs = appearancePrefs.node("font");
		// The read-only combo starts on the sentinel, which maps to removing the family key.
		Object selection = ((IStructuredSelection) fontFamilyComboViewer
				.getSelection()).getFirstElement();
		if (selection == UNDEFINED) {
			fontPrefs.remove("fontFamilyName");
		} else {
			fontPrefs.put("fontFamilyName", (String) selection);
		}
		// Style is built step by step from regular: bold makes the bold flavor, and italic then
		// makes the italic flavor of that result, so both toggles give bold italic.
		FontStyle fontStyle = FontStyle.REGULAR;
		if (styleBoldButton.getSelection()) {
			fontStyle = fontStyle.getBoldFlavor();
		}
		if (styleItalicButton.getSelection()) {
			fontStyle = fontStyle.getItalicFlavor();
		}
		if (fontStyle == FontStyle.REGULAR) {
			fontPrefs.remove("fontStyle");
		} else {
			fontPrefs.put("fontStyle", fontStyle.getId());
		}
		IStructuredSelection structured = (IStructuredSelection) fontSizeComboViewer
				.getSelection();
		float fontSize = DEFAULT_FONTSIZE;
		// A typed size can leave the selection empty, so the combo text is parsed unless the
		// sentinel itself is selected.
		if (!structured.isEmpty() && structured
				.getFirstElement() == UNDEFINED) {
			// undefined entry selected, keep the default size
		} else {
			// take the text value
			String s = fontSizeComboViewer.getCombo().getText();
			try {
				// NumberFormat uses the default locale and reads a leading number, so "14" gives
				// 14.0 and "12pt" gives 12. Empty or non-numeric text raises ParseException and
				// leaves the size at 0, which removes the key.
				Number n = NumberFormat.getNumberInstance().parse(s);
				fontSize = n.floatValue();
			} catch (ParseException e) {
				// number cannot be parsed, keep the default size
			}
		}
		if (fontSize == DEFAULT_FONTSIZE) {
			fontPrefs.remove("fontSize");
		} else {
			fontPrefs.put("fontSize", String.valueOf(fontSize));
		}

		float[] textColor = textColorSelector.getColorValues();
		if (Arrays.equals(DEFAULT_TEXTCOLOR, textColor)) {
			appearancePrefs.remove("textColor");
		} else {
			appearancePrefs.put("textColor", PreferencesTools.toString(
					textColor));
		}
		// The superclass commit runs after all nodes are written.
		return super.pageCommit();
	}

}
