/*
 * Exposes a PDF push-button form field to JavaScript run by Rhino. publish registers five static
 * script functions for captions and icons, plus seven properties that Rhino binds to the matching
 * get/set bean methods. Getters read the appearance characteristics and icon fit of the single
 * widget returned by getAnnotation(), falling back to fresh unattached objects so nothing is
 * written. Every setter walks all widget annotations of the field, creates missing characteristics
 * or icon fits on each, applies the change and then regenerates the field's appearance streams
 * through the document. Integer codes used by scripts are mapped to and from PDF names and values.
 */
package com.rentatix.scripting.javascript.application.scriptable.pdf;

import com.rentatix.application.pdf.annotation.kernel.AnnotationTools;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.pd.PDAFButtonField;
import de.obvara.pdf.pd.PDAppearanceCharacteristics;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDIconFit;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.tools.reporter.Reporter;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSSPushbuttonField extends JSSButtonField {
	/**
	 * Parameter names of buttonGetCaption, handed to getArg together with the name to fetch; the
	 * arrays below serve the same role for their own functions.
	 */
	static private String[] buttonGetCaptionArgs = new String[] { "nFace" };

	static private String[] buttonSetCaptionArgs = new String[] { "cCaption",
			"nFace" };

	static private String[] buttonGetIconArgs = new String[] { "nFace" };

	static private String[] buttonSetIconArgs = new String[] { "oIcon",
			"nFace" };

	static private String[] buttonImportIconArgs = new String[] { "cPath",
			"nPage" };

	/**
	 * Returns the caption of the chosen face of this field's widget, or null when the widget has
	 * no appearance characteristics. nFace defaults to 0: 0 is normal, 1 down and 2 rollover, and
	 * any other number falls back to normal, so nFace 7 returns the normal caption.
	 */
	public static String buttonGetCaption(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSSPushbuttonField target = (JSSPushbuttonField) thisObj;
		Number nFace = (Number) getArg(args, buttonGetCaptionArgs, "nFace",
				new Integer(0));
		PDAppearanceCharacteristics APCharacteristics = target.getAnnotation()
				.getAppearanceCharacteristics();
		if (APCharacteristics == null) {
			return null;
		}
		switch (nFace.intValue()) {
		case 0:
			return APCharacteristics.getNormalCaption();
		case 1:
			return APCharacteristics.getDownCaption();
		case 2:
			return APCharacteristics.getRolloverCaption();
		default:
			return APCharacteristics.getNormalCaption();
		}
	}

	/**
	 * Reads the icon stream of the face chosen as in buttonGetCaption and wraps it as a PDForm
	 * inside a new JSSIcon. Returns null when there are no appearance characteristics or that face
	 * has no icon.
	 */
	public static Object buttonGetIcon(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSSPushbuttonField target = (JSSPushbuttonField) thisObj;
		Number nFace = (Number) getArg(args, buttonGetIconArgs, "nFace",
				new Integer(0));
		PDAppearanceCharacteristics APCharacteristics = target.getAnnotation()
				.getAppearanceCharacteristics();
		if (APCharacteristics == null) {
			return null;
		}
		COSStream icon = null;
		switch (nFace.intValue()) {
		case 0:
			icon = APCharacteristics.cosGetNormalIcon();
			break;
		case 1:
			icon = APCharacteristics.cosGetDownIcon();
			break;
		case 2:
			icon = APCharacteristics.cosGetRolloverIcon();
			break;
		default:
			icon = APCharacteristics.cosGetNormalIcon();
		}
		if (icon == null) {
			return null;
		}
		return JSSIcon.create((PDForm) PDForm.META.createFromCos(icon));
	}

	/**
	 * Loads an icon and installs it as the normal icon of every widget of the field. Returns 0 on
	 * success, 1 when loading yields no form, and -1 after reporting an IOException. A null cPath
	 * calls the no-argument loadIcon; otherwise the path is resolved through the document's file
	 * locator and nPage (default 0) selects the page.
	 */
	public static int buttonImportIcon(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSSPushbuttonField target = (JSSPushbuttonField) thisObj;
		String cPath = (String) getArg(args, buttonImportIconArgs, "cPath",
				null);
		Number nPage = (Number) getArg(args, buttonImportIconArgs, "nPage",
				new Integer(0));
		PDForm xForm = null;
		try {
			if (cPath == null) {
				xForm = AnnotationTools.loadIcon();
			} else {
				File iconFile = new File(target.getDoc()
						.createFileLocator(cPath).getFullName());
				xForm = AnnotationTools.loadIcon(iconFile, nPage.intValue());
			}
		} catch (IOException e) {
			Reporter.get().reportError("Error loading icon", e.getMessage(),
					e, 0);
			return -1;
		}
		if (xForm == null) {
			return 1;
		}

		// All widgets share the one loaded form stream; only the normal face is set, and down and
		// rollover icons are left untouched.
		List<PDWidgetAnnotation> wa = target.getField().getAnnotations();
		for (PDWidgetAnnotation a : wa) {
			PDAppearanceCharacteristics appearanceCharacteristics = a
					.getAppearanceCharacteristics();
			if (appearanceCharacteristics == null) {
				appearanceCharacteristics = PDAppearanceCharacteristics.META
						.createNew();
				a.setAppearanceCharacteristics(appearanceCharacteristics);
			}
			appearanceCharacteristics.cosSetNormalIcon(xForm.cosGetStream());
		}
		// create new appearance streams
		target.getDoc().createAppearance(target.getField(), true);
		return 0;
	}

	/**
	 * Sets the caption on the chosen face of every widget, using the same nFace mapping as
	 * buttonGetCaption and attaching new characteristics where a widget has none.
	 */
	public static void buttonSetCaption(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSSPushbuttonField target = (JSSPushbuttonField) thisObj;
		String cCaption = (String) getArg(args, buttonSetCaptionArgs,
				"cCaption", null);
		Number nFace = (Number) getArg(args, buttonSetCaptionArgs, "nFace",
				new Integer(0));
		List<PDWidgetAnnotation> wa = target.getField().getAnnotations();
		for (PDWidgetAnnotation a : wa) {
			PDAppearanceCharacteristics appearanceCharacteristics = a
					.getAppearanceCharacteristics();
			if (appearanceCharacteristics == null) {
				appearanceCharacteristics = PDAppearanceCharacteristics.META
						.createNew();
				a.setAppearanceCharacteristics(appearanceCharacteristics);
			}
			switch (nFace.intValue()) {
			case 0:
				appearanceCharacteristics.setNormalCaption(cCaption);
				break;
			case 1:
				appearanceCharacteristics.setDownCaption(cCaption);
				break;
			case 2:
				appearanceCharacteristics.setRolloverCaption(cCaption);
				break;
			default:
				appearanceCharacteristics.setNormalCaption(cCaption);
				break;
			}
		}
		// create new appearance streams
		target.getDoc().createAppearance(target.getField(), true);
	}

	/**
	 * Sets or clears the icon of the chosen face on every widget: a JSSIcon's form stream is
	 * stored, and a missing or null oIcon stores null on that face.
	 */
	public static void buttonSetIcon(Context cx, Scriptable thisObj,
			Object[] args, Function funObj) {
		JSSPushbuttonField target = (JSSPushbuttonField) thisObj;
		JSSIcon oIcon = (JSSIcon) getArg(args, buttonSetIconArgs, "oIcon", null);
		Number nFace = (Number) getArg(args, buttonSetIconArgs, "nFace",
				new Integer(0));
		PDForm xForm = null;
		if (oIcon != null) {
			xForm = oIcon.getForm();
		}
		List<PDWidgetAnnotation> wa = target.getField().getAnnotations();
		for (PDWidgetAnnotation a : wa) {
			PDAppearanceCharacteristics appearanceCharacteristics = a
					.getAppearanceCharacteristics();
			if (appearanceCharacteristics == null) {
				if (xForm == null) {
					break;
				}
				appearanceCharacteristics = PDAppearanceCharacteristics.META
						.createNew();
				a.setAppearanceCharacteristics(appearanceCharacteristics);
			}
			switch (nFace.intValue()) {
			case 0:
				appearanceCharacteristics
						.cosSetNormalIcon(xForm != null ? xForm.cosGetStream()
								: null);
				break;
			case 1:
				appearanceCharacteristics
						.cosSetDownIcon(xForm != null ? xForm.cosGetStream()
								: null);
				break;
			case 2:
				appearanceCharacteristics
						.cosSetRolloverIcon(xForm != null ? xForm.cosGetStream()
								: null);
				break;
			default:
				appearanceCharacteristics
						.cosSetNormalIcon(xForm != null ? xForm.cosGetStream()
								: null);
				break;
			}
		}
		// create new appearance streams
		target.getDoc().createAppearance(target.getField(), true);
	}

	static public JSSPushbuttonField create(PDAFButtonField field) {
		return new JSSPushbuttonField(field);
	}

	protected JSSPushbuttonField(PDAFButtonField field) {
		super(field);
	}

	/**
	 * Alignment is stored as a fraction and scripts see a percentage; the cast truncates, so 0.5
	 * gives 50 and 0.333 gives 33.
	 */
	public int getButtonAlignX() {
		return (int) (getIconFit().getAlignment()[0] * 100);
	}

	public int getButtonAlignY() {
		return (int) (getIconFit().getAlignment()[1] * 100);
	}

	/**
	 * True when the icon fit ignores the border width, the flag setButtonFitBounds writes.
	 */
	public boolean getButtonFitBounds() {
		return getIconFit().isIgnoreBorderWidth();
	}

	/**
	 * With no characteristics, a fresh object is read without being attached, so the query leaves
	 * the document unchanged. Positions 0 to 6 are returned as they are; any other stored value
	 * reports -1.
	 */
	public int getButtonPosition() {
		PDAppearanceCharacteristics appearanceCharacteristics = getAnnotation()
				.getAppearanceCharacteristics();
		if (appearanceCharacteristics == null) {
			appearanceCharacteristics = PDAppearanceCharacteristics.META
					.createNew();
		}
		switch (appearanceCharacteristics.getTextPosition()) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;
		case 5:
			return 5;
		case 6:
			return 6;
		default:
			return -1;
		}
	}

	/**
	 * Maps the scaling mode to 0 for CN_S_P or 1 for CN_S_A, and anything else, including a
	 * missing mode, to -1; setButtonScaleHow uses the same mapping in reverse.
	 */
	public int getButtonScaleHow() {
		COSName scalingMode = getIconFit().getScalingMode();
		if (PDIconFit.CN_S_P.equals(scalingMode)) {
			return 0;
		} else if (PDIconFit.CN_S_A.equals(scalingMode)) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * Maps the scaling circumstances to 0 to 3 in the order CN_SW_A, CN_SW_N, CN_SW_B, CN_SW_S,
	 * which setButtonScaleWhen mirrors; an unknown or missing value gives -1.
	 */
	public int getButtonScaleWhen() {
		COSName scalingMode = getIconFit().getScalingCircumstances();
		if (PDIconFit.CN_SW_A.equals(scalingMode)) {
			return 0;
		} else if (PDIconFit.CN_SW_N.equals(scalingMode)) {
			return 1;
		} else if (PDIconFit.CN_SW_B.equals(scalingMode)) {
			return 2;
		} else if (PDIconFit.CN_SW_S.equals(scalingMode)) {
			return 3;
		} else {
			return -1;
		}
	}

	/**
	 * Name Rhino reports as the class of this scriptable object.
	 */
	public String getClassName() {
		return "JSSPushbuttonField";
	}

	/**
	 * Translates the widget's highlighting mode to the script names none, push, outline or invert,
	 * and returns null for a missing or unrecognised mode.
	 */
	public String getHighlight() {
		COSName highlightingMode = getAnnotation().getHighlightingMode();
		if (PDWidgetAnnotation.CN_H_N.equals(highlightingMode)) {
			return "none";
		} else if (PDWidgetAnnotation.CN_H_P.equals(highlightingMode)) {
			return "push";
		} else if (PDWidgetAnnotation.CN_H_O.equals(highlightingMode)) {
			return "outline";
		} else if (PDWidgetAnnotation.CN_H_I.equals(highlightingMode)) {
			return "invert";
		} else {
			return null;
		}
	}

	/**
	 * Returns the widget's icon fit, or a new one not attached to the document, so the alignment,
	 * bounds and scaling getters never see null and reading never adds entries.
	 */
	protected PDIconFit getIconFit() {
		PDAppearanceCharacteristics appearanceCharacteristics = getAnnotation()
				.getAppearanceCharacteristics();
		PDIconFit iconFit = null;
		if (appearanceCharacteristics != null) {
			iconFit = appearanceCharacteristics.getIconFit();
		}
		if (iconFit == null) {
			iconFit = (PDIconFit) PDIconFit.META.createNew();
		}
		return iconFit;
	}

	@Override
	public String getType() {
		return "button";
	}

	/**
	 * Adds the push-button functions and properties after the inherited ones, all marked DONTENUM
	 * so they do not show up when a script enumerates the object. Rhino locates each property's
	 * accessors by its capitalised name, such as getButtonAlignX and setButtonAlignX for
	 * buttonAlignX.
	 */
	@Override
	protected void publish() {
		super.publish();
		defineFunctionProperties(
				new String[] { "buttonGetCaption", "buttonSetCaption",
						"buttonGetIcon", "buttonSetIcon", "buttonImportIcon" },
				JSSPushbuttonField.class, ScriptableObject.DONTENUM);
		defineProperty("highlight", JSSPushbuttonField.class,
				ScriptableObject.DONTENUM);
		defineProperty("buttonAlignX", JSSPushbuttonField.class,
				ScriptableObject.DONTENUM);
		defineProperty("buttonAlignY", JSSPushbuttonField.class,
				ScriptableObject.DONTENUM);
		defineProperty("buttonFitBounds", JSSPushbuttonField.class,
				ScriptableObject.DONTENUM);
		defineProperty("buttonPosition", JSSPushbuttonField.class,
				ScriptableObject.DONTENUM);
		defineProperty("buttonScaleHow", JSSPushbuttonField.class,
				ScriptableObject.DONTENUM);
		defineProperty("buttonScaleWhen", JSSPushbuttonField.class,
				ScriptableObject.DONTENUM);
	}

	/**
	 * Converts the script percentage back to a fraction, so 25 becomes 0.25, and writes it as the
	 * first alignment entry of every widget's icon fit. Characteristics and icon fit are created
	 * where missing.
	 */
	public void setButtonAlignX(int i) {
		List<PDWidgetAnnotation> wa = getField().getAnnotations();
		for (PDWidgetAnnotation a : wa) {
			PDAppearanceCharacteristics appearanceCharacteristics = a
					.getAppearanceCharacteristics();
			if (appearanceCharacteristics == null) {
				appearanceCharacteristics = PDAppearanceCharacteristics.META
						.createNew();
				a.setAppearanceCharacteristics(appearanceCharacteristics);
			}
			PDIconFit iconFit = appearanceCharacteristics.getIconFit();
			if (iconFit == null) {
				iconFit = (PDIconFit) PDIconFit.META.createNew();
				appearanceCharacteristics.setIconFit(iconFit);
			}
			float[] alignment = iconFit.getAlignment();
			alignment[0] = i / 100f;
			iconFit.setAlignment(alignment);
		}
		// Appearance streams are regenerated after the loop so the visible button reflects the new
		// settings on all widgets; each setter below ends the same way.
		getDoc().createAppearance(getField(), true);
	}

	/**
	 * Same as setButtonAlignX but for the second alignment entry, so 100 stores 1.0.
	 */
	public void setButtonAlignY(int i) {
		List<PDWidgetAnnotation> wa = getField().getAnnotations();
		for (PDWidgetAnnotation a : wa) {
			PDAppearanceCharacteristics appearanceCharacteristics = a
					.getAppearanceCharacteristics();
			if (appearanceCharacteristics == null) {
				appearanceCharacteristics = PDAppearanceCharacteristics.META
						.createNew();
				a.setAppearanceCharacteristics(appearanceCharacteristics);
			}
			PDIconFit iconFit = appearanceCharacteristics.getIconFit();
			if (iconFit == null) {
				iconFit = (PDIconFit) PDIconFit.META.createNew();
				appearanceCharacteristics.setIconFit(iconFit);
			}
			float[] alignment = iconFit.getAlignment();
			alignment[1] = i / 100f;
			iconFit.setAlignment(alignment);
		}
		getDoc().createAppearance(getField(), true);
	}

	/**
	 * Sets the ignore-border-width flag on every widget's icon fit, the value getButtonFitBounds
	 * reads back.
	 */
	public void setButtonFitBounds(boolean fit) {
		List<PDWidgetAnnotation> wa = getField().getAnnotations();
		for (PDWidgetAnnotation a : wa) {
			PDAppearanceCharacteristics appearanceCharacteristics = a
					.getAppearanceCharacteristics();
			if (appearanceCharacteristics == null) {
				appearanceCharacteristics = PDAppearanceCharacteristics.META
						.createNew();
				a.setAppearanceCharacteristics(appearanceCharacteristics);
			}
			PDIconFit iconFit = appearanceCharacteristics.getIconFit();
			if (iconFit == null) {
				iconFit = (PDIconFit) PDIconFit.META.createNew();
				appearanceCharacteristics.setIconFit(iconFit);
			}
			iconFit.setIgnoreBorderWidth(fit);
		}
		getDoc().createAppearance(getField(), true);
	}

	/**
	 * Only 0 to 6 are written. Any other value leaves each widget's position as it was, though
	 * missing characteristics are still created and appearances still rebuilt.
	 */
	public void setButtonPosition(int i) {
		List<PDWidgetAnnotation> wa = getField().getAnnotations();
		for (PDWidgetAnnotation a : wa) {
			PDAppearanceCharacteristics appearanceCharacteristics = a
					.getAppearanceCharacteristics();
			if (appearanceCharacteristics == null) {
				appearanceCharacteristics = PDAppearanceCharacteristics.META
						.createNew();
				a.setAppearanceCharacteristics(appearanceCharacteristics);
			}
			switch (i) {
			case 0:
				appearanceCharacteristics.setTextPosition(0);
				break;
			case 1:
				appearanceCharacteristics.setTextPosition(1);
				break;
			case 2:
				appearanceCharacteristics.setTextPosition(2);
				break;
			case 3:
				appearanceCharacteristics.setTextPosition(3);
				break;
			case 4:
				appearanceCharacteristics.setTextPosition(4);
				break;
			case 5:
				appearanceCharacteristics.setTextPosition(5);
				break;
			case 6:
				appearanceCharacteristics.setTextPosition(6);
				break;
			}
		}
		getDoc().createAppearance(getField(), true);
	}

	/**
	 * 0 selects CN_S_P and 1 selects CN_S_A. Other values change nothing but still create missing
	 * structures and rebuild appearances.
	 */
	public void setButtonScaleHow(int i) {
		List<PDWidgetAnnotation> wa = getField().getAnnotations();
		for (PDWidgetAnnotation a : wa) {
			PDAppearanceCharacteristics appearanceCharacteristics = a
					.getAppearanceCharacteristics();
			if (appearanceCharacteristics == null) {
				appearanceCharacteristics = PDAppearanceCharacteristics.META
						.createNew();
				a.setAppearanceCharacteristics(appearanceCharacteristics);
			}
			PDIconFit iconFit = appearanceCharacteristics.getIconFit();
			if (iconFit == null) {
				iconFit = (PDIconFit) PDIconFit.META.createNew();
				appearanceCharacteristics.setIconFit(iconFit);
			}
			switch (i) {
			case 0:
				iconFit.setScalingMode(PDIconFit.CN_S_P);
				break;
			case 1:
				iconFit.setScalingMode(PDIconFit.CN_S_A);
				break;
			}
		}
		getDoc().createAppearance(getField(), true);
	}

	/**
	 * Values 0 to 3 set CN_SW_A, CN_SW_N, CN_SW_B or CN_SW_S; other values leave the circumstances
	 * unchanged.
	 */
	public void setButtonScaleWhen(int i) {
		List<PDWidgetAnnotation> wa = getField().getAnnotations();
		for (PDWidgetAnnotation a : wa) {
			PDAppearanceCharacteristics appearanceCharacteristics = a
					.getAppearanceCharacteristics();
			if (appearanceCharacteristics == null) {
				appearanceCharacteristics = PDAppearanceCharacteristics.META
						.createNew();
				a.setAppearanceCharacteristics(appearanceCharacteristics);
			}
			PDIconFit iconFit = appearanceCharacteristics.getIconFit();
			if (iconFit == null) {
				iconFit = (PDIconFit) PDIconFit.META.createNew();
				appearanceCharacteristics.setIconFit(iconFit);
			}
			switch (i) {
			case 0:
				iconFit.setScalingCircumstances(PDIconFit.CN_SW_A);
				break;
			case 1:
				iconFit.setScalingCircumstances(PDIconFit.CN_SW_N);
				break;
			case 2:
				iconFit.setScalingCircumstances(PDIconFit.CN_SW_B);
				break;
			case 3:
				iconFit.setScalingCircumstances(PDIconFit.CN_SW_S);
				break;
			}
		}
		getDoc().createAppearance(getField(), true);
	}

	/**
	 * Unlike the other setters, this touches no appearance characteristics. A known name sets the
	 * mode on each widget, null clears it, and an unrecognised string leaves it unchanged.
	 */
	public void setHighlight(String name) {
		List<PDWidgetAnnotation> wa = getField().getAnnotations();
		for (PDWidgetAnnotation a : wa) {
			if ("none".equals(name)) {
				a.setHighlightingMode(PDWidgetAnnotation.CN_H_N);
			} else if ("push".equals(name)) {
				a.setHighlightingMode(PDWidgetAnnotation.CN_H_P);
			} else if ("outline".equals(name)) {
				a.setHighlightingMode(PDWidgetAnnotation.CN_H_O);
			} else if ("invert".equals(name)) {
				a.setHighlightingMode(PDWidgetAnnotation.CN_H_I);
			} else if (name == null) {
				a.setHighlightingMode(null);
			}
		}
		getDoc().createAppearance(getField(), true);
	}

	/**
	 * Returns false for defaultValue, required, value and valueAsString and true for every other
	 * name, keeping the value-related properties off a push button.
	 */
	@Override
	protected boolean supportsProperty(String name) {
		if ("defaultValue".equals(name)) {
			return false;
		}
		if ("required".equals(name)) {
			return false;
		}
		if ("value".equals(name)) {
			return false;
		}
		if ("valueAsString".equals(name)) {
			return false;
		}
		return true;
	}

}
