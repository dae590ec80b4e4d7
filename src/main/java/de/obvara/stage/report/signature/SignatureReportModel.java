/*
 * Report creator that builds its model by running the document validator functor with this
 * creator's arguments and casting the result to IVSSignedDocument.
 */
package de.obvara.stage.report.signature;

import com.rentatix.report.common.CommonDocumentReportCreator;
import com.rentatix.security.document.validation.DocumentValidatorFactory;
import com.rentatix.security.document.validation.IVSSignedDocument;

import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorTools;

public class SignatureReportModel extends CommonDocumentReportCreator {

	public SignatureReportModel(IFactory factory, IDocument targetDocument) {
		super(factory, targetDocument);
	}

	@Override
	protected Object createModel(IDocument document) throws Exception {
		// The document parameter is not passed on; the validator receives only getArgs(), and a
		// result of another type throws ClassCastException.
		IVSSignedDocument model = (IVSSignedDocument) FunctorTools.perform(
				DocumentValidatorFactory.ID, getArgs());
		return model;
	}
}
