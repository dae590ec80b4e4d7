package com.rentatix.security.document.validation;

import com.rentatix.security.common.CommonSecurityProcessor;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Validates the signatures of a document (arg <code>document</code>, an {@link IDocument}; arg
 * <code>signatureContainers</code> adds detached signatures). The result is the
 * {@link IVSSignedDocument}; the other args configure the validation context.
 */
public class DocumentValidatorFactory extends CommonProcessorFactory<CommonProcessor> {

	/**
	 * The processor validating one document.
	 */
	public static class DocumentValidator extends CommonSecurityProcessor {

		public DocumentValidator(IFactory factory) {
			super(factory);
		}

		@Override
		protected void basicRun() throws Exception {
			Object document = getArgs().get(ARG_DOCUMENT);
			// A missing or non-document arg fails the run.
			if (!(document instanceof IDocument)) {
				throw new IllegalArgumentException("no document to validate"); //$NON-NLS-1$
			}
			// All args are passed on. Detached signatures and the validation context are read from
			// them there.
			ISignedDocument signedDocument = SignedDocument.create((IDocument) document, getArgs());
			setResult(VSSignedDocument.create(signedDocument, getArgs()));
			ok();
		}
	}

	public static final String ARG_DOCUMENT = "document"; //$NON-NLS-1$

	public static final String ID = DocumentValidatorFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) throws ObjectCreationException {
		return new DocumentValidator(this);
	}

	@Override
	public Class getResultType() {
		return IVSSignedDocument.class;
	}
}
