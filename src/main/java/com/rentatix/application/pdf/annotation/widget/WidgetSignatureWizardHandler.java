package com.rentatix.application.pdf.annotation.widget;

import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.document.signing.ui.DocumentSignerWizardFactory;
import com.rentatix.security.method.pdf.signing.PDFDocumentSigner;

import de.obvara.pdf.design.widget.ExistingFieldReference;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorCancelledException;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.Level;

/**
 * The signature fields of the interactive PDF view: activating an empty signature field opens
 * the signer wizard for the document, signing into that field (installed by
 * <code>InstallPDFApplication</code>).
 */
public class WidgetSignatureWizardHandler extends WidgetSignatureHandler {

	/**
	 * The args of the signer wizard for the field.
	 */
	@SuppressWarnings("rawtypes")
	protected IArgs createSignerArgs(IViewer viewer, PDWidgetAnnotation annotation, PDAcroFormField field) {
		// Subclasses can override this to add more wizard arguments. The field reference ties the
		// signature to this existing field and widget, not to a new one.
		IArgs args = Args.create();
		args.put("document", viewer.getDocument()); //$NON-NLS-1$
		args.put(PDFDocumentSigner.ARG_FIELD, new ExistingFieldReference(field, annotation));
		return args;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected WidgetEditor handleActivation(IViewer viewer, PDWidgetAnnotation annotation, PDAcroFormField field) {
		// Non-signature fields and fields already signed get neither a wizard nor an editor.
		if (!(field instanceof PDAFSignatureField) || ((PDAFSignatureField) field).isSigned()) {
			return null;
		}
		// The args are built now, while the viewer and field are at hand, and captured by the
		// deferred task.
		IArgs args = createSignerArgs(viewer, annotation, field);
		// after the click that activated the field
		Toolkit.get().invokeLater(() -> {
			try {
				WizardTools.processWizardFactoryId(DocumentSignerWizardFactory.ID, args);
			} catch (FunctorCancelledException e) {
				// cancelled by the user
			} catch (FunctorException | RuntimeException e) {
				PACKAGE.Log.log(Level.WARN, "signing field " + field.getQualifiedName() + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
				// The field name serves as the report title. String.valueOf turns a null message
				// into "null".
				Reporter.get().reportError(field.getQualifiedName(), String.valueOf(e.getMessage()), e, 0);
			}
		});
		// Signing happens in the wizard, so no inline editor is ever returned.
		return null;
	}
}
