package de.obvara.pdf.app.observer;

import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;

import java.util.List;

/**
 * Watches the form of a document: the catalog's /AcroForm, the form's field list and every
 * field (entries and kids). Changes of the structure (fields added, removed, moved) are told to
 * {@link #basicFormStructureChanged()}, changes of a field's entries to
 * {@link #basicFieldEntryChanged}.
 */
public abstract class FormWatchdog extends CommonWatchdog {

	private final PDDocument doc;

	public FormWatchdog(PDDocument doc) {
		this.doc = doc;
	}

	/**
	 * An entry of a field changed; a change of its kids is a change of the structure.
	 */
	protected void basicFieldEntryChanged(COSObject field, Object key, Object oldValue, Object newValue) {
		// Only /Kids changes are reported here; subclasses override this method to react to other
		// entries.
		if (PDAcroFormField.DK_Kids.equals(key)) {
			basicFormStructureChanged();
		}
	}

	/**
	 * Fields were added, removed or moved.
	 */
	protected abstract void basicFormStructureChanged();

	@Override
	protected void changed(COSObject object, Object slot, Object oldValue, Object newValue) {
		COSCatalog catalog = doc.getCatalog();
		if (catalog != null && object == catalog.cosGetObject()) {
			if (slot == null || COSCatalog.DK_AcroForm.equals(slot)) {
				basicFormStructureChanged();
			}
			return;
		}
		// The only arrays collected are /Fields and /Kids, so any array change is a change of the
		// structure.
		if (object.asArray() != null) {
			basicFormStructureChanged();
			return;
		}
		PDAcroForm form = doc.getAcroForm();
		if (form != null && object == form.cosGetObject()) {
			if (slot == null || PDAcroForm.DK_Fields.equals(slot)) {
				basicFormStructureChanged();
			}
			return;
		}
		// Everything else collected is a field dictionary.
		basicFieldEntryChanged(object, slot, oldValue, newValue);
	}

	@Override
	protected void collect(List<COSObject> objects) {
		COSCatalog catalog = doc.getCatalog();
		if (catalog == null) {
			return;
		}
		objects.add(catalog.cosGetObject());
		PDAcroForm form = doc.getAcroForm();
		if (form == null) {
			return;
		}
		objects.add(form.cosGetObject());
		// /Fields is added even when absent; attach skips null objects.
		COSObject fields = form.cosGetField(PDAcroForm.DK_Fields);
		objects.add(fields);
		if (fields.asArray() != null) {
			for (COSObject field : fields.asArray()) {
				collectField(field.asDictionary(), objects, 0);
			}
		}
	}

	private void collectField(COSDictionary field, List<COSObject> objects, int depth) {
		// The depth limit of 64 bounds the recursion on cyclic or very deep /Kids.
		if (field == null || depth > 64) {
			return;
		}
		objects.add(field);
		COSObject kids = field.get(PDAcroFormField.DK_Kids);
		objects.add(kids);
		if (kids.asArray() != null) {
			for (COSObject kid : kids.asArray()) {
				collectField(kid.asDictionary(), objects, depth + 1);
			}
		}
	}

	public PDDocument getDoc() {
		return doc;
	}
}
