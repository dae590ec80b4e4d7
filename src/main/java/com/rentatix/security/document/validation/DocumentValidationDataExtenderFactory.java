package com.rentatix.security.document.validation;

import com.rentatix.security.common.CommonSecurityProcessor;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.app.validation.BasicSignatureContainerExtender;
import de.obvara.security.app.validation.ISignatureContainerExtender;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Adds the validation data (certificates, OCSP responses, CRLs) gathered while validating to the
 * signatures of a validated document (arg <code>state</code>, an {@link IVSSignedDocument}): each
 * container is extended entry by entry, a CMS file that got data is written back. The result is
 * the state.
 */
public class DocumentValidationDataExtenderFactory extends CommonProcessorFactory<CommonProcessor> {

	/**
	 * The processor extending one validated document.
	 */
	public static class DocumentValidationDataExtender extends CommonSecurityProcessor {

		public DocumentValidationDataExtender(IFactory factory) {
			super(factory);
		}

		@Override
		protected void basicRun() throws Exception {
			Object state = getArgs().get(ARG_STATE);
			// A missing or wrong state fails the run instead of yielding an empty result.
			if (!(state instanceof IVSSignedDocument)) {
				throw new IllegalArgumentException("no validated document"); //$NON-NLS-1$
			}
			ISignatureContainerExtender extender = new BasicSignatureContainerExtender();
			for (IVSSignatureContainer containerState : ((IVSSignedDocument) state).getSignatureContainerStates()) {
				ISignatureContainer container = containerState.getSignatureContainer();
				// The bytes are taken before extending so a change can be detected afterwards.
				// Other container types are extended in memory only.
				byte[] unextended = container instanceof PKCS7SignatureContainer
						? ((PKCS7SignatureContainer) container).getBytes() : null;
				extender.extend(containerState);
				// the document of a CMS file is read-only (unknown type): its file is written directly,
				// only when validation data was added
				if (unextended != null && container.getLocator() != null
						&& !Arrays.equals(unextended, ((PKCS7SignatureContainer) container).getBytes())) {
					File file = new File(container.getLocator().getFullName());
					// A locator that is not a writable file is skipped silently. The container
					// stays extended in memory.
					if (file.isFile() && file.canWrite()) {
						Files.write(file.toPath(), ((PKCS7SignatureContainer) container).getBytes());
					}
				}
			}
			// The result is the same state object that was passed in, now extended.
			setResult(state);
			ok();
		}
	}

	public static final String ARG_STATE = "state"; //$NON-NLS-1$

	public static final String ID = DocumentValidationDataExtenderFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) throws ObjectCreationException {
		return new DocumentValidationDataExtender(this);
	}
}
