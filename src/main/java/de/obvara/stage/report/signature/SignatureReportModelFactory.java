/*
 * Model factory for signature validation reports. It declares IVSSignedDocument as its model class
 * and creates a SignatureReportModel processor for each target document.
 */
package de.obvara.stage.report.signature;

import com.rentatix.report.common.CommonDocumentReportModelFactory;
import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class SignatureReportModelFactory extends
		CommonDocumentReportModelFactory<IVSSignedDocument> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The fully qualified class name serves as the factory id.
	 */
	public static final String ID = SignatureReportModelFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(
			IDocument targetDocument, IArgs args)
			throws ObjectCreationException {
		// args is not used; the processor receives only this factory and the target document.
		return new SignatureReportModel(this, targetDocument);
	}

	@Override
	public Class<IVSSignedDocument> getModelClass() {
		return IVSSignedDocument.class;
	}
}
