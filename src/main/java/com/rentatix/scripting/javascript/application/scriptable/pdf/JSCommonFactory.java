package com.rentatix.scripting.javascript.application.scriptable.pdf;

import com.rentatix.scripting.javascript.application.scriptable.xapi.JSSFile;

import de.obvara.app.application.IApplication;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.action.TriggerEvent;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.pd.PDAFButtonField;
import de.obvara.pdf.pd.PDAFChoiceField;
import de.obvara.pdf.pd.PDAFIntermediateNode;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAFTextField;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.model.IDocumentProcessor;
import de.obvara.tools.event.wrapper.RequestEvent;
import de.obvara.tools.event.wrapper.RequestEventFacade;
import de.obvara.tools.facade.FacadeFactory;
import de.obvara.tools.facade.IFacade;

import java.io.File;
import java.io.InputStream;

/**
 * Maps an object from the document model to its scripting facade. Events and form fields are
 * dispatched by their runtime type and field flags. Document processors and document wrappers are
 * unwrapped and passed back into createFacade recursively, so that they end in the PDDocument
 * branch. Streams, dictionaries and files get their own wrappers. Anything that is not recognised
 * yields null.
 */
public class JSCommonFactory extends FacadeFactory {
	@Override
	public IFacade createFacade(Object pdObject) {
		if (pdObject instanceof RequestEvent) {
			return new RequestEventFacade((RequestEvent) pdObject);
		} else if (pdObject instanceof TriggerEvent) {
			return JSSTriggerEvent.create((TriggerEvent) pdObject);
		} else if (pdObject instanceof PDAcroFormField) {
			PDAcroFormField field = (PDAcroFormField) pdObject;
			// Pushbutton is checked before radio, so any button field that is neither becomes a
			// checkbox facade.
			if (field.isTypeBtn()) {
				if (field.getFieldFlags().isPushbutton()) {
					return JSSPushbuttonField.create((PDAFButtonField) field);
				} else if (field.getFieldFlags().isRadio()) {
					return JSSRadiobuttonField.create((PDAFButtonField) field);
				} else {
					return JSSCheckboxField.create((PDAFButtonField) field);
				}
			} else if (field.isTypeCh()) {
				// A choice field without the combo flag is always treated as a list.
				if (field.getFieldFlags().isCombo()) {
					return JSSComboField.create((PDAFChoiceField) field);
				} else {
					return JSSListField.create((PDAFChoiceField) field);
				}
			} else if (field.isTypeSig()) {
				return JSSSignatureField.create((PDAFSignatureField) field);
			} else if (field.isTypeTx()) {
				return JSSTextField.create((PDAFTextField) field);
			} else if (pdObject instanceof PDAFIntermediateNode) {
				return JSSIntermediateField.create((PDAFIntermediateNode) pdObject);
			}
		}
		if (pdObject instanceof IApplication) {
			return JSSApp.create();
		}
		// Only a processor whose document is backed by a PDDocument is unwrapped. Otherwise the
		// object continues through the remaining instanceof checks.
		if (pdObject instanceof IDocumentProcessor) {
			IDocument document = ((IDocumentProcessor) pdObject).getDocument();
			if (document != null && document.getImpl() instanceof PDDocument) {
				return createFacade(document.getImpl());
			}
		}
		if (pdObject instanceof IDocument) {
			IDocument document = (IDocument) pdObject;
			if (document.getImpl() instanceof PDDocument) {
				return createFacade(document.getImpl());
			}
		}
		if (pdObject instanceof PDDocument) {
			return JSSDoc.create((PDDocument) pdObject);
		} else if (pdObject instanceof COSDocument) {
			// A bare COSDocument is first wrapped into a PDDocument, so it gets the same document
			// facade as the branch above.
			return JSSDoc.create(PDDocument.createFromCos((COSDocument) pdObject));
		} else if (pdObject instanceof InputStream) {
			return JSSReadStream.create((InputStream) pdObject);
		} else if (pdObject instanceof COSDictionary) {
			return JSSDictionary.create((COSDictionary) pdObject);
		} else if (pdObject instanceof File) {
			return new JSSFile((File) pdObject);
		}
		// Null tells the caller that no facade exists for this type.
		return null;
	}
}
