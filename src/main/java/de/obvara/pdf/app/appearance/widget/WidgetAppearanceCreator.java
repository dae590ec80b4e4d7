package de.obvara.pdf.app.appearance.widget;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDVariableText;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * Creates the appearance of a form field widget from the field's value and default appearance.
 * Text and choice fields are handed on to PDFBox's appearance generator; buttons keep their
 * state appearances (only the state changes) and signature fields their signed appearance.
 */
public class WidgetAppearanceCreator implements IAppearanceCreator {

	@Override
	@SuppressWarnings("rawtypes")
	public void createAppearance(PDAnnotation annotation, Map args) {
		if (!(annotation instanceof PDWidgetAnnotation)) {
			return;
		}
		PDAcroFormField field = ((PDWidgetAnnotation) annotation).getAcroFormField();
		if (field == null) {
			return;
		}
		// The type and qualified name come from the logical root, not from the widget's own field
		// dictionary.
		PDAcroFormField root = field.getLogicalRoot();
		// Buttons and signatures keep their appearances untouched.
		if (!root.isTypeTx() && !root.isTypeCh()) {
			return;
		}
		COSDocument doc = annotation.cosGetDoc();
		PDAcroForm form = annotation.getDoc() == null ? null : annotation.getDoc().getAcroForm();
		// Without both the document and its form nothing is created.
		if (doc == null || form == null) {
			return;
		}
		try {
			// A fresh PDFBox form is wrapped around the form dictionary on every call, so it sees
			// the current field tree.
			org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm boxForm = new org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm(
					doc.cosGetPDFBox(), form.cosGetDict().cosGetDict());
			PDField boxField = boxForm.getField(root.getQualifiedName());
			if (boxField instanceof PDVariableText) {
				COSDictionary dict = boxField.getCOSObject();
				// The field found by qualified name must be this root's own dictionary; another
				// field with the same name is left alone.
				if (dict == root.cosGetDict().cosGetDict()) {
					// PDFBox regenerates from the field, so all of its widgets get new
					// appearances, not only the one passed in.
					boxForm.refreshAppearances(Collections.singletonList(boxField));
				}
			}
		} catch (IOException | RuntimeException e) {
			de.obvara.tools.yalf.common.LogTools.getLogger(WidgetAppearanceCreator.class).warn(
					"can't create appearance of " + root.getQualifiedName(), e); //$NON-NLS-1$
		}
	}
}
