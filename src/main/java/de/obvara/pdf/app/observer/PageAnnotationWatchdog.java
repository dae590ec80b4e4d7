/*
 * Watches the page set with setPage: its dictionary, its /Annots array and each annotation object
 * in that array. A change of the page's /Annots entry, or of the array itself, is reported as
 * changedAnnotations. Any other change on a watched object is wrapped as a PDAnnotation and
 * reported with its key.
 */
package de.obvara.pdf.app.observer;

import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;

import java.util.List;

/**
 * Watches the annotations of a page: the list (annotations added or removed) and each
 * annotation's entries.
 */
public abstract class PageAnnotationWatchdog extends CommonWatchdog {

	private PDPage page;

	/**
	 * An entry of <code>annotation</code> changed.
	 */
	protected abstract void changed(PDAnnotation annotation, Object key, Object oldValue, Object newValue);

	@Override
	protected void changed(COSObject object, Object slot, Object oldValue, Object newValue) {
		if (page == null) {
			return;
		}
		if (object == page.cosGetObject()) {
			// Other page entries, such as /Contents, are ignored here.
			if (PDPage.DK_Annots.equals(slot)) {
				changedAnnotations();
			}
			return;
		}
		if (object.asArray() != null) {
			changedAnnotations();
			return;
		}
		// A watched object for which createFromCos yields null is not reported.
		PDAnnotation annotation = (PDAnnotation) PDAnnotation.META.createFromCos(object);
		if (annotation != null) {
			changed(annotation, slot, oldValue, newValue);
		}
	}

	/**
	 * Annotations were added or removed.
	 */
	protected abstract void changedAnnotations();

	@Override
	protected void collect(List<COSObject> objects) {
		if (page == null) {
			return;
		}
		objects.add(page.cosGetObject());
		COSObject annots = page.cosGetField(PDPage.DK_Annots);
		objects.add(annots);
		if (annots.asArray() != null) {
			for (COSObject annot : annots.asArray()) {
				objects.add(annot);
			}
		}
	}

	public PDPage getPage() {
		return page;
	}

	public void setPage(PDPage page) {
		this.page = page;
		if (isStarted()) {
			reattach();
		}
	}
}
