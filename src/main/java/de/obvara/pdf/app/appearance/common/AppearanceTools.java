package de.obvara.pdf.app.appearance.common;

import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDDocument;

/**
 * Brings the appearances of a document's form fields up to date when it is opened: with
 * /NeedAppearances set all text and choice fields get new appearances, otherwise only the
 * widgets that have none.
 */
public class AppearanceTools {

	/**
	 * Create the missing (or all needed) field appearances of <code>doc</code>.
	 */
	public static void process(PDDocument doc) {
		if (doc == null) {
			return;
		}
		PDAcroForm form = doc.getAcroForm();
		if (form == null) {
			return;
		}
		// With /NeedAppearances set, every widget is regenerated, not only those without an
		// appearance.
		boolean all = form.getNeedAppearances();
		for (PDAcroFormField field : form.collectLeafFields()) {
			// Signature widgets are never regenerated, even with /NeedAppearances set.
			if (field.isTypeSig()) {
				continue;
			}
			for (Object widget : field.getAnnotations()) {
				PDAnnotation annotation = (PDAnnotation) widget;
				PDAppearance appearance = annotation.getAppearance();
				// A present but undefined appearance counts as missing.
				if (all || appearance == null || !appearance.isDefined()) {
					AppearanceCreatorTools.createAppearance(annotation);
				}
			}
		}
	}

	private AppearanceTools() {
	}
}
