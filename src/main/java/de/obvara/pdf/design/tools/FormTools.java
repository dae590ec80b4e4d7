package de.obvara.pdf.design.tools;

import de.obvara.pdf.app.design.AnnotationDesignerException;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.font.PDFontType1;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAcroFormNode;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDResources;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.util.Map;

/**
 * Static helpers to build forms: create the form of a document, import widgets (with their
 * fields) under new names.
 */
public class FormTools {

	/**
	 * The entries a field passes on to a field created from it.
	 */
	private static final COSName[] FIELD_KEYS = { PDAcroFormField.DK_FT, PDAcroFormField.DK_Ff,
			PDAcroFormField.DK_V, PDAcroFormField.DK_DV, PDAcroFormNode.DK_DA, PDAcroFormNode.DK_Q,
			PDAcroFormField.DK_MaxLen, PDAcroFormField.DK_TU, PDAcroFormField.DK_TM, PDAcroFormField.DK_AA,
			COSName.constant("Opt"), COSName.constant("TI"), COSName.constant("I") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Create the form of <code>doc</code> (empty, with Helvetica as default font), or return the
	 * one it has.
	 */
	public static PDAcroForm createAcroForm(PDDocument doc) {
		// An existing form is returned untouched: its fields, resources and DA are not changed.
		PDAcroForm existing = doc.getAcroForm();
		if (existing != null) {
			return existing;
		}
		COSDictionary dict = COSDictionary.create();
		dict.put(PDAcroForm.DK_Fields, COSArray.create());
		COSDictionary fonts = COSDictionary.create();
		// The resource name Helv is what the default appearance below refers to.
		fonts.put(COSName.constant("Helv"), PDFontType1.createBuiltin("Helvetica").cosGetObject()); //$NON-NLS-1$ //$NON-NLS-2$
		COSDictionary dr = COSDictionary.create();
		dr.put(PDResources.CN_RT_Font, fonts);
		dict.put(PDAcroForm.DK_DR, dr);
		// Default appearance: font Helv, size 0 (auto size) and gray 0 (black).
		dict.put(PDAcroFormNode.DK_DA, COSString.create("/Helv 0 Tf 0 g")); //$NON-NLS-1$
		doc.getCatalog().cosSetField(COSCatalog.DK_AcroForm, dict);
		// Read back through the document so the returned wrapper sees the entry just set in the
		// catalog.
		return doc.getAcroForm();
	}

	/**
	 * The field of <code>qualifiedName</code> in <code>form</code>, created with its
	 * intermediate nodes when missing (the terminal one from <code>template</code>).
	 */
	private static COSDictionary ensureField(PDAcroForm form, String qualifiedName, PDAcroFormField template) {
		// One part per name segment: "a.b.c" finds or makes a, then b under a, then c under b. A
		// name without dots gives one top level field.
		String[] parts = qualifiedName.split("\\."); //$NON-NLS-1$
		// A form without a Fields array gets one, so the first level has a list to search and
		// extend.
		COSArray kids = form.cosGetField(PDAcroForm.DK_Fields).asArray();
		if (kids == null) {
			kids = COSArray.create();
			form.cosSetField(PDAcroForm.DK_Fields, kids);
		}
		COSDictionary parent = null;
		COSDictionary node = null;
		for (int i = 0; i < parts.length; i++) {
			node = null;
			// Matched by partial name T only; the first kid with that name wins, and kids that are
			// not dictionaries are skipped.
			for (COSObject kid : kids) {
				COSDictionary dict = kid.asDictionary();
				if (dict != null && parts[i].equals(dict.get(PDAcroFormField.DK_T).stringValue())) {
					node = dict;
					break;
				}
			}
			if (node == null) {
				node = COSDictionary.create();
				node.put(PDAcroFormField.DK_T, COSString.create(parts[i]));
				// Only a newly made terminal node takes the template's entries, inherited ones
				// included; intermediate nodes get just T, Parent and Kids.
				if (i == parts.length - 1) {
					for (COSName key : FIELD_KEYS) {
						COSObject value = template.cosGetFieldInheritable(key);
						if (value != null && !value.isNull()) {
							// Deep copy, so later edits to the new field do not reach the
							// template's objects.
							node.put(key, value.copyDeep());
						}
					}
				}
				// Top level nodes get no Parent; they are reached through the Fields array.
				if (parent != null) {
					node.put(PDAcroFormField.DK_Parent, parent);
				}
				// Made indirect only when the form belongs to a document; a detached form keeps
				// direct dictionaries.
				if (form.cosGetDoc() != null) {
					form.cosGetDoc().makeIndirect(node);
				}
				kids.add(node);
			}
			parent = node;
			// Descend into the node's Kids. The last part needs none here; importWidget creates
			// them when it adds the widget.
			kids = node.get(PDAcroFormField.DK_Kids).asArray();
			if (kids == null && i < parts.length - 1) {
				kids = COSArray.create();
				node.put(PDAcroFormField.DK_Kids, kids);
			}
		}
		// The node of the last part, found or created; a found one keeps its own entries and takes
		// nothing from the template.
		return node;
	}

	/**
	 * Add a copy of <code>widget</code> to <code>form</code> as widget of the field
	 * <code>fieldName</code>, created from the widget's field when missing. Widgets of one source
	 * field share the new field (<code>memory</code> maps source to new field).
	 * 
	 * @param merge
	 *            whether the widget may join a field of that name the form has already
	 * @param resetValue
	 *            whether the new field starts with its default value
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static PDWidgetAnnotation importWidget(PDWidgetAnnotation widget, PDAcroForm form, String fieldName,
			boolean merge, boolean resetValue, Map memory) throws AnnotationDesignerException {
		PDAcroFormField source = widget.getAcroFormField();
		if (source == null) {
			throw new AnnotationDesignerException("widget without field: " + widget); //$NON-NLS-1$
		}
		// Keyed by the logical root, so widgets whose fields share it also share one new field
		// through memory.
		source = source.getLogicalRoot();
		// memory may be null; then nothing is shared between calls and each widget resolves its
		// field afresh.
		COSDictionary field = memory == null ? null : (COSDictionary) memory.get(source.cosGetObject());
		if (field == null) {
			PDAcroFormField existing = form.getField(fieldName);
			// The existence check runs only for the first widget of a source field; later ones
			// join the field made for it even when merge is false.
			if (existing != null && !merge) {
				throw new AnnotationDesignerException("field exists: " + fieldName); //$NON-NLS-1$
			}
			field = ensureField(form, fieldName, source);
			// Also applies to an existing field joined through merge, overwriting its value.
			if (resetValue) {
				COSObject dv = field.get(PDAcroFormField.DK_DV);
				if (dv == null || dv.isNull()) {
					field.remove(PDAcroFormField.DK_V);
				} else {
					field.put(PDAcroFormField.DK_V, dv.copyDeep());
				}
			}
			if (memory != null) {
				memory.put(source.cosGetObject(), field);
			}
		}
		COSDictionary copy = (COSDictionary) widget.cosGetObject().copyShallow();
		// Field entries are stripped so the copy is a pure widget taking name, value and hierarchy
		// from its new parent. P is dropped as it named the source widget's page.
		copy.remove(PDAcroFormField.DK_Parent);
		copy.remove(PDAcroFormField.DK_Kids);
		copy.remove(PDAcroFormField.DK_T);
		copy.remove(PDAnnotation.DK_P);
		for (COSName key : FIELD_KEYS) {
			copy.remove(key);
		}
		// Parent here and Kids below are both set, so the link holds in both directions.
		copy.put(PDAcroFormField.DK_Parent, field);
		if (form.cosGetDoc() != null) {
			form.cosGetDoc().makeIndirect(copy);
		}
		COSArray kids = field.get(PDAcroFormField.DK_Kids).asArray();
		if (kids == null) {
			kids = COSArray.create();
			field.put(PDAcroFormField.DK_Kids, kids);
		}
		kids.add(copy);
		// Drops the form's caches so later lookups see the new field and widget.
		form.invalidateCaches();
		// The copy is not added to the annotations of any page here.
		return (PDWidgetAnnotation) PDAnnotation.META.createFromCos(copy);
	}

	private FormTools() {
	}
}
