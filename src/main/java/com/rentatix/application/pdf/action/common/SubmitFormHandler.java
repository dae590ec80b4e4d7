/*
 * Copies the flags of a PDF submit-form action, one by one, into a FormSubmitData. It then hands
 * that data, with the event's document, to a FormSubmitter. An IOException during submission is
 * reported as an error and the action ends.
 */
package com.rentatix.application.pdf.action.common;

import com.rentatix.application.pdf.form.FormSubmitData;
import com.rentatix.application.pdf.form.FormSubmitter;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDActionSubmitForm;
import de.obvara.tools.reporter.Reporter;

import java.io.IOException;

public class SubmitFormHandler extends CommonActionHandler {

	public static final COSName TYPE = COSName.constant("SubmitForm");

	public COSName getActionType() {
		return TYPE;
	}

	public void process(TriggerEvent event, COSObject obj) {
		IDocument document = getDocument(event);
		// Wraps the raw action dictionary so its flags can be read through typed getters.
		PDActionSubmitForm action = (PDActionSubmitForm) PDActionSubmitForm.META
				.createFromCos(obj);

		FormSubmitData submitData = new FormSubmitData();
		submitData.url = action.getUrl().toExternalForm();
		// The flag is inverted, so a cleared export-format flag selects FDF output.
		submitData.fdf = !action.isExportFormat();
		submitData.empty = action.isIncludeNoValueFields();
		submitData.fields = action.getFields();
		submitData.get = action.isGetMethod();
		submitData.annotations = action.isIncludeAnnotations();
		submitData.incrChanges = action.isIncludeAppendSaves();
		submitData.pdf = action.isSubmitPDF();
		submitData.canonical = action.isCanonicalFormat();
		submitData.exclNonUserAnnots = action.isExclNonUserAnnots();
		submitData.exclFKey = action.isExclFKey();
		submitData.embedForm = action.isEmbedForm();
		submitData.oJavaScript = null;
		submitData.exclude = action.isInclude();
		submitData.submitCoordinates = action.isSubmitCoordinates();

		// Only XFDF sets submitAs; otherwise the field keeps whatever value FormSubmitData starts
		// with.
		if (action.isXFDF()) {
			submitData.submitAs = "XFDF";
		}

		FormSubmitter submitter = new FormSubmitter(document);
		try {
			submitter.submit(submitData);
		} catch (IOException e) {
			Reporter.get().reportError("Form submit",
					"Error submitting form (" + e.getMessage() + ")", e,
					0);
		}
		return;
	}
}
