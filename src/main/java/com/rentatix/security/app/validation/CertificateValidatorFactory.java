/*
 * Builds processors that each validate one certificate. basicRun turns the certificate arg into an
 * IX509Certificate, has StageValidationContextFactory build a context from the processor's args
 * merged with the stage preferences, stores that context in fresh ValidationParameters, picks a
 * validator and runs it with the context installed as ValidationContext's current one for the
 * length of the call. The state the validator returns becomes the result.
 */
package com.rentatix.security.app.validation;

import com.rentatix.security.common.CommonSecurityProcessor;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.app.validation.common.ValidationContextTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Validates a certificate (arg <code>certificate</code>: an {@link IX509Certificate} or anything
 * {@link CertificateTools#createCertificate(Object)} reads) with the configured certificate
 * validator in the stage's validation context. The result is the {@link IVSCertificate}.
 */
public class CertificateValidatorFactory extends CommonProcessorFactory<CommonProcessor> {

	/**
	 * The processor validating one certificate.
	 */
	public static class CertificateValidator extends CommonSecurityProcessor {

		public CertificateValidator(IFactory factory) {
			super(factory);
		}

		@Override
		protected void basicRun() throws Exception {
			Object arg = getArgs().get(ARG_CERTIFICATE);
			// Only null is rejected here; any other object that is not already a certificate goes
			// to CertificateTools.createCertificate, which decides whether it can be read.
			if (arg == null) {
				throw new IllegalArgumentException("no certificate to validate"); //$NON-NLS-1$
			}
			IX509Certificate certificate = arg instanceof IX509Certificate ? (IX509Certificate) arg
					: CertificateTools.createCertificate(arg);
			// The same context goes into the parameters and, below, into the current context slot,
			// so the validator finds it either way.
			IValidationContext context = StageValidationContextFactory.get().createValidationContext(getArgs());
			ValidationParameters parameters = new ValidationParameters();
			ValidationContextTools.setContext(parameters, context);
			ICertificateValidator validator = createValidator(context);
			// The previous current context is saved and put back in finally, so later validations
			// see their own context again even when validate throws.
			IValidationContext previous = ValidationContext.getCurrent();
			ValidationContext.setCurrent(context);
			try {
				setResult(validator.validate(certificate, parameters));
			} finally {
				ValidationContext.setCurrent(previous);
			}
			// ok() is reached only when validate returned normally; an exception leaves the
			// processor without it.
			ok();
		}

		/**
		 * Prefers the validator factory configured in ValidationEnvironment, created with this
		 * processor's args; if no factory is registered under the configured id or it yields
		 * something that is not an ICertificateValidator, the context's own validator is used.
		 */
		protected ICertificateValidator createValidator(IValidationContext context) throws ObjectCreationException {
			IFactory factory = ValidationEnvironment.get().getDefaultCertificateValidatorFactory();
			if (factory != null) {
				Object validator = factory.createInstance(getArgs());
				if (validator instanceof ICertificateValidator) {
					return (ICertificateValidator) validator;
				}
			}
			return context.getCertificateValidator();
		}
	}

	public static final String ARG_CERTIFICATE = "certificate"; //$NON-NLS-1$

	public static final String ID = CertificateValidatorFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateInstance(IArgs args) throws ObjectCreationException {
		return new CertificateValidator(this);
	}

	@Override
	public Class getResultType() {
		return IVSCertificate.class;
	}
}
