package com.rentatix.scripting.javascript.application.scriptable.pdf;

import de.obvara.javascript.engine.mozilla.JSSObject;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.pd.AcroFormFieldFlags;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.util.List;

/**
 * The script object of a form field (the "Field" of document scripts): name, value, flags and
 * the display of its widgets.
 */
public abstract class JSSField extends JSSObject implements IJSSField {

	private static final long serialVersionUID = 1L;

	private final PDAcroFormField field;

	protected JSSField(PDAcroFormField field) {
		super();
		this.field = field;
	}

	/**
	 * The first widget of the field, or null.
	 */
	public PDWidgetAnnotation getAnnotation() {
		List widgets = field == null ? null : field.getAnnotations();
		return widgets == null || widgets.isEmpty() ? null : (PDWidgetAnnotation) widgets.get(0);
	}

	public String getDefaultValue() {
		// An absent or null default value reads as "", never null.
		return field.cosGetDefaultValue() == null || field.cosGetDefaultValue().isNull() ? "" //$NON-NLS-1$
				: field.cosGetDefaultValue().stringValue();
	}

	public int getDisplay() {
		PDAnnotation widget = getAnnotation();
		// Hidden wins over NoView, and only the first widget is read, even though setDisplay
		// changes all widgets.
		if (widget == null || widget.isHidden()) {
			return Constants.DISPLAY_HIDDEN;
		}
		if (widget.isNoView()) {
			return Constants.DISPLAY_NOVIEW;
		}
		return widget.getFlags().isPrint() ? Constants.DISPLAY_VISIBLE : Constants.DISPLAY_NOPRINT;
	}

	/**
	 * The script object of the field's document.
	 */
	public JSSDoc getDoc() {
		return JSSDoc.create(field.getDoc());
	}

	public PDAcroFormField getField() {
		return field;
	}

	public boolean getHidden() {
		return getDisplay() == Constants.DISPLAY_HIDDEN;
	}

	@Override
	public Object getImpl() {
		return field;
	}

	public String getName() {
		return field.getQualifiedName();
	}

	/**
	 * The page (0 based) of the first widget, or -1.
	 */
	public int getPage() {
		PDAnnotation widget = getAnnotation();
		// Returns -1 when there is no widget or when the widget is not on a page.
		return widget == null || widget.getPage() == null ? -1 : widget.getPage().getNodeIndex();
	}

	public boolean getPrint() {
		PDAnnotation widget = getAnnotation();
		return widget != null && widget.getFlags().isPrint();
	}

	public boolean getReadonly() {
		return field.isReadOnly();
	}

	/**
	 * The rectangle of the first widget [x1, y1, x2, y2].
	 */
	public Object getRect() {
		PDAnnotation widget = getAnnotation();
		if (widget == null || widget.getRectangle() == null) {
			return null;
		}
		CDSRectangle r = widget.getRectangle();
		// Without a current script context no array can be created, so null is returned. For
		// example, lower left (10, 20) with size 100 x 15 gives [10, 20, 110, 35].
		return org.mozilla.javascript.Context.getCurrentContext() == null ? null
				: org.mozilla.javascript.Context.getCurrentContext().newArray(this,
						new Object[] { Double.valueOf(r.getLowerLeftX()), Double.valueOf(r.getLowerLeftY()),
								Double.valueOf(r.getLowerLeftX() + r.getWidth()),
								Double.valueOf(r.getLowerLeftY() + r.getHeight()) });
	}

	public boolean getRequired() {
		return field.isRequired();
	}

	/**
	 * The field type of scripts ("text", "button", "combobox", "listbox", "checkbox",
	 * "radiobutton", "signature").
	 */
	public String getType() {
		return ""; //$NON-NLS-1$
	}

	public Object getValue() {
		String value = field.getValueString();
		return value == null ? "" : value; //$NON-NLS-1$
	}

	public String getValueAsString() {
		return String.valueOf(getValue());
	}

	@Override
	protected void publish() {
		String[] properties = { "name", "value", "valueAsString", "defaultValue", "type", "readonly", "required", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				"hidden", "display", "print", "page", "rect" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		for (String property : properties) {
			// Subclasses drop properties that their field type lacks; the remaining ones are
			// defined as permanent.
			if (supportsProperty(property)) {
				defineProperty(property, JSSField.class, PERMANENT);
			}
		}
	}

	/**
	 * Applies a change of the widget flags to all widgets and rebuilds their appearance.
	 */
	protected void setAnnotationFlag(int mask, boolean value) {
		List widgets = field.getAnnotations();
		if (widgets == null) {
			return;
		}
		for (Object widget : widgets) {
			((PDWidgetAnnotation) widget).getFlags().set(mask, value);
		}
	}

	public void setDisplay(int display) {
		// Hidden sets only Hidden, noView sets NoView and Print, visible sets only Print, and
		// noPrint clears all three, which matches the order getDisplay reads them in.
		setAnnotationFlag(de.obvara.pdf.pd.AnnotationFlags.Bit_Hidden, display == Constants.DISPLAY_HIDDEN);
		setAnnotationFlag(de.obvara.pdf.pd.AnnotationFlags.Bit_NoView, display == Constants.DISPLAY_NOVIEW);
		setAnnotationFlag(de.obvara.pdf.pd.AnnotationFlags.Bit_Print,
				display == Constants.DISPLAY_VISIBLE || display == Constants.DISPLAY_NOVIEW);
	}

	/**
	 * The widgets' background (/MK /BG); a script colour array ["RGB", r, g, b], ["G", g],
	 * ["CMYK", c, m, y, k] or ["T"] (none).
	 */
	public void setFillColor(Object color) {
		setCharacteristicsColor("BG", color); //$NON-NLS-1$
	}

	/**
	 * Sets a colour entry of the widgets' appearance characteristics and rebuilds the
	 * appearance.
	 */
	protected void setCharacteristicsColor(String key, Object color) {
		// Converted once, so the same array object is put into every widget's /MK.
		org.apache.pdfbox.cos.COSArray components = toComponents(color);
		List widgets = field.getAnnotations();
		// With no widget list the appearance is not rebuilt either.
		if (widgets == null) {
			return;
		}
		for (Object widget : widgets) {
			org.apache.pdfbox.cos.COSDictionary dict = ((PDWidgetAnnotation) widget).cosGetDict().cosGetDict();
			org.apache.pdfbox.cos.COSDictionary mk = dict.getCOSDictionary(org.apache.pdfbox.cos.COSName.MK);
			// /MK is created on demand; removing a colour leaves an empty /MK in place.
			if (mk == null) {
				mk = new org.apache.pdfbox.cos.COSDictionary();
				dict.setItem(org.apache.pdfbox.cos.COSName.MK, mk);
			}
			if (components == null) {
				mk.removeItem(org.apache.pdfbox.cos.COSName.getPDFName(key));
			} else {
				mk.setItem(key, components);
			}
		}
		// Without rebuilding, viewers keep showing the old appearance stream.
		getDoc().createAppearance(field, true);
	}

	/**
	 * The colour components of a script colour array, or null for transparent.
	 */
	protected static org.apache.pdfbox.cos.COSArray toComponents(Object color) {
		if (!(color instanceof org.mozilla.javascript.NativeArray)) {
			return null;
		}
		Object[] values = ((org.mozilla.javascript.NativeArray) color).toArray();
		if (values.length < 2) {
			return null;
		}
		org.apache.pdfbox.cos.COSArray array = new org.apache.pdfbox.cos.COSArray();
		// Element 0 is the colour space name and is skipped, so the space is known only by the
		// count; ["G", 0.5] gives [0.5], and ["T"] gives null.
		for (int i = 1; i < values.length; i++) {
			array.add(new org.apache.pdfbox.cos.COSFloat((float) org.mozilla.javascript.Context.toNumber(values[i])));
		}
		return array;
	}

	public void setHidden(boolean hidden) {
		// Showing a field always makes it visible and printable, so an earlier noPrint or noView
		// is lost.
		setDisplay(hidden ? Constants.DISPLAY_HIDDEN : Constants.DISPLAY_VISIBLE);
	}

	/**
	 * The widgets' border width (/BS /W).
	 */
	public void setLineWidth(double width) {
		List widgets = field.getAnnotations();
		if (widgets == null) {
			return;
		}
		for (Object widget : widgets) {
			org.apache.pdfbox.cos.COSDictionary dict = ((PDWidgetAnnotation) widget).cosGetDict().cosGetDict();
			org.apache.pdfbox.cos.COSDictionary bs = dict.getCOSDictionary(org.apache.pdfbox.cos.COSName.BS);
			if (bs == null) {
				bs = new org.apache.pdfbox.cos.COSDictionary();
				dict.setItem(org.apache.pdfbox.cos.COSName.BS, bs);
			}
			bs.setFloat(org.apache.pdfbox.cos.COSName.W, (float) width);
		}
		getDoc().createAppearance(field, true);
	}

	/**
	 * The name of a field can not be changed (as in other viewers, the assignment is ignored).
	 */
	public void setName(String name) {
		// read only
	}

	public void setPrint(boolean print) {
		setAnnotationFlag(de.obvara.pdf.pd.AnnotationFlags.Bit_Print, print);
	}

	public void setReadonly(boolean readonly) {
		field.getFieldFlags().setReadOnly(readonly);
	}

	public void setRequired(boolean required) {
		field.getFieldFlags().set(AcroFormFieldFlags.Bit_Required, required);
	}

	/**
	 * The widgets' border colour (/MK /BC).
	 */
	public void setStrokeColor(Object color) {
		setCharacteristicsColor("BC", color); //$NON-NLS-1$
	}

	/**
	 * The text colour: the colour operator of the field's default appearance (/DA).
	 */
	public void setTextColor(Object color) {
		org.apache.pdfbox.cos.COSArray components = toComponents(color);
		StringBuilder op = new StringBuilder();
		if (components == null) {
			// A transparent or non-array colour falls back to black, because the text needs some
			// colour operator.
			op.append("0 g"); //$NON-NLS-1$
		} else {
			for (int i = 0; i < components.size(); i++) {
				op.append(((org.apache.pdfbox.cos.COSNumber) components.getObject(i)).floatValue()).append(' ');
			}
			// The operator follows the number of components: 1 gives g, 4 gives k, any other count
			// gives rg; for example ["RGB", 1, 0, 0] gives "1.0 0.0 0.0 rg".
			op.append(components.size() == 1 ? "g" : components.size() == 4 ? "k" : "rg"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		String da = field.getDefaultAppearance() == null ? "" : field.getDefaultAppearance(); //$NON-NLS-1$
		// Strips every existing colour operator with its operands before the new one is appended,
		// so /DA keeps exactly one colour; for example "/Helv 12 Tf 1 0 0 rg" becomes "/Helv 12
		// Tf".
		da = da.replaceAll("[-0-9. ]*\\b(g|rg|k)\\b", " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$
		setDefaultAppearance((da + " " + op).trim()); //$NON-NLS-1$
	}

	/**
	 * The text size: the size operand of the font operator of the field's /DA (0 = auto).
	 */
	public void setTextSize(double size) {
		String da = field.getDefaultAppearance() == null ? "/Helv 0 Tf" : field.getDefaultAppearance(); //$NON-NLS-1$
		// Keeps the font name and replaces only the size operand; size 9 turns "/Helv 12 Tf 0 g"
		// into "/Helv 9.0 Tf 0 g". A /DA without a Tf operator stays unchanged.
		da = da.replaceAll("(/[^\\s]+)\\s+[-0-9.]+\\s+Tf", "$1 " + (float) size + " Tf"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		setDefaultAppearance(da);
	}

	protected void setDefaultAppearance(String da) {
		field.cosGetDict().cosGetDict().setString(org.apache.pdfbox.cos.COSName.DA, da);
		getDoc().createAppearance(field, true);
	}

	/**
	 * Sets the value (as text; an array for fields with several values) and rebuilds the
	 * appearance.
	 */
	public void setValue(Object value) {
		if (value instanceof org.mozilla.javascript.NativeArray) {
			List<String> values = new java.util.ArrayList<String>();
			for (Object v : ((org.mozilla.javascript.NativeArray) value).toArray()) {
				values.add(org.mozilla.javascript.Context.toString(v));
			}
			field.setValueStrings(values);
		} else {
			// null clears the value instead of storing the text "null".
			field.setValueString(value == null ? null : org.mozilla.javascript.Context.toString(value));
		}
		getDoc().createAppearance(field, false);
	}

	/**
	 * Whether the field type has the property; all by default.
	 */
	protected boolean supportsProperty(String name) {
		return true;
	}
}
