package de.obvara.pdf.pd;

import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontType1;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

/**
 * A form field: name, type, flags, value and widgets. Attributes the PDF makes inheritable are
 * read up the field tree.
 */
public abstract class PDAcroFormField extends PDAcroFormNode implements IAdditionalActionSupport {

	public static final COSName CN_FT_Btn = COSName.constant("Btn"); //$NON-NLS-1$

	public static final COSName CN_FT_Ch = COSName.constant("Ch"); //$NON-NLS-1$

	public static final COSName CN_FT_Sig = COSName.constant("Sig"); //$NON-NLS-1$

	public static final COSName CN_FT_Tx = COSName.constant("Tx"); //$NON-NLS-1$

	public static final COSName DK_AA = COSName.constant("AA"); //$NON-NLS-1$

	public static final COSName DK_DV = COSName.constant("DV"); //$NON-NLS-1$

	public static final COSName DK_Ff = COSName.constant("Ff"); //$NON-NLS-1$

	public static final COSName DK_FT = COSName.constant("FT"); //$NON-NLS-1$

	public static final COSName DK_Kids = COSName.constant("Kids"); //$NON-NLS-1$

	public static final COSName DK_MaxLen = COSName.constant("MaxLen"); //$NON-NLS-1$

	public static final COSName DK_Parent = COSName.constant("Parent"); //$NON-NLS-1$

	public static final COSName DK_T = COSName.constant("T"); //$NON-NLS-1$

	public static final COSName DK_TM = COSName.constant("TM"); //$NON-NLS-1$

	public static final COSName DK_TU = COSName.constant("TU"); //$NON-NLS-1$

	public static final COSName DK_V = COSName.constant("V"); //$NON-NLS-1$

	public static final COSBasedObject.MetaClass META = PDAcroFormNode.META;

	protected PDAcroFormField(COSObject object) {
		super(object);
	}

	@Override
	protected void collectLeafFields(List<PDAcroFormField> result) {
		// A leaf is a field with no field kids; widget kids alone do not make it an inner node.
		boolean hasFieldKids = false;
		for (PDObject child : getGenericChildren()) {
			if (child instanceof PDAcroFormField) {
				hasFieldKids = true;
				((PDAcroFormField) child).collectLeafFields(result);
			}
		}
		if (!hasFieldKids) {
			result.add(this);
		}
	}

	/**
	 * The default value (/DV, inherited), or the null object.
	 */
	public COSObject cosGetDefaultValue() {
		return cosGetFieldInheritable(DK_DV);
	}

	/**
	 * The field type (/FT, inherited), or null.
	 */
	public COSName cosGetFieldType() {
		return cosGetFieldInheritable(DK_FT).asName();
	}

	/**
	 * The value (/V, inherited), or the null object.
	 */
	public COSObject cosGetValue() {
		return cosGetFieldInheritable(DK_V);
	}

	/**
	 * Sets the value on the logical root (null removes it); returns the previous value.
	 */
	public COSObject cosSetValue(COSObject value) {
		// Unnamed fields share the value of their named ancestor, so the write goes there; the
		// recursion ends because the root's logical root is itself.
		PDAcroFormField root = getLogicalRoot();
		if (root != this) {
			return root.cosSetValue(value);
		}
		return cosSetField(DK_V, value);
	}

	@Override
	public PDAdditionalActions getAdditionalActions() {
		return (PDAdditionalActions) PDAdditionalActions.META.createFromCos(cosGetField(DK_AA));
	}

	/**
	 * The alternate (user) name, or null.
	 */
	public String getAlternateFieldName() {
		return getFieldString(DK_TU, null);
	}

	/**
	 * The widget at an index of {@link #getAnnotations()}, or null.
	 */
	public PDWidgetAnnotation getAnnotation(int index) {
		// Builds the whole list on each call; an index out of range gives null.
		List<PDWidgetAnnotation> annotations = new ArrayList<>();
		collectAnnotations(annotations);
		return index < 0 || index >= annotations.size() ? null : annotations.get(index);
	}

	/**
	 * The widgets (PDWidgetAnnotation) of this field and of the unnamed fields below it.
	 */
	@SuppressWarnings("rawtypes")
	public List getAnnotations() {
		List<PDWidgetAnnotation> result = new ArrayList<>();
		collectAnnotations(result);
		return result;
	}

	private void collectAnnotations(List<PDWidgetAnnotation> result) {
		// A merged field and widget dictionary counts as its own widget.
		if (isAnnotation()) {
			result.add((PDWidgetAnnotation) PDWidgetAnnotation.META.createFromCos(cosGetObject()));
		}
		// Only unnamed field kids are descended into; a named kid is a field of its own with its
		// own widgets.
		for (PDObject child : getGenericChildren()) {
			if (child instanceof PDWidgetAnnotation) {
				result.add((PDWidgetAnnotation) child);
			} else if (child instanceof PDAcroFormField && ((PDAcroFormField) child).getLocalName() == null) {
				((PDAcroFormField) child).collectAnnotations(result);
			}
		}
	}

	/**
	 * The default appearance string (/DA, inherited from the fields and the form), or null.
	 */
	public String getDefaultAppearance() {
		COSObject da = cosGetFieldInheritable(DK_DA);
		return da.asString() == null ? null : da.stringValue();
	}

	/**
	 * The font the default appearance sets (the name operand of "Tf", looked up in the form's
	 * default resources); Helvetica when none is set or found.
	 */
	public PDFont getDefaultAppearanceFont() {
		String da = getDefaultAppearance();
		String fontName = null;
		if (da != null) {
			List<String> tokens = new ArrayList<>();
			StringTokenizer tokenizer = new StringTokenizer(da);
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				// The name sits two tokens before Tf, as in "/Helv 12 Tf"; with several Tf
				// operators the last one with a name wins.
				if ("Tf".equals(token) && tokens.size() >= 2 && tokens.get(tokens.size() - 2).startsWith("/")) { //$NON-NLS-1$ //$NON-NLS-2$
					fontName = tokens.get(tokens.size() - 2).substring(1);
				}
				tokens.add(token);
			}
		}
		if (fontName != null) {
			// Looked up in the form's /DR; without a document, form, resources or that font entry,
			// Helvetica is used.
			PDAcroForm form = getDoc() == null ? null : getDoc().getAcroForm();
			COSObject resources = form == null ? null : form.cosGetField(PDAcroForm.DK_DR);
			if (resources != null && resources.asDictionary() != null) {
				PDResources dr = (PDResources) PDResources.META.createFromCos(resources);
				COSObject font = dr == null ? null : dr.cosGetResource(PDResources.CN_RT_Font, COSName.create(fontName));
				if (font != null && font.asDictionary() != null) {
					PDFont result = (PDFont) PDFont.META.createFromCos(font);
					if (result != null) {
						return result;
					}
				}
			}
		}
		return PDFontType1.createBuiltin("Helvetica"); //$NON-NLS-1$
	}

	/**
	 * The font size the default appearance sets (the operand before "Tf"); 0 for auto size or
	 * when none is set.
	 */
	public float getDefaultAppearanceFontSize() {
		String da = getDefaultAppearance();
		if (da == null) {
			return 0;
		}
		String previous = null;
		float result = 0;
		StringTokenizer tokens = new StringTokenizer(da);
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			// The last Tf wins; "/Helv 0 Tf" gives 0, and a size operand that is no number also
			// gives 0.
			if ("Tf".equals(token) && previous != null) { //$NON-NLS-1$
				try {
					result = Float.parseFloat(previous);
				} catch (NumberFormatException e) {
					result = 0;
				}
			}
			previous = token;
		}
		return result;
	}

	/**
	 * This field or a field below it by qualified name, or null.
	 */
	PDAcroFormField getField(String qualifiedName) {
		String name = getQualifiedName();
		if (qualifiedName.equals(name)) {
			return this;
		}
		// Prunes subtrees whose name is no prefix; the dot keeps "ab.c" from matching below "a";
		// unnamed nodes have an empty name and are always searched.
		if (name != null && !name.isEmpty() && !qualifiedName.startsWith(name + ".")) { //$NON-NLS-1$
			return null;
		}
		for (PDObject child : getGenericChildren()) {
			if (child instanceof PDAcroFormField) {
				PDAcroFormField result = ((PDAcroFormField) child).getField(qualifiedName);
				if (result != null) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * The field flags (inherited).
	 */
	public AcroFormFieldFlags getFieldFlags() {
		// A new view on each call that reads /Ff when asked, so it reflects later changes.
		return new AcroFormFieldFlags(this);
	}

	@Override
	protected COSName getKidsKey() {
		return DK_Kids;
	}

	/**
	 * The partial name (/T), or null.
	 */
	public String getLocalName() {
		return getFieldString(DK_T, null);
	}

	/**
	 * The field holding the value: this field, or for an unnamed field the nearest named
	 * ancestor.
	 */
	public PDAcroFormField getLogicalRoot() {
		PDAcroFormField current = this;
		// Stops at the first named field, or where the parent is not a field; then an unnamed
		// field is its own root.
		while (current.getLocalName() == null) {
			PDAcroFormNode parent = current.getParent();
			if (!(parent instanceof PDAcroFormField)) {
				break;
			}
			current = (PDAcroFormField) parent;
		}
		return current;
	}

	/**
	 * The maximum length of a text (/MaxLen, inherited), 0 when unlimited.
	 */
	public int getMaxLen() {
		COSNumber value = cosGetFieldInheritable(DK_MaxLen).asNumber();
		return value == null ? 0 : value.intValue();
	}

	@Override
	public PDAcroFormNode getParent() {
		// Without /Parent a field is top level and its parent is the document's form.
		COSObject parent = cosGetField(DK_Parent);
		if (parent.asDictionary() != null) {
			return (PDAcroFormNode) PDAcroFormNode.META.createFromCos(parent);
		}
		COSDocument doc = cosGetDoc();
		// Null when the field belongs to no document.
		return doc == null ? null : PDDocument.createFromCos(doc).getAcroForm();
	}

	/**
	 * The quadding (/Q, inherited from the fields and the form): 0 left, 1 centered, 2 right.
	 */
	public int getQuadding() {
		// An absent or non-number /Q reads as 0, left.
		COSNumber value = cosGetFieldInheritable(DK_Q).asNumber();
		return value == null ? 0 : value.intValue();
	}

	/**
	 * The fully qualified name: the partial names from the root, joined by dots.
	 */
	public String getQualifiedName() {
		StringBuilder result = new StringBuilder();
		PDAcroFormNode node = this;
		// Ends at the form, which is no field; unnamed nodes add nothing, so "addr", an unnamed
		// kid and "city" give "addr.city".
		while (node instanceof PDAcroFormField) {
			String local = ((PDAcroFormField) node).getLocalName();
			if (local != null) {
				if (result.length() > 0) {
					result.insert(0, '.');
				}
				result.insert(0, local);
			}
			node = node.getParent();
		}
		return result.toString();
	}

	/**
	 * The value as text (the text of a string, the name of a name), or null.
	 */
	public String getValueString() {
		COSObject value = cosGetValue();
		if (value.asString() != null || value.asName() != null) {
			return value.stringValue();
		}
		// A stream value is returned as its text as well.
		if (value.asStream() != null) {
			return value.stringValue();
		}
		return null;
	}

	/**
	 * Whether the field dictionary is also its widget.
	 */
	public boolean isAnnotation() {
		return PDWidgetAnnotation.CN_Subtype_Widget.equals(cosGetField(DK_Subtype));
	}

	public boolean isDoNotScroll() {
		return getFieldFlags().isDoNotScroll();
	}

	public boolean isMultiline() {
		return getFieldFlags().isMultiline();
	}

	public boolean isReadOnly() {
		return getFieldFlags().isReadOnly();
	}

	public boolean isRequired() {
		return getFieldFlags().isRequired();
	}

	public boolean isTypeBtn() {
		return CN_FT_Btn.equals(cosGetFieldType());
	}

	public boolean isTypeCh() {
		return CN_FT_Ch.equals(cosGetFieldType());
	}

	public boolean isTypeSig() {
		return CN_FT_Sig.equals(cosGetFieldType());
	}

	public boolean isTypeTx() {
		return CN_FT_Tx.equals(cosGetFieldType());
	}

	@Override
	public void setAdditionalActions(PDAdditionalActions actions) {
		cosSetField(DK_AA, actions == null ? null : actions.cosGetObject());
	}

	/**
	 * Sets the comb flag (text split into /MaxLen equal cells).
	 */
	public boolean isComb() {
		return getFieldFlags().isComb();
	}

	public void setComb(boolean value) {
		getFieldFlags().set(AcroFormFieldFlags.Bit_Comb, value);
	}

	/**
	 * Sets the flag that a text does not scroll beyond the field.
	 */
	public void setDoNotScroll(boolean value) {
		getFieldFlags().setDoNotScroll(value);
	}

	/**
	 * Sets the maximum length of a text (0 or less removes it).
	 */
	public void setMaxLength(int maxLength) {
		// 0 and negative lengths remove the entry, which getMaxLen reads as unlimited.
		if (maxLength <= 0) {
			cosRemoveField(DK_MaxLen);
		} else {
			setFieldInt(DK_MaxLen, maxLength);
		}
	}

	/**
	 * Sets the multiline flag.
	 */
	public void setMultiline(boolean value) {
		getFieldFlags().setMultiline(value);
	}

	/**
	 * Sets the quadding.
	 */
	public void setQuadding(int quadding) {
		setFieldInt(DK_Q, quadding);
	}

	/**
	 * Sets the value as text string.
	 */
	public void setValueString(String value) {
		// Null clears the value on the logical root.
		cosSetValue(value == null ? null : COSString.create(value));
	}

	/**
	 * Sets several values (a choice with multiple selection): an array of text strings, a single
	 * text string for one value, none for an empty list or null.
	 */
	public void setValueStrings(List<String> values) {
		// A single value is stored as a plain string, not a one element array; getValueList reads
		// both forms.
		if (values == null || values.isEmpty()) {
			cosSetValue(null);
		} else if (values.size() == 1) {
			setValueString(values.get(0));
		} else {
			de.obvara.pdf.cos.COSArray array = de.obvara.pdf.cos.COSArray.create();
			for (String value : values) {
				array.add(COSString.create(value));
			}
			// Goes through cosSetValue, so the array lands on the logical root.
			cosSetValue(array);
		}
	}

	@Override
	public String toString() {
		return getQualifiedName();
	}

	/**
	 * The dictionary of the field.
	 */
	protected COSDictionary dict() {
		return cosGetDict();
	}
}
